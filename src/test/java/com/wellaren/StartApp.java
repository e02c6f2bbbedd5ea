/*
 * A single Robolectric test with native graphics, so that drawing the window produces real pixels.
 * It finds the launcher activity through the package manager instead of naming it, gives it a
 * second to settle, then prints the action bar title, the navigation entries and the visible
 * content texts. Last, it draws the decor view into a bitmap and saves that as PNG. The server is
 * stopped in finally, so its port is freed even when a step throws.
 */
package com.wellaren;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.wellaren.activity.MainActivity;
import com.kbc.play.along.registration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import forum.server.ForumServer;

/**
 * Starts the app in its Android host, Robolectric, from the launcher intent, beside the forum server
 * stand-in at the address that the app's data names; prints the first module's screen and writes
 * its screenshot to target/screenshot.png. The plain test run leaves it out: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Uses the same port and data file as the forum tests.
        ForumServer server = new ForumServer(18089, new File("stubs/forum/server/forum.json"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch).setup().get();
            // The condition never holds, so this just runs the looper for the whole second.
            Screens.await(() -> false, 1000); // lets the first module finish what it starts
            System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
            ListView navigation = activity.findViewById(R.id.navigation);
            for (int i = 0; i < navigation.getCount(); i++) {
                System.out.println("Navigation: " + navigation.getItemAtPosition(i));
            }
            View content = activity.findViewById(R.id.content);
            System.out.println("On screen: " + Screens.texts(content));
            View root = activity.getWindow().getDecorView();
            // Sized from the laid-out decor view; a size of zero makes createBitmap throw.
            Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screenshot));
            // The target directory must already exist, or opening the stream throws.
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                // PNG is lossless, so the quality argument has no effect here.
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png");
        } finally {
            server.stop();
        }
    }
}
