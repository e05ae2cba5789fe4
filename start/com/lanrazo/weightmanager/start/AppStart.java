/*
 * A single Robolectric test follows the app's start-up chain from LaunchActivity. It rebuilds each
 * activity that the previous one started, with the intent it was given, until one starts nothing
 * more. It then draws that last activity's window into a bitmap, which native graphics mode
 * renders as real pixels.
 */
package com.lanrazo.weightmanager.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanrazo.weightmanager.app.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here: runs LaunchActivity, follows each screen it
 * starts, prints where the app lands and writes a PNG of that screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each pass sees only what the
        // newest activity started, and the loop ends when that is nothing.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("Started " + next.getComponent().getShortClassName());
            // Passing the intent keeps its extras for the next screen's setup.
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // The cast requires the final screen to be an AppCompatActivity. Its action bar title is
        // preferred, and the window title is used when it has no action bar.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        System.out.println("The app landed on " + activity.getClass().getSimpleName()
                + " (" + (actionBar != null ? actionBar.getTitle() : activity.getTitle()) + ")");

        View root = activity.getWindow().getDecorView();
        // The decor view's laid-out size after setup fixes the bitmap's size; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist,
        // or FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality of 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
