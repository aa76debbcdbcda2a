package com.norvevio.quicklauncher.home.actions.dragdrop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows are put in order by hand. In dnd mode a long press lifts a row that the
 * DragCallback lets go (a pulse), the row follows the finger, and each row it is carried onto that
 * the callback allows takes part in an onMove, while the rows that make room slide into place.
 * Letting go ends the drag; the DndListener hears of its start and end.
 */
public class DndListView extends ListView {

  /**
   * Told when a row is lifted and when it is let go; the end is where the new order is saved.
   */
  public interface DndListener {
    void onDragStart();

    void onDragEnd();
  }

  /**
   * Animation key of the lifted row's pulse; the slides are keyed by the adapter position of the
   * row they move.
   */
  private static final int PULSE_KEY = -1;

  private DragCallback callback;
  private DndListener listener;
  private boolean dndMode = false;
  private DragAnimations animations;

  private boolean dragging = false;
  /** Adapter position the lifted row holds now. */
  private int dragPosition = INVALID_POSITION;
  private int touchY;
  /** Distance from the top of the lifted row to the finger, kept while the row is carried. */
  private int grabOffsetY;

  public DndListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The listener is set before any animation can start.
    animations = new DragAnimations(this);
    // Once every animation is done the runner's entries are dropped, so none is left keyed to a
    // position that now holds another row.
    animations.setListener(new DragAnimations.AnimationEndListener() {
      @Override
      public void onEnd() {
        animations.runner.clearAnimations();
        invalidate();
      }
    });
    // Needed for getChildStaticTransformation and getChildDrawingOrder to be called.
    setStaticTransformationsEnabled(true);
    setChildrenDrawingOrderEnabled(true);
    setOnItemLongClickListener(new OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return startDrag(view, position);
      }
    });
  }

  public void setDndController(DragCallback callback) {
    this.callback = callback;
  }

  public void setDndListener(DndListener listener) {
    this.listener = listener;
  }

  public void setDndMode(boolean dndMode) {
    this.dndMode = dndMode;
  }

  private boolean startDrag(View view, int position) {
    // Returning false leaves the long press to the list as an ordinary long click.
    if (!dndMode || callback == null || !callback.canDrag(position)) return false;
    dragging = true;
    dragPosition = position;
    // touchY holds the finger's y from the latest touch event, here the one that led to the long
    // press.
    grabOffsetY = touchY - view.getTop();
    DragAnimations.PulseScaleAnimation pulse =
        new DragAnimations.PulseScaleAnimation(new Rect(0, 0, view.getWidth(), view.getHeight()));
    pulse.setDuration(300);
    animations.runner.putAnimation(PULSE_KEY, pulse);
    animations.runner.finishNow();
    // Keeps a parent from taking the vertical drag as its own scroll.
    getParent().requestDisallowInterceptTouchEvent(true);
    if (listener != null) listener.onDragStart();
    return true;
  }

  /**
   * Moves the lifted row onto the row under the finger when the callback allows it.
   */
  private void carryDrag() {
    // The row under the finger, tested at the list's horizontal middle.
    int target = pointToPosition(getWidth() / 2, touchY);
    if (target != INVALID_POSITION && target != dragPosition && callback.canMove(dragPosition, target)) {
      // Measured on the target row before onMove changes the order. Example: 120 px rows with a 2
      // px divider give a step of 122.
      int step = getChildAt(target - getFirstVisiblePosition()).getHeight() + getDividerHeight();
      callback.onMove(dragPosition, target);
      slideShiftedRows(dragPosition, target, step);
      dragPosition = target;
    }
    invalidate();
  }

  /**
   * The rows between from and to each moved one step toward from; each is drawn from its old
   * place and slides to its new one.
   */
  private void slideShiftedRows(int from, int to, int step) {
    // Dragging down moves the rows in between up, so they slide by minus step. Example: from 2 to
    // 4, rows 2 and 3 get a slide.
    int delta = to > from ? -step : step;
    for (int position = Math.min(from, to); position <= Math.max(from, to); ++position) {
      DragAnimations.SlideAnimation slide = null;
      // The slot at to holds the lifted row, drawn by its pulse; null clears any slide left there.
      if (position != to) {
        slide = new DragAnimations.SlideAnimation();
        slide.setPositions(0, 0, 0, delta);
        slide.setDuration(150);
      }
      animations.runner.putAnimation(position, slide);
    }
    animations.runner.finishNow();
  }

  /**
   * The row slides from where the finger left it into its slot, and the listener saves the order.
   */
  private void endDrag() {
    dragging = false;
    // The lifted row is taken to be on screen, as it sits under the finger.
    View dropped = getChildAt(dragPosition - getFirstVisiblePosition());
    DragAnimations.SlideAnimation settle = new DragAnimations.SlideAnimation();
    // The gap between where the finger left the row and its slot.
    settle.setPositions(0, 0, 0, dropped.getTop() - (touchY - grabOffsetY));
    settle.setDuration(150);
    animations.runner.putAnimation(dragPosition, settle);
    animations.runner.finishNow();
    dragPosition = INVALID_POSITION;
    if (listener != null) listener.onDragEnd();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Recorded first, so startDrag, carryDrag and endDrag read the latest finger position.
    touchY = (int) ev.getY();
    if (dragging) {
      switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        carryDrag();
        // Moves are consumed while dragging, so the list does not scroll with the finger.
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        endDrag();
        break;
      }
    }
    // After a long press the list is at rest, so the up only resets its touch state.
    return super.onTouchEvent(ev);
  }

  /**
   * The lifted row is drawn scaled by its pulse and moved to the finger; other rows with a slide
   * are drawn where it has them now.
   */
  @Override
  protected boolean getChildStaticTransformation(View child, Transformation t) {
    // The adapter position from the child's index among the visible rows.
    int position = getFirstVisiblePosition() + indexOfChild(child);
    boolean lifted = dragging && position == dragPosition;
    DragAnimations.DragAnimation animation = animations.runner.getAnimation(lifted ? PULSE_KEY : position);
    // false draws the child without a transformation.
    if (animation == null && !lifted) return false;
    t.clear();
    if (animation != null) animation.applyTransformation(t);
    if (lifted) {
      t.setTransformationType(Transformation.TYPE_MATRIX);
      // Example: grab offset 30, finger at 400, row top at 300 moves the row down by 70.
      t.getMatrix().postTranslate(0, touchY - grabOffsetY - child.getTop());
    }
    return true;
  }

  /**
   * The lifted row is drawn last, so it passes over the rows it is carried across.
   */
  @Override
  protected int getChildDrawingOrder(int childCount, int i) {
    int liftedIndex = dragging ? dragPosition - getFirstVisiblePosition() : -1;
    // With no lifted row on screen the normal order is kept.
    if (liftedIndex < 0 || liftedIndex >= childCount) return i;
    if (i == childCount - 1) return liftedIndex;
    // Example: 5 children with the lifted one at index 1 draw as 0, 2, 3, 4, 1.
    return i < liftedIndex ? i : i + 1;
  }
}
