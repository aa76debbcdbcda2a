/*
 * Home screen whose master switch starts or stops the floating feature by sending
 * FloatingIntentService a "type" extra of 1004 or 1003. Overlay permission gates this switch, and
 * onResume resyncs it with the saved enabled flag. Two rows open the action and display settings
 * screens, but only from the onAdClosed callback of a listener passed to AdManager's show. Other
 * rows open the store, the developer page or a privacy page, and a menu item shares a store link.
 * AdManager is initialised in onCreate and destroyed in onDestroy, together with the banner view.
 */
package com.norvevio.quicklauncher.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.settings.LauncherSettings;
import com.norvevio.quicklauncher.permission.overlay.OverlayPermissions;
import com.norvevio.quicklauncher.floating.FloatingIntentService;
import com.norvevio.quicklauncher.home.actions.ActionSettingsActivity;
import com.norvevio.quicklauncher.util.AdBanner;
import com.norvevio.quicklauncher.util.AdManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {



    /**
     * Mirrors the saved enabled flag. Every change to its state runs onCheckedChanged.
     */
    private SwitchCompat masterSwitch;
    private AdView adView;

    /**
     * Tries the market: URI first. If no app handles it, the ActivityNotFoundException branch
     * opens the web store page for the same package instead.
     */
    private void openPlayStore(String packageName) {
        try {
            Uri playUri = Uri.parse("market://details?id=" + packageName);
            Intent market = new Intent(Intent.ACTION_VIEW, playUri);
            startActivity(market);
        } catch (ActivityNotFoundException anfe) {
            //Open a Web browser
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + packageName));
            startActivity(web);
        }
    }

    /**
     * Opens the developer listing for the given id in whatever app handles the https link.
     */
    private void openDeveloperPage(String developerId) {
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/apps/dev?id=" + developerId));
        startActivity(browser);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Without overlay permission the service is not started. Turning on still saves the
        // enabled flag, asks for permission and puts the switch back off, so onResume turns it on
        // and sends the start once permission is granted. Turning off only returns.
        if (!OverlayPermissions.hasOverlayPermission(this)) {
            if (isChecked) {
                LauncherSettings.setEnabled(getApplicationContext(), isChecked);
                OverlayPermissions.requestOverlayPermission(this);
                // Unchecking the switch here re-enters onCheckedChanged with isChecked false, and
                // that call just returns because permission is still missing.
                compoundButton.setChecked(false);
            }
            return;
        }
        // When permission is present, checked sends type 1004 and unchecked sends type 1003. This
        // method does not write the enabled flag on this path.
        Intent nextIntent;
        if (isChecked) {
            nextIntent = new Intent(this, FloatingIntentService.class);
            nextIntent.putExtra("type", 1004);
        } else {
            nextIntent = new Intent(this, FloatingIntentService.class);
            nextIntent.putExtra("type", 1003);
        }
        startService(nextIntent);
        // Every toggle that reaches the service also asks for an ad, with no listener because
        // nothing waits on it.
        AdManager.getInstance().show(null);
    }

    @Override
    public void onClick(View view) {
        AdManager adManager;
        AdListener adListener;
        // The two settings rows only choose a listener and break to the shared adManager.show call
        // below. Their screen opens only when that listener's onAdClosed runs. Every other case
        // acts at once and returns.
        switch (view.getId()) {
            case R.id.main_actions_container:
                adManager = AdManager.getInstance();
                adListener = new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Intent next = new Intent(MainActivity.this, ActionSettingsActivity.class);
                        MainActivity.this.startActivity(next);
                    }
                };
                break;
            case R.id.main_display_container:
                adManager = AdManager.getInstance();
                adListener = new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Intent next = new Intent(MainActivity.this, DisplaySettingActivity.class);
                        MainActivity.this.startActivity(next);
                    }
                };
                break;
            case R.id.main_other_rate_container:
                openPlayStore(getPackageName());
                return;
            case R.id.main_other_more_container:
                openDeveloperPage("DEVELOPER_ID");
                return;
            case R.id.main_other_privacy_container:
                Intent openBrowser = new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://quicklauncher.example/about/privacy/"));
                // A handling app is checked for first, so a device without a browser gets a toast
                // instead of an ActivityNotFoundException.
                if (openBrowser.resolveActivity(getPackageManager()) != null) {
                    startActivity(openBrowser);
                } else {
                    Toast.makeText(this, "You should have at least one browser to open URLs",
                            Toast.LENGTH_SHORT).show();
                }
                return;
            case R.id.main_switch_container:
                // Tapping the row flips the switch, which runs onCheckedChanged just like a direct
                // toggle.
                masterSwitch.setChecked(!masterSwitch.isChecked());
                return;
            default:
                return;
        }
        adManager.show(adListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        masterSwitch = (SwitchCompat) findViewById(R.id.main_switch_sw_onoff);
        masterSwitch.setOnCheckedChangeListener(this);

        // Without permission the switch stays unchecked while permission is requested. onResume
        // syncs it once the user comes back.
        if (!OverlayPermissions.hasOverlayPermission(this)) {
            OverlayPermissions.requestOverlayPermission(this);
        } else {
            masterSwitch.setChecked(LauncherSettings.isEnabled(getApplicationContext()));
        }

        adView = (AdView)findViewById(R.id.adView);
        AdBanner.loadBanner(adView);
        // The shared AdManager is tied to this activity here and released in onDestroy after the
        // banner is destroyed.
        AdManager.getInstance().init(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        AdManager.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            String shareBody = "Smart touch app :D \n"
                    +"https://play.google.com/store/apps/details?id=" + getPackageName();
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.setType("text/plain");
            // A chooser makes the user pick the target app each time instead of relying on a
            // default.
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
            overridePendingTransition(R.anim.enter_activity_in, R.anim.enter_activity_out);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setChecked notifies only on a real state change. So after permission is granted and the
        // flag is true, the switch turns on and onCheckedChanged sends type 1004, while an
        // unchanged state sends nothing.
        if (OverlayPermissions.hasOverlayPermission(this) && masterSwitch != null) {
            masterSwitch.setChecked(LauncherSettings.isEnabled(getApplicationContext()));
        }

    }
}
