/*
 * Launches the app the way a device would and reports what ends up on screen: the single test
 * starts an ApiServer, publishes its base URL in the server_url system property, builds
 * SplashActivity and runs its main looper, then follows at most one started activity. It prints
 * the activity and fragment class names and writes a PNG of the decor view to target/start.png.
 */
package com.zenrovel.mosaic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.zenrovel.mosaic.activities.SplashActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import server.ApiServer;

/**
 * The start command (mvn test -Pstart): the host's part only. Starts the stand-in server, points the
 * app at it, launches the launcher activity as Android would, lets it run, prints the screen showing
 * and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        System.setProperty("server_url", server.baseUrl());
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        // Twenty rounds of idle plus a 100 ms sleep give the splash about two seconds of real time
        // to finish its network work and start the next activity.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Activity showing = activity;
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // The next activity is built from the intent that started it, so its extras reach it.
            showing = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder screen = new StringBuilder(showing.getClass().getSimpleName());
        if (showing instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) showing).getSupportFragmentManager().getFragments()) {
                screen.append(" / ").append(f.getClass().getSimpleName());
            }
        }
        View root = showing.getWindow().getDecorView();
        // If layout left the decor view at zero size, the bitmap falls back to 720×1280 pixels,
        // which is the configured 360×640 dp at xhdpi's scale of 2.
        int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/start.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("SCREEN " + screen + "; screenshot " + out.getAbsolutePath());
        server.stop();
    }
}
