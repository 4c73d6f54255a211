/*
 * The start command (see the README): launches the app as a user would, against the content-server
 * stand-in, under Robolectric. It saves a PNG of each screen reached under target/screens/, prints
 * each screen's activity and title, and ends when the app settles on the content screen.
 */
package eu.europa.ec.ehic.stubs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import eu.europa.ec.ehic.activity.SplashActivity;
import eu.europa.ec.ehic.newflow.common.MainDrawerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final File screens = new File("target/screens");
    private int count;

    @Test
    public void run() throws IOException {
        screens.mkdirs();
        Device device = new Device();
        System.out.println("Content server stand-in at " + device.server.getBaseUrl());
        device.setOnScreen(this::save);
        device.start(SplashActivity.class);
        device.waitFor(MainDrawerActivity.class);
    }

    private void save(Activity activity) {
        View view = activity.getWindow().getDecorView();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        view.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, display.widthPixels, display.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++count, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\" -> " + file);
    }
}
