/*
 * Shows a remove target that reacts to a dragged item's bounds: a focus layer, made of a highlight
 * and a background image, lies under an icon made of a lid, a bin and a label. Callers feed bounds
 * to onDrag, which opens the box when they report the item as near, tilts the lid toward the half
 * of the layout the item is on, and scales the icon by distance to the layout's center. animateIn
 * and animateOut show and hide the whole box. startIdleAnimation plays a timed sequence that
 * enlarges and then fades the icon. reset puts every view back to the closed state. state and side
 * carry the open/closed mode and lid direction between onDrag calls.
 */
package com.norvevio.quicklauncher.floating.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.util.GraphicsUtils;
import com.norvevio.quicklauncher.ui.animation.Interpolators;

public class TrashBoxLayout extends FrameLayout {

    private Context context = null;

    private View trashBox = null;
    private View iconContainer = null;
    private View lidView = null;
    private View binView = null;
    private TextView textView = null;
    private View focusView = null;
    private ImageView focusImage = null;
    private ImageView focusBackgroundImage = null;

    /**
     * The modes, and the sides, must stay distinct; side 0 means no side is set.
     */
    private static final int MODE_OPENED = 1;
    private static final int MODE_CLOSED = 2;
    /**
     * Only a change of mode starts the open or close animations, so repeated onDrag calls with the
     * same nearness do not restart them.
     */
    private int state = MODE_CLOSED;

    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    /**
     * LEFT or RIGHT for the side the lid last tilted to, 0 after reset or leaving; the lid
     * re-animates only when this changes.
     */
    private int side = 0;

    /**
     * Created on first use and reused; each start runs from 0 degrees.
     */
    private ObjectAnimator lidLeftAnimator = null, lidRightAnimator = null;

    /**
     * Last set by startIdleAnimation, kept so stopAnimation can cancel it.
     */
    private Animator idleAnimator = null;

    public TrashBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(this.context);
        int height = this.context.getResources().getDimensionPixelSize(R.dimen.trash_box_layout_height);

        // The focus layer is added first so FrameLayout draws the trash box over it; both take the
        // full width and the fixed layout height.
        focusView = inflater.inflate(R.layout.trash_box_focus, null);
        addView(focusView, ViewGroup.LayoutParams.MATCH_PARENT, height);

        trashBox = inflater.inflate(R.layout.trash_box_layout, null);
        addView(trashBox, ViewGroup.LayoutParams.MATCH_PARENT, height);

        iconContainer = trashBox.findViewById(R.id.trash_box_icon_container);
        lidView = trashBox.findViewById(R.id.trash_box_icon_lid);
        binView = trashBox.findViewById(R.id.trash_box_icon_bin);
        textView = (TextView)trashBox.findViewById(R.id.trash_box_text);

        focusImage = (ImageView)focusView.findViewById(R.id.trash_box_focus);
        focusBackgroundImage = (ImageView)focusView.findViewById(R.id.trash_box_focus_bg);


