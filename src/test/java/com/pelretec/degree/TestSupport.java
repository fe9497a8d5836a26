package com.pelretec.degree;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Shared by the tests: the stub backend (reached through the http.proxyHost/http.proxyPort
 * settings, as the app's NetUtils reads them), and waiting for answers that Volley delivers on
 * the main looper.
 */
public final class TestSupport {

    private static BackendServer backend;

    private TestSupport() {
    }

    /** Starts the stub backend once and points the proxy settings at it. Call from @BeforeClass. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
        return backend;
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent the activity started last, which must be for the given class. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    /** Starts, resumes and shows the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
