/*
 * Starts the app's launcher activity under Robolectric against TestServer, waits until the home
 * screen has loaded, prints the recommend banner, the first comics of each book town section and
 * the bottom navigation titles, then draws the window into a PNG. The launch intent comes from the
 * package manager, so the activity built is whichever one the manifest marks as the launcher. The
 * cast to MainActivity assumes that activity is MainActivity. TestServer.use runs before anything
 * is built, and TestServer.stop runs only after the image has been written.
 */
package com.dortatro.cain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import app.reader.listener.ComicClassifyView;

import com.dortatro.cain.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: Robolectric hosts the app the way Android starts it (the manifest's
 * application, then its launcher activity) against the stand-in comic server, prints what the home
 * screen shows once it has loaded and writes target/home-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeScreenHost {

    @Test
    public void start() throws Exception {
        // TestServer.use is called before the activity exists, so whatever it sets up is already
        // in place when setup() sends the first requests.
        System.out.println("Stand-in server at " + TestServer.use().address());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Class.forName turns the resolved component into a class that buildActivity can take;
        // asSubclass fails at once if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible in one call, so the activity
        // is fully started when it returns.
        MainActivity home = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Both conditions are needed. The bottom navigation is shown only once start-up unlocks,
        // and the book town layout gets children only once its data has arrived, so printing any
        // earlier would show empty views.
        TestServer.waitFor(() -> home.bottomNavigationView.getVisibility() == View.VISIBLE
                && MainActivity.bookTownFragment.mainLayout.getChildCount() > 0);
        System.out.println("Recommend: " + home.recommendTitleView.getText() + " / " + home.recommendSubtitleView.getText());
        for (int i = 0; i < MainActivity.bookTownFragment.mainLayout.getChildCount(); i++) {
            View child = MainActivity.bookTownFragment.mainLayout.getChildAt(i);
            // Only ComicClassifyView children count as sections; any other child of mainLayout is
            // skipped.
            if (child instanceof ComicClassifyView) {
                ComicClassifyView section = (ComicClassifyView) child;
                StringBuilder names = new StringBuilder();
                // Math.min caps each section at three names and keeps a section with fewer comics
                // from going out of range; a section with two comics prints "A, B ...".
                for (int k = 0; k < Math.min(3, section.comicBeans.size()); k++) {
                    names.append(k == 0 ? "" : ", ").append(section.comicBeans.get(k).name);
                }
                System.out.println("Book town section " + section.titleText.getText() + ": " + names + " ...");
            }
        }
        Menu bottom = home.bottomNavigationView.getMenu();
        for (int i = 0; i < bottom.size(); i++) {
            System.out.println("Bottom navigation: " + bottom.getItem(i).getTitle());
        }
        // 1080 by 1920 px is the configured 360 by 640 dp at xxhdpi's 3x density, so the
        // hand-driven measure and layout match the screen that the qualifiers describe.
        View window = home.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Drawing into this bitmap produces real pixels only because the class runs in NATIVE
        // graphics mode.
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/home-screen.png");
        TestServer.stop();
    }
}