        // Must follow the lookups, because reset writes to every view found above.
        reset();

    }

    private ObjectAnimator getLidLeftAnimator() {
        // Positive rotation turns clockwise about the pivot set in reset.
        ObjectAnimator animator = ObjectAnimator.ofFloat(lidView, "rotation", 0, 20);
        animator.setDuration(DURATION_OPEN_OR_CLOSE);
        animator.setInterpolator(Interpolators.DEFAULT);
        return animator;
    }

    private ObjectAnimator getLidRightAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(lidView, "rotation", 0, -20);
        animator.setDuration(DURATION_OPEN_OR_CLOSE);
        animator.setInterpolator(Interpolators.DEFAULT);
        return animator;
    }

    /**
     * Tilt the lid toward the given side, or back to upright for any other value.
     * 
     * @param animateToSide
     */
    private void animateLid(int animateToSide) {
        // A running tilt is stopped first so two animators never drive the rotation at once.
        if (null != lidLeftAnimator && lidLeftAnimator.isRunning()) {
            lidLeftAnimator.cancel();
        }
        if (null != lidRightAnimator && lidRightAnimator.isRunning()) {
            lidRightAnimator.cancel();
        }
        if (animateToSide == LEFT) {
            if (null == lidLeftAnimator) {
                lidLeftAnimator = getLidLeftAnimator();
            }
            // Because the animator starts at 0 degrees, the lid snaps upright before tilting, even
            // when coming from the other side.
            lidLeftAnimator.start();
        } else if (animateToSide == RIGHT) {
            if (null == lidRightAnimator) {
                lidRightAnimator = getLidRightAnimator();
            }
            lidRightAnimator.start();
        } else {
            // Any other value, 0 included, eases back to upright from wherever the lid is.
            trashBox.findViewById(R.id.trash_box_icon_lid).animate().rotation(0).setDuration(DURATION_OPEN_OR_CLOSE);
        }
    }

    private void animateFocus(boolean open) {
        if (open) {
            // Restarts from transparent and made visible, since reset leaves the highlight GONE.
            focusImage.animate().cancel();
            focusImage.setAlpha(0f);
            focusImage.setVisibility(View.VISIBLE);
            focusImage.animate().alpha(1f).setDuration(DURATION_FOR_FADE).withLayer().start();

            focusBackgroundImage.animate().cancel();
            // The background fades out as the highlight fades in, and the reverse on close,
            // swapping the two images over 200 ms.
            focusBackgroundImage.animate().alpha(0f)
                    .setDuration(DURATION_FOR_FADE).withLayer().start();
        } else {
            focusImage.animate().cancel();
            focusImage.setVisibility(View.VISIBLE);
            focusImage.animate().alpha(0f).setDuration(DURATION_FOR_FADE).withLayer().start();

            focusBackgroundImage.animate().cancel();
            focusBackgroundImage.animate().alpha(1f)
                    .setDuration(DURATION_FOR_FADE).withLayer().start();
        }
    }

    // numbers used for animation
    private static final int DURATION_FOR_FADE = 200, DURATION_FOR_SCALE = 133, DURATION_OPEN_OR_CLOSE = 266;

    private int getSide(Rect sourceBounds) {
        // Splits at half this layout's width; a center exactly on the middle counts as RIGHT. With
        // width 1080, a center x of 540 gives RIGHT and 539 gives LEFT.
        int screenWidth = getWidth(), centerX = screenWidth / 2;

        if (sourceBounds.centerX() < centerX) {
            return LEFT;
        } else {
            return RIGHT;
        }
    }

    /**
     * Pixel radius around the layout center within which onDrag sets the scale from distance.
     */
    private static final int NEAR_DISTANCE = 210;

    private int distanceToCenter(Rect sourceBounds) {
        // x comes from the width alone and y adds getY, the layout's position in its parent, so
        // the bounds must use those same coordinates.
        int centerX = getWidth() / 2;
        int centerY = (int)getY() + getHeight() / 2;

        return GraphicsUtils.distance(centerX, centerY, sourceBounds.centerX(), sourceBounds.centerY());
    }

    // reset to normal status
    public void reset() {
        state = MODE_CLOSED;
        side = 0;

        float width = context.getResources().getDimension(R.dimen.trash_box_icon_width);
        float height = context.getResources().getDimension(R.dimen.trash_box_icon_height);

        // Pivot points at half the icon width and a third of its height; the lid tilts and scales
        // about them.
        float pivotX = width / 2.0f, pivotY = height / 3.0f;

        // do this immediately
        focusImage.setVisibility(View.GONE);
        // Restores what animateFocus and startIdleAnimation leave behind: the highlight at full
        // alpha and scale, and the background shown.
        focusImage.setAlpha(1f);
        focusImage.setScaleX(1f);
        focusImage.setScaleY(1f);
        focusBackgroundImage.setAlpha(1f);

        iconContainer.setPivotX(pivotX);
        iconContainer.setPivotY(pivotY);

        // startIdleAnimation fades the container and label to 0, so both are restored here.
        iconContainer.setAlpha(1f);
        lidView.setPivotX(pivotX);
        lidView.setPivotY(pivotY);
        binView.setPivotX(pivotX);
        binView.setPivotY(pivotY);

        iconContainer.setScaleX(1f);
        iconContainer.setScaleY(1f);
        lidView.setRotation(0);
        // Clears the tilt and lift that onDrag applies to the lid.
        lidView.setY(0);
        textView.setAlpha(1f);

        textView.setText(R.string.button_remove);
    }

    private static final float SCALE_FACTOR = 0.1f; // the ratio to scale up will
                                                // be 1.1f.
    private static final float PULLUP_FACTOR = 7f;

    /**
     * Animate the floating window content.
     * 
     * @param bounds the bounds of source view
     * @param near whether the source view is near the trash box
     */
    public void onDrag(Rect bounds, boolean near) {

        if (near) {
            if (state == MODE_CLOSED) {
                state = MODE_OPENED;
                animateFocus(true);
                iconContainer.animate().scaleX(1 + SCALE_FACTOR).scaleY(1 + SCALE_FACTOR)
                        .setDuration(DURATION_FOR_SCALE).setInterpolator(Interpolators.DEFAULT);
                lidView.animate().y(-PULLUP_FACTOR).setDuration(DURATION_OPEN_OR_CLOSE).setInterpolator(Interpolators.DEFAULT);
            }

            // animate the lid orientation when switched to other side.
            int side = getSide(bounds);
            // Side 0 after reset or leaving forces a tilt on the first near call.
            if (this.side == 0 || this.side != side) {
                this.side = side;
                animateLid(this.side);
            }

            // Within 210 px the running animations are cancelled and the scale is set directly.
            // The ratio grows as the distance shrinks, so the icon is largest at the center: at
            // 105 px the scale is 1.05 and the lid lifts 3.5 px; at the center it is 1.1 and 7 px.
            int distance = distanceToCenter(bounds);
            if (distance <= NEAR_DISTANCE) {
                // Cancelling hands control to the direct values below, so the open animation stops
                // short when the item is already close.
                iconContainer.animate().cancel();
                lidView.animate().cancel();

                float ratio = 1 - (float)distance / (float)NEAR_DISTANCE;

                float scaleFactor = (1 + SCALE_FACTOR * ratio);
                float pullup = PULLUP_FACTOR * ratio;

                iconContainer.setScaleX(scaleFactor);
                iconContainer.setScaleY(scaleFactor);
                // The int cast truncates toward zero, so a pull-up of 3.5 places the lid at -3.
                lidView.setY((int) -pullup);
            }
        } else if (state == MODE_OPENED) {
            state = MODE_CLOSED;

            animateFocus(false);
            iconContainer.animate().scaleX(1).scaleY(1).setDuration(DURATION_FOR_SCALE);
            lidView.animate().y(0).setDuration(DURATION_OPEN_OR_CLOSE);
            // Side 0 sends the lid back upright, and clearing side makes the next near call tilt
            // again.
            animateLid(0);
            this.side = 0;
        }
    }

    private static final int FADE_OUT_DURATION = 333;

    /**
     * Animate out the trash box.
     * @param endAction
     * @param startDelay
     */
    public void animateOut(Runnable endAction, long startDelay) {
        // Both layers shrink after startDelay over 333 ms; endAction is attached to the trash box
        // only and runs when that animation ends normally, not when it is cancelled, for example
        // by stopAnimation.
        focusView.animate().cancel();
        focusView.animate().scaleX(0.7f).scaleY(0.7f).alpha(0f)
                .setDuration(FADE_OUT_DURATION).setStartDelay(startDelay)
                .setInterpolator(Interpolators.SHOW_HIDE).withLayer().start();

        trashBox.animate().cancel();
        trashBox.animate().scaleX(0f).scaleY(0f)
                .setDuration(FADE_OUT_DURATION).setStartDelay(startDelay)
                .setInterpolator(Interpolators.SHOW_HIDE).withEndAction(endAction).withLayer().start();
    }

    private static final int FADE_IN_DURATION = 333;
    /**
     * Animate in the trash box
     */
    public void animateIn() {
        // Starting values are set first so the box grows from 0 and the focus layer from 0.6 while
        // fading in.
        focusView.setScaleX(0.6f);
        focusView.setScaleY(0.6f);
        focusView.setAlpha(0f);

        focusView.animate().cancel();
        // A ViewPropertyAnimator keeps the delay animateOut gave it, so it is reset to 0 here.
        focusView.animate().scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(FADE_IN_DURATION).setStartDelay(0)
                .setInterpolator(Interpolators.SHOW_HIDE).withLayer().start();

        trashBox.setScaleX(0f);
        trashBox.setScaleY(0f);

        trashBox.animate().cancel();
        trashBox.animate().scaleX(1f).scaleY(1f)
                .setDuration(FADE_IN_DURATION).setStartDelay(0)
                .setInterpolator(Interpolators.SHOW_HIDE).withLayer().start();

    }

    /**
     * All parts play together, timed by start delay: label fades at 100–250 ms, lid resets at
     * 150–250, icon grows 1.1 to 1.4 at 100–300 then moves to 1.2 at 300–650, highlight shrinks
     * and fades at 250–383, and the icon fades out at 650–883.
     */
    public void startIdleAnimation() {        
        // appear/scale up
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.4f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.4f);
        ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(iconContainer, pvhX, pvhY);
        scaleUp.setStartDelay(100);
        scaleUp.setDuration(200);
        scaleUp.setInterpolator(Interpolators.DEFAULT);
        scaleUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Starts the bin's background frames when the enlargement begins, if that
                // background is an AnimationDrawable.
                if (null != binView) {
                    Drawable bgDrawable = binView.getBackground();
                    if (bgDrawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) bgDrawable).start();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });


        // scale up
        PropertyValuesHolder pvhX2 = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
        PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("scaleY", 1.2f);
        // Only the end value is given, so the starting scale is taken from the icon.
        ObjectAnimator scaleUp2 = ObjectAnimator.ofPropertyValuesHolder(iconContainer, pvhX2, pvhY2);
        scaleUp2.setDuration(350);
        scaleUp2.setStartDelay(300);
        scaleUp2.setInterpolator(Interpolators.DEFAULT);

        // fade out icon
        PropertyValuesHolder pvhAlpha =
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        // The same 1-to-0 alpha holder drives the icon, the label and the highlight.
        ObjectAnimator fadeOutIcons =
            ObjectAnimator.ofPropertyValuesHolder(iconContainer, pvhAlpha);
        fadeOutIcons.setStartDelay(650);
        fadeOutIcons.setDuration(233);
        fadeOutIcons.setInterpolator(Interpolators.DEFAULT);

        // fade out text
        ObjectAnimator fadeOutText =
                ObjectAnimator.ofPropertyValuesHolder(textView, pvhAlpha);
        fadeOutText.setStartDelay(100);
        fadeOutText.setDuration(150);
        fadeOutText.setInterpolator(Interpolators.DEFAULT);


        // set lid to initial state
        PropertyValuesHolder pvhRotate =
                PropertyValuesHolder.ofFloat("rotation", lidView.getRotation(), 0f);
        // Start values are read now, so the lid returns from whatever tilt and lift onDrag left.
        PropertyValuesHolder pvhTranslate =
                PropertyValuesHolder.ofFloat("y", lidView.getY(), 0f);
        ObjectAnimator resetLid =
            ObjectAnimator.ofPropertyValuesHolder(lidView, pvhRotate, pvhTranslate);
        resetLid.setStartDelay(150);
        resetLid.setDuration(100);
        resetLid.setInterpolator(Interpolators.DEFAULT);

        // scale down focusview
        PropertyValuesHolder scaleTo75X =
                PropertyValuesHolder.ofFloat("scaleX", 0.75f);
        PropertyValuesHolder scaleTo75Y =
                PropertyValuesHolder.ofFloat("scaleY", 0.75f);
        ObjectAnimator scaleDown =
                ObjectAnimator.ofPropertyValuesHolder(focusImage, pvhAlpha, scaleTo75X, scaleTo75Y);
        scaleDown.setStartDelay(250);
        scaleDown.setDuration(133);
        scaleDown.setInterpolator(Interpolators.DEFAULT);

        AnimatorSet set = new AnimatorSet();
        // The views stay faded and scaled after the set ends; reset restores them.
        set.playTogether(scaleUp, scaleUp2, fadeOutIcons, fadeOutText, resetLid, scaleDown);
        set.start();

        idleAnimator = set;
    }

    public void stopAnimation() {
        // Cancels the idle set only while it runs, then any trash box scale from animateIn or
        // animateOut.
        if (null != idleAnimator && idleAnimator.isRunning()) {
            idleAnimator.cancel();
        }

        trashBox.animate().cancel();
    }

    /**
     * Returning false without calling super keeps hover events from reaching the children and
     * reports them unhandled.
     */
    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // hover events are ignored
        return false;
    }

    public int[] getTrashBoxCenter() {
        int location[] = new int[2];
        int center[] = new int[2];

        // Adds the pivot set in reset, half the icon width and a third of its height, so the point
        // is that spot rather than the icon's middle; a 48 by 48 icon at (300, 1700) gives (324,
        // 1716).
        iconContainer.getLocationInWindow(location);
        center[0] = location[0] + (int) iconContainer.getPivotX();
        center[1] = location[1] + (int) iconContainer.getPivotY();
        return center;
    }
}
