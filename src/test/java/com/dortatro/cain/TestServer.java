package com.dortatro.cain;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import comicserver.ComicServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * The stand-in comic server, started once for the test run, and the waits that tests need while
 * the app talks to it from other threads.
 */
public final class TestServer {

    private static ComicServer server;

    private TestServer() {
    }

    /** Starts the server if needed and points the app's "Server" preference at it. */
    public static synchronized ComicServer use() {
        if (server == null) {
            try {
                server = ComicServer.start(0, Paths.get("stubs/server/data"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        CainApplication.instance.preferences.edit().putString("Server", server.address()).commit();
        return server;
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
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
