/*
 * Explains the overlay permission and lets the user grant it before reaching MainActivity. The
 * list shows a single row built from code 0. The start button either asks for the permission or,
 * once it is held, plays an exit animation whose end opens MainActivity and finishes this screen.
 */
package com.norvevio.quicklauncher.home.wc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.permission.overlay.OverlayPermissions;
import com.norvevio.quicklauncher.home.MainActivity;
import com.norvevio.quicklauncher.util.DensityUtils;

import java.util.Arrays;

public class WelcomeOverlayPermissionActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView subtitleView;
    private TextView detailsView;
    private Button startButton;

    private void initViews() {

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.app_name));
            getSupportActionBar().hide();
        }

        RecyclerView rvList = (RecyclerView) findViewById(R.id.rv_permission_list);
        LinearLayoutManager layoutManager  = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        rvList.setLayoutManager(layoutManager);
        // Arrays.asList(0) gives a one-element list, so PermissionAdapter shows just its
        // floating-window row.
        PermissionAdapter adapter = new PermissionAdapter(this, Arrays.asList(0));
        rvList.setAdapter(adapter);

        subtitleView = (TextView) findViewById(R.id.welcome_title_line2);
        detailsView = (TextView) findViewById(R.id.welcome_details);
        DensityUtils.scaleText(this, detailsView);
        startButton = (Button) findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
    }

    private void onStartClicked() {
        // Without the permission, the request is made and the method returns, so nothing animates.
        // A later tap on start, with the permission granted, takes the animated path below, and
        // that path is the only one shown here that reaches MainActivity.
        if(!OverlayPermissions.hasOverlayPermission(this)) {
            OverlayPermissions.requestOverlayPermission(this);
            return;
        }

        // Fade out the button.
        startButton.animate().alpha(0f)
                .setInterpolator(PathInterpolatorCompat.create(0.17f, 0.17f, 0.83f, 0.83f))
                .setDuration(17);

        // Move up animation: title line 2.
        int top = getResources().getDimensionPixelSize(R.dimen.welcome_title_animate_path_top);
        subtitleView.animate()
                .alpha(0f)
                .translationYBy(-top)
                .setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.1f, 1.0f))
                .setDuration(250);

        // Move up animation: details.
        int detailsTop = getResources().getDimensionPixelSize(R.dimen.welcome_details_animate_path_top);
        // The details animation runs longest, 320 ms against 250 and 17, so its end action fires
        // once the whole exit animation is over.
        detailsView.animate()
                .alpha(0f)
                .translationYBy(-detailsTop)
                .setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f))
                .setDuration(320)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Launch MainActivity.
                        launchMainActivity();
                        finish();
                    }
                });
    }

    private void launchMainActivity(){
        Intent starter = new Intent(this, MainActivity.class);
        startActivity(starter);
    }

    @Override
    public void onClick(View v) {
        // Only the start button is handled; clicks from any other view fall through.
        if(v == null) return;

        if(v == startButton) {
            onStartClicked();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_permissions);

        // Runs after setContentView because its lookups read the inflated layout.
        initViews();
    }



}
