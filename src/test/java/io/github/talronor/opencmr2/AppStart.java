/*
 * Runs one activity under Robolectric outside the usual test run and dumps what it shows. main
 * carries an optional activity name in a system property, runs the single test through JUnitCore,
 * and exits with 0 on success or 1 on failure. start reads that property, builds the activity,
 * drains the main looper, prints the visible texts and renders the decor view to a PNG.
 */
package io.github.talronor.opencmr2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android does, with Robolectric as its host: the activity named by the
 * "activity" property (SetupActivity by default), then prints the texts on its screen and writes
 * a PNG of it to target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land")
public class AppStart {
    public static void main(String[] args) {
        // The first argument, if given, is a simple class name inside io.github.talronor.opencmr2,
        // such as GameActivity.
        if (args.length > 0) {
            System.setProperty("activity", args[0]);
        }
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "SetupActivity");
        // Class.forName throws for an unknown name and asSubclass throws for a class that is not
        // an Activity; either one fails the test.
        Class<? extends Activity> type = Class.forName("io.github.talronor.opencmr2." + name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Runs the posted work, so the texts and the picture show the screen after that work is
        // done.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + name + ":");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target folder is missing in the working directory, so
        // that folder must already exist.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible view hides its whole subtree, so nothing under it is printed; empty texts
        // are skipped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                printTexts(((ViewGroup) view).getChildAt(index));
            }
        }
    }
}
