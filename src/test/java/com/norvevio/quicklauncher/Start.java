/*
 * Walks the app's screens in a Robolectric run with native graphics at a fixed 360×640 dp xhdpi
 * size, so real pixels are drawn. start() builds each activity from the intent the one before it
 * started, beginning with the package's launch intent. save() renders each decor view into a
 * numbered PNG. The walk ends when no further activity was started, or when the started intent has
 * no component or names another package.
 */
package com.norvevio.quicklauncher;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start (not part of the test run): launches the app's launcher activity as the home screen
 * would, follows each activity the app itself starts until none is left, prints each screen's
 * class name and saves a picture of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // screen counts from 1 and prefixes each PNG name, so the files sort in the order the
        // screens were visited.
        for (int screen = 1; next != null; screen++) {
            String name = next.getComponent().getClassName();
            // asSubclass throws ClassCastException if the named component is not an Activity;
            // setup() takes the activity through create, start, resume and visible, so its decor
            // view is laid out and has a size to draw.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(name).asSubclass(Activity.class), next).setup().get();
            // Runs the tasks posted during setup before the screen is pictured.
            shadowMainLooper().idle();
            System.out.println(activity.getClass().getSimpleName());
            save(activity.getWindow().getDecorView(),
                    new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            // Advancing the main looper's clock by two seconds lets delayed tasks run, so an
            // activity they start is recorded before the next one is looked up.
            shadowMainLooper().idleFor(Duration.ofSeconds(2));
            // Takes the next recorded start from the application shadow's queue, or null when none
            // is left, which ends the loop.
            next = shadowOf(app).getNextStartedActivity();
            // Class.forName can only load this app's activities, so an implicit intent or one for
            // another package stops the walk instead of failing.
            if (next != null && (next.getComponent() == null
                    || !app.getPackageName().equals(next.getComponent().getPackageName()))) {
                System.out.println("opens outside the app: " + next);
                next = null;
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // createBitmap throws IllegalArgumentException for a width or height of 0, so the view
        // must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
