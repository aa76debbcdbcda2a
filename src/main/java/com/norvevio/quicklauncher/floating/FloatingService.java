package com.norvevio.quicklauncher.floating;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.data.ActionConstants;
import com.norvevio.quicklauncher.floating.widget.TrashBoxLayout;
import com.norvevio.quicklauncher.settings.LauncherSettings;
import com.norvevio.quicklauncher.shortcut.LauncherItem;
import com.norvevio.quicklauncher.shortcut.ShortcutInfo;
import com.norvevio.quicklauncher.ui.animation.Interpolators;
import com.norvevio.quicklauncher.util.GraphicsUtils;
import com.norvevio.quicklauncher.util.ShortcutUtils;

/**
 * Foreground service that keeps the touch button over other apps. A tap opens the panel of saved
 * actions; dragging the button onto the trash box at the bottom of the screen turns the launcher
 * off.
 */
public class FloatingService extends Service implements View.OnTouchListener, View.OnClickListener {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "floating";
    /** TrashBoxLayout.startIdleAnimation ends after about this many ms */
    private static final long IDLE_ANIMATION_DURATION = 900;
    private static final long PANEL_ANIMATION_DURATION = 200;

    private WindowManager windowManager;
    private FloatingWindow touchWindow = null;
    private FloatingWindow panelWindow = null;
    /** Created and attached with the touch button, shown only while it is dragged. */
    private FloatingWindow trashWindow = null;
    private TrashBoxLayout trashBox = null;

