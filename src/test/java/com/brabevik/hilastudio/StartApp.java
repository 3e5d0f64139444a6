/*
 * Launches the app against the stub server, lays its window out at the configured phone size,
 * prints the visible menu buttons and the training rows, then renders the window to a PNG. It
 * asserts nothing, so it passes whenever no step throws.
 */
package com.brabevik.hilastudio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app on the stub server, prints what Main shows and
 * saves a screenshot to target/main.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Stub studio server at " + server.url());
        Main main = launchApp();
        // Runs the tasks already posted to the main looper, so work queued during launch has
        // finished before the views are laid out and read.
        ShadowLooper.idleMainLooper();
        View decor = layOutOnPhone(main);

        System.out.println("Menu:");
        // Only buttons that are VISIBLE are printed. INVISIBLE and GONE ones are skipped, so the
        // printout shows the menu as the user would see it.
        for (int id : new int[]{R.id.login_bt, R.id.workout_bt, R.id.subscribe_bt, R.id.contact_bt, R.id.policy_bt, R.id.logout_bt}) {
            Button button = main.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) System.out.println("  [" + button.getText() + "]");
        }
        ListView list = main.findViewById(R.id.training_list);
        System.out.println("Trainings on screen:");
        // getChildCount counts only the rows the ListView has made views for, which are the rows
        // laid out on screen, not every adapter item. This relies on the layout done above.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.training_name)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.training_description)).getText());
        }

        // 720x1280 pixels is 360dp by 640dp at xhdpi's 2x density, so the bitmap matches the
        // configured screen.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. FileOutputStream throws if the
        // target folder does not exist.
        File png = new File("target/main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
