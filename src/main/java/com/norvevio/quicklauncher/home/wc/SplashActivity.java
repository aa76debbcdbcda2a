/*
 * Routes each app start. A first launch goes to WelcomeActivity, and a start without overlay
 * permission goes to WelcomeOverlayPermissionActivity. Otherwise the splash layout is shown and a
 * delayed message opens MainActivity. Each routed branch finishes this activity so it does not
 * remain on the back stack.
 */
package com.norvevio.quicklauncher.home.wc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.permission.overlay.OverlayPermissions;
import com.norvevio.quicklauncher.home.MainActivity;
import com.norvevio.quicklauncher.util.PreferenceUtils;

public class SplashActivity extends AppCompatActivity {

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 is acted on; any other message is ignored.
            switch (msg.what) {
                default: return;
                case 0:
                    Intent main = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(main);
                    finish();
                    break;
            }
        }
    };

    /**
     * Returns true when it has launched the permission screen, in which case the caller finishes
     * instead of showing the splash.
     */
    public boolean checkOverlayPermission() {
        if (!OverlayPermissions.hasOverlayPermission(this)) {
            Intent permRequest = new Intent(this, WelcomeOverlayPermissionActivity.class);
            startActivity(permRequest);
            return true;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before the permission test, so a new user sees the welcome flow first, which
        // itself leads to the permission screen.
        if(PreferenceUtils.isFirstTimeLaunch(this)) {
            Intent welcome = new Intent(this, WelcomeActivity.class);
            startActivity(welcome);
            finish();
            return;
        }

        // Check floating overlay permission if needed.
        if(checkOverlayPermission()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_welcome_splash);

        // Message 0 opens MainActivity after 1000 ms; onDestroy removes it if the activity is
        // destroyed earlier.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(0);
        super.onDestroy();
    }

}