    /** Drag of the touch button: raw touch and window position at ACTION_DOWN. */
    private float downX, downY;
    private int[] downPosition;
    private boolean dragging = false;
    private boolean nearTrash = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start may come from startForegroundService, which needs startForeground promptly.
        startForeground(NOTIFICATION_ID, createNotification());
        // A repeated start keeps the existing button instead of adding a second one.
        if (touchWindow == null) {
            showTouchButton();
        }
        // The system may restart the service after killing it; onStartCommand does not read the
        // intent, so the restart needs none.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (touchWindow != null) {
            // The trash window is created together with the touch window, so it is set here too.
            touchWindow.detach();
            trashWindow.detach();
        }
        // closePanel does nothing when no panel is open.
        closePanel();
    }

    private Notification createNotification() {
        // Notification channels exist only from Android O; older versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_enable)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.floating_notification_text))
                .build();
    }

    /**
     * The touch size setting is in dp and the alpha 0..255; the button starts at the right edge,
     * halfway down. The trash box is attached first, so the dragged button stays above it; until a
     * drag it is hidden and lets touches through.
     */
    private void showTouchButton() {
        LauncherSettings settings = LauncherSettings.getInstance();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: 60 dp at density 2.0 gives a 120 px side.
        int size = (int) (settings.getTouchSize() * metrics.density);

        trashBox = new TrashBoxLayout(this, null);
        trashWindow = new FloatingWindow(this, trashBox, windowManager, 0);
        // Not touchable even while shown, so it never takes touches from what lies beneath; the
        // drag is tracked on the button.
        trashWindow.setNotTouchable(true);
        trashWindow.setVisibility(View.GONE);
        trashWindow.attach();
        placeTrashBox();

        View button = LayoutInflater.from(this).inflate(R.layout.floating_touch, null);
        // The default 130 gives about 0.51.
        button.setAlpha(settings.getTouchAlpha() / 255f);
        button.setOnTouchListener(this);

        touchWindow = new FloatingWindow(this, button, windowManager, 2);
        // Left edge at width minus size puts the button against the right edge; its top is at half
        // the height.
        touchWindow.setPosition(metrics.widthPixels - size, metrics.heightPixels / 2);
        touchWindow.attach();
        touchWindow.setSize(size, size);
    }

    /** The trash box spans the bottom of the screen. */
    private void placeTrashBox() {
        int trashHeight = getResources().getDimensionPixelSize(R.dimen.trash_box_layout_height);
        // Example: a 1920 px tall screen with a 200 px box puts the box's top at 1720.
        trashWindow.updateLayout(false, 0, getResources().getDisplayMetrics().heightPixels - trashHeight,
                WindowManager.LayoutParams.MATCH_PARENT, trashHeight);
    }

    /**
     * After a rotation the trash box goes back to the bottom, and the button keeps its place
     * relative to the screen (FloatingWindow's position ratio), inside the screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (touchWindow == null) {
            return;
        }
        placeTrashBox();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float[] ratio = touchWindow.getPositionRatio();
        int[] size = touchWindow.getSize();
        touchWindow.setPosition(
                Math.max(0, Math.min((int) (ratio[0] * metrics.widthPixels) - size[0] / 2, metrics.widthPixels - size[0])),
                Math.max(0, Math.min((int) (ratio[1] * metrics.heightPixels) - size[1] / 2, metrics.heightPixels - size[1])));
    }

    /** A tap opens the panel; a drag moves the button and shows the trash box. */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                downPosition = touchWindow.getPosition();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX), dy = (int) (event.getRawY() - downY);
                // Until the finger moves farther than the touch slop the gesture stays a tap and
                // the button does not move.
                if (!dragging && GraphicsUtils.distance(0, 0, dx, dy) > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    dragging = true;
                    showTrashBox();
                }
                if (dragging) {
                    // Always from the position at ACTION_DOWN plus the total offset, so rounding
                    // does not build up over many moves.
                    touchWindow.setPosition(downPosition[0] + dx, downPosition[1] + dy);
                    onButtonMoved();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    showPanel();
                } else if (nearTrash) {
                    turnOff();
                } else {
                    hideTrashBox();
                }
                break;
        }
        // Every event is consumed, so the button gets the whole gesture.
        return true;
    }

    private void showTrashBox() {
        // Reset so a new drag counts as not near until the first move measures it.
        nearTrash = false;
        trashWindow.setVisibility(View.VISIBLE);
        trashBox.animateIn();
    }

    /**
     * The button is near when its center is within trash_box_near_distance of the trash box's;
     * the trash box gets the button's bounds in its own window's coordinates.
     */
    private void onButtonMoved() {
        int[] position = touchWindow.getPosition();
        int[] size = touchWindow.getSize();
        // The button is in screen coordinates and the trash box centre in its own window's, so the
        // window's top is added or subtracted.
        int trashY = trashWindow.getPosition()[1];
        int[] center = trashBox.getTrashBoxCenter();

        nearTrash = GraphicsUtils.distance(position[0] + size[0] / 2, position[1] + size[1] / 2,
                center[0], trashY + center[1])
                <= getResources().getDimensionPixelSize(R.dimen.trash_box_near_distance);
        trashBox.onDrag(new Rect(position[0], position[1] - trashY,
                position[0] + size[0], position[1] + size[1] - trashY), nearTrash);
    }

    private void hideTrashBox() {
        trashBox.animateOut(new Runnable() {
            @Override
            public void run() {
                // Hidden only when the animation has ended.
                trashWindow.setVisibility(View.GONE);
            }
        }, 0);
    }

    /** Dropped on the trash box: saved as off at once, the service stops when the box is gone. */
    private void turnOff() {
        LauncherSettings.setEnabled(this, false);
        // Hidden at once so it cannot be touched again while the trash box animates out.
        touchWindow.setVisibility(View.GONE);
        trashBox.startIdleAnimation();
        trashBox.animateOut(new Runnable() {
            @Override
            public void run() {
                // onDestroy then detaches both windows.
                stopSelf();
            }
        }, IDLE_ANIMATION_DURATION);
    }

    /** The saved actions whose app is still there, then the buttons the switches ask for. */
    private void showPanel() {
        LauncherSettings settings = LauncherSettings.getInstance();
        LayoutInflater inflater = LayoutInflater.from(this);
        View panel = inflater.inflate(R.layout.floating_panel, null);
        ViewGroup actions = (ViewGroup) panel.findViewById(R.id.floating_panel_actions);

        for (String key : new ActionConstants(this).loadActions()) {
            LauncherItem item = new LauncherItem(key, true);
            try {
                // Actions whose details fail to load or whose package is gone are skipped here but
                // stay in the saved list.
                if (!item.loadDetails(this)) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            View itemView = inflater.inflate(R.layout.floating_panel_item, actions, false);
            if (item.icon != null) {
                ((ImageView) itemView.findViewById(R.id.floating_panel_item_icon)).setImageDrawable(item.icon);
            }
            ((TextView) itemView.findViewById(R.id.floating_panel_item_label)).setText(item.label);
            // onClick reads the action back from this tag.
            itemView.setTag(item);
            itemView.setOnClickListener(this);
            actions.addView(itemView);
        }

        View settingsButton = panel.findViewById(R.id.floating_panel_settings);
        View addButton = panel.findViewById(R.id.floating_panel_add);
        settingsButton.setVisibility(settings.isShowSettingButton() ? View.VISIBLE : View.GONE);
        addButton.setVisibility(settings.isShowAddAction() ? View.VISIBLE : View.GONE);
        settingsButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // The panel itself is clickable, so a tap outside the content also closes it.
        panel.setOnClickListener(this);

        panelWindow = new FloatingWindow(this, panel, windowManager, 1);
        panelWindow.attach();
        panelWindow.setDimAmount(settings.getBackgroundDim());

        if (settings.isAnimationEnabled()) {
            View content = panel.findViewById(R.id.floating_panel_content);
            // Starts transparent at 80% size and grows to full in 200 ms.
            content.setAlpha(0f);
            content.setScaleX(0.8f);
            content.setScaleY(0.8f);
            content.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(PANEL_ANIMATION_DURATION)
                    .setInterpolator(Interpolators.SHOW_HIDE);
        }
    }

    /** Any tap in the panel, on an action, a button or outside them, closes it. */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.floating_panel_settings:
                ShortcutUtils.openMainActivity(this);
                break;
            case R.id.floating_panel_add:
                ShortcutUtils.openSettings(this);
                break;
            case R.id.floating_panel_item:
                ShortcutUtils.launchShortcut(this, (ShortcutInfo) view.getTag());
                break;
        }
        // Closed after every click, whatever was tapped.
        closePanel();
    }

    private void closePanel() {
        // Safe to call when no panel is open, as onDestroy does.
        if (panelWindow != null) {
            panelWindow.detach();
            panelWindow = null;
        }
    }
}
