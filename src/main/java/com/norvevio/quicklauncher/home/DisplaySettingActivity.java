/*
 * Settings screen that maps stored launcher values onto three seek bars and three switches,
 * loading them in onCreate and writing them back when the user changes a control. After most
 * writes it sends FloatingIntentService an intent whose "type" extra is 1005. The animation switch
 * is the exception and saves without that intent. Seek bars save only when a drag ends, and
 * switches save on every toggle.
 */
package com.norvevio.quicklauncher.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.settings.LauncherSettings;
import com.norvevio.quicklauncher.floating.FloatingIntentService;

public class DisplaySettingActivity extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar touchSizeBar;
    private SeekBar touchAlphaBar;
    private SeekBar dimBar;
    private SwitchCompat showSettingSwitch;
    private SwitchCompat showAddActionSwitch;
    private SwitchCompat animationSwitch;

    /**
     * Called after every seek bar release and after the add-action and setting-button switches
     * change.
     */
    private void restartFloatingService() {
        Intent restartIntent = new Intent(this, FloatingIntentService.class);
        restartIntent.putExtra("type", 1005);
        startService(restartIntent);
    }

    /**
     * Back only finishes this screen, and the toolbar's navigation arrow is routed here too.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Only the animation switch and unknown ids return early and skip the service intent. The
        // other two switches break out and reach it.
        switch (compoundButton.getId()) {
            case R.id.switch_animation_enable:
                LauncherSettings.getInstance().setAnimationEnabled(isChecked);
                return; // Do not force restart service
            case R.id.switch_show_add_action:
                LauncherSettings.getInstance().setShowAddAction(isChecked);
                break;
            case R.id.switch_show_setting_btn:
                LauncherSettings.getInstance().setShowSettingButton(isChecked);
                break;
            default:
                return; // Do not force restart service
        }

        restartFloatingService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        touchSizeBar = (SeekBar) findViewById(R.id.sb_touch_size);
        touchAlphaBar = (SeekBar) findViewById(R.id.sb_touch_alpha);
        dimBar = (SeekBar) findViewById(R.id.sb_bg_dim);
        showSettingSwitch = (SwitchCompat) findViewById(R.id.switch_show_setting_btn);
        showAddActionSwitch = (SwitchCompat) findViewById(R.id.switch_show_add_action);
        animationSwitch = (SwitchCompat) findViewById(R.id.switch_animation_enable);

        // The stored size maps to bar progress as (size − 20) / 2, so size 60 shows 20.
        // onStopTrackingTouch inverts this as 20 + progress × 2, so an odd stored size such as 61
        // shows 20 and saves back as 60.
        int touchSize = LauncherSettings.getInstance().getTouchSize() - 20;
        touchSizeBar.setProgress(touchSize / 2);
        touchSizeBar.setOnSeekBarChangeListener(this);

        // Alpha is offset by 30. A stored 130 shows progress 100, and saving adds the 30 back.
        int touchAlpha = LauncherSettings.getInstance().getTouchAlpha() - 30;
        touchAlphaBar.setProgress(touchAlpha);
        touchAlphaBar.setOnSeekBarChangeListener(this);

        // Checked states are restored before the listeners are attached, so loading them neither
        // writes settings nor sends the service intent.
        showSettingSwitch.setChecked(LauncherSettings.getInstance().isShowSettingButton());
        showAddActionSwitch.setChecked(LauncherSettings.getInstance().isShowAddAction());
        animationSwitch.setChecked(LauncherSettings.getInstance().isAnimationEnabled());

        showSettingSwitch.setOnCheckedChangeListener(this);
        showAddActionSwitch.setOnCheckedChangeListener(this);
        animationSwitch.setOnCheckedChangeListener(this);

        // Dim is a float shown scaled by ten. A value of 0.5 shows progress 5, and the cast
        // truncates, so 0.55 also shows 5 and saves back as 0.5.
        dimBar.setProgress((int) (LauncherSettings.getInstance().getBackgroundDim() * 10));
        dimBar.setOnSeekBarChangeListener(this);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Nothing is saved while dragging. Saving waits for onStopTrackingTouch, so one drag produces
     * one write and one service intent.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A seek bar id not listed here writes nothing but still falls through to the service
        // intent.
        switch (seekBar.getId()) {
            case R.id.sb_bg_dim:
                LauncherSettings.getInstance().setBackgroundDim((float) seekBar.getProgress() / 10);
                break;
            case R.id.sb_touch_alpha:
                LauncherSettings.getInstance().setTouchAlpha(30 + seekBar.getProgress());
                break;
            case R.id.sb_touch_size:
                int touchSize = seekBar.getProgress() * 2;
                LauncherSettings.getInstance().setTouchSize(20 + touchSize);
                break;
        }

        restartFloatingService();
    }
}
