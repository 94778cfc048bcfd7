/*
 * Gives the tests one shared ComicServer, read from stubs/server/data and listening on a free
 * loopback port, and sets the app's "Server" preference to its address. point can instead set any
 * address, such as CLOSED. A test calls use() before it drives the app, because use() also
 * rebuilds the static state that would otherwise carry over from the previous test: Glide's
 * instance and executors, and MainActivity's fragments. waitFor then runs the main looper while it
 * polls, because the app's results arrive on that thread. stop() shuts the server down, and the
 * next use() starts a new one.
 */
package com.dortatro.cain;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import app.stack.RankFragment;
import app.stack.StackFragment;

import com.dortatro.cain.activity.MainActivity;
import com.dortatro.cain.fragment.BookTownFragment;

import comicserver.ComicServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The stand-in comic server, started once for the test run, and the waits that tests need while
 * the app talks to it from other threads.
 */
public final class TestServer {

    /** An address where nothing listens: the app's requests fail at once. */
    public static final String CLOSED = "http://127.0.0.1:1";

    /**
     * Shared by all tests of the run; null until the first use() and again after stop().
     */
    private static ComicServer server;
    /**
     * Glide's executors from the last reset, kept so that the next reset can shut them down; the
     * two are always set together.
     */
    private static ExecutorService glideResize, glideDisk;

    private TestServer() {
    }

    /**
     * Starts the server if needed and points the app's "Server" preference at it. Glide keeps a
     * static instance across tests, so it is set up anew for this test's application, and so are
     * the home screen's fragments.
     */
    public static synchronized ComicServer use() {
        resetGlide();
        if (server == null) {
            try {
                // Port 0 lets the system choose a free port; the data path is relative, so tests
                // must run from the project root.
                server = ComicServer.start(0, Paths.get("stubs/server/data"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Done on every call, even when the server already runs, so an address left by an earlier
        // point(...) is replaced.
        point(server.address());
        // MainActivity's fragments are static: left on an earlier test's activity, they would not be shown anew
        MainActivity.bookTownFragment = new BookTownFragment();
        MainActivity.rankFragment = new RankFragment();
        MainActivity.stackFragment = new StackFragment();
        return server;
    }

    /** Points the app's "Server" preference at an address. */
    public static void point(String address) {
        // commit() writes synchronously, so the new address is stored before this method returns.
        CainApplication.instance.preferences.edit().putString("Server", address).commit();
    }

    private static void resetGlide() {
        try {
            // Called reflectively with a null receiver as a static method; it clears Glide's
            // singleton so that Glide.setup below can install one built on this test's
            // application.
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
            // the disk cache is a static of its own, tied to the first test's cache folder
            Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
            diskCache.setAccessible(true);
            diskCache.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Null only on the first reset; shutdownNow interrupts any work still running for the
        // previous test.
        if (glideResize != null) {
            glideResize.shutdownNow();
            glideDisk.shutdownNow();
        }
        // New pools each time, because the old ones were shut down above and would reject Glide's
        // new tasks.
        glideResize = Executors.newFixedThreadPool(2);
        glideDisk = Executors.newSingleThreadExecutor();
        Glide.setup(new GlideBuilder(CainApplication.instance)
                .setResizeService(glideResize).setDiskCacheService(glideDisk));
    }

    /** Stops the server; the next use() starts a new one. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock, 10000 ms from now; after the loop the condition is checked
        // once more, so a timeout fails with a message and does not return quietly.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs everything queued on the main looper, where the app's callbacks and the ad
            // library's posts arrive; without this, a condition that waits on them would never
            // turn true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause gives the server and Glide threads time to work between runs of the
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
