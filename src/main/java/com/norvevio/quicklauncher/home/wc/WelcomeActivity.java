/*
 * Shows the first-launch welcome screen with a privacy notice link and a continue button. onCreate
 * sets the layout and then wires the views. Pressing continue records that the first launch is
 * done and plays fade-and-rise animations on the button, title and details. When the longest
 * animation ends, it opens the overlay permission screen and finishes.
 */
package com.norvevio.quicklauncher.home.wc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevio.quicklauncher.R;
import com.norvevio.quicklauncher.util.DensityUtils;
import com.norvevio.quicklauncher.util.PreferenceUtils;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout titleLayout;
    private TextView detailsView;
    private Button continueButton;

    private void initViews() {

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.app_name));
            getSupportActionBar().hide();
        }

        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        detailsView = (TextView) findViewById(R.id.welcome_details);
        DensityUtils.scaleText(this, detailsView);


        TextView privacyView = (TextView) findViewById(R.id.tv_pp);
        SpannableString privacySpan = buildPrivacyText();
        privacyView.setText(privacySpan);
        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the link
        // would be drawn but would not respond.
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
        DensityUtils.scaleText(privacyView);
        int textColor = ContextCompat.getColor(this, R.color.welcome_linked_text_color);
        privacyView.setLinkTextColor(textColor);
        DensityUtils.scaleText(this, privacyView);

        continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
    }


    /**
     * Inserts the notice text into the detail template and makes the inserted text clickable. For
     * example, a template "Read our %s." with notice "privacy notice" gives "Read our privacy
     * notice.", and the span covers indices 9 to 23, the first occurrence of the notice.
     */
    private SpannableString buildPrivacyText() {
        final String template = getString(R.string.BODY_PRIVACY_DETAIL);
        final String linkedText = getString(R.string.BODY_PRIVACY_NOTICE);
        final String text = String.format(template, linkedText);
        final ClickableSpan linkClick =  new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyPolicy();
            }
        };
        SpannableString span = DensityUtils.createSpan(text, text.indexOf(linkedText),
                text.indexOf(linkedText) + linkedText.length(), linkClick);
        return span;
    }

    protected void startOverlayPermissionActivity() {
        Intent permRequest = new Intent(this, WelcomeOverlayPermissionActivity.class);
        startActivity(permRequest);
    }

    protected void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://launcher.example/about/privacy/"));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity checks that some app can handle the view intent before starting it, so a
        // device without a browser gets a toast instead of an ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "You should have at least one browser to open URLs", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {

        if(v == null) return;

        if(v == continueButton) {
            // Recorded at the tap, before any animation, so it is saved even if the screen closes
            // before the animations end.
            PreferenceUtils.setFirstTimeLaunchDone(this);

            // Fade out the button.
            continueButton.animate().alpha(0f)
                    .setInterpolator(PathInterpolatorCompat.create(0.17f, 0.17f, 0.83f, 0.83f))
                    .setDuration(17);

            // Move up animation: title.
            int top = getResources().getDimensionPixelSize(R.dimen.welcome_title_animate_path_top);
            titleLayout.animate()
                    .alpha(0f)
                    .translationYBy(-top)
                    .setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.1f, 1.0f))
                    .setDuration(400);

            // Move up animation: details.
            int detailsTop = getResources().getDimensionPixelSize(R.dimen.welcome_details_animate_path_top);
            // All three animations start together. The details animation is the longest at 470 ms,
            // against 400 and 17, so its end action runs after the others have finished and moves
            // on to the permission screen. translationYBy(-detailsTop) lifts the view by that many
            // pixels from its current position.
            detailsView.animate()
                    .alpha(0f)
                    .translationYBy(-detailsTop)
                    .setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f))
                    .setDuration(470)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            startOverlayPermissionActivity();
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_privacy);

        // Must follow setContentView, since every findViewById in initViews reads the inflated
        // layout.
        initViews();
    }



}
