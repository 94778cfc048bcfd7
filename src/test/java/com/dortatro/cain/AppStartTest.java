/*
 * Robolectric smoke test. It checks that the application class from the manifest was created and
 * registered itself as CainApplication.instance, then drives MainActivity to RESUMED and checks
 * that its main views were bound.
 */
package com.dortatro.cain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.Lifecycle;
import android.support.v7.app.AppCompatActivity;

import com.dortatro.cain.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromManifestStartsMainActivity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CainApplication);
        // Same object, which holds only if the application's onCreate has assigned instance.
        assertSame(RuntimeEnvironment.getApplication(), CainApplication.instance);
        // Called before the activity is built, so its effect is already in place when the
        // activity's lifecycle starts.
        TestServer.use();
        // setup() runs create, start, postCreate, resume and visible, in that order.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(activity instanceof AppCompatActivity);
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertNotNull(activity.bottomNavigationView);
        assertNotNull(activity.recommendImageView);
        assertNotNull(activity.bannerView);
        assertNotNull(activity.toolbar);
    }
}
