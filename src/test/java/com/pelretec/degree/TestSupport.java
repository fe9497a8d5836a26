package com.pelretec.degree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelretec.degree.common.login.LoginUtils;
import com.pelretec.degree.common.login.core.LoginActivity;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.APIError;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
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
        }
        // Robolectric may run test classes in separate sandboxes, each with its own backend:
        // the app started next talks to the one of the calling test.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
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

    /**
     * Logs in through the login screen with the code the backend issued, as a user would, and
     * returns the screen (finished on success).
     */
    public static LoginActivity login(final String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
        final String before = backend().lastCode(phone);
        login.findViewById(R.id.login_b_verify).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String code = backend().lastCode(phone);
                return code != null && !code.equals(before);
            }
        });
        ((EditText) login.findViewById(R.id.login_et_verify)).setText(backend().lastCode(phone));
        login.findViewById(R.id.login_bt_login).performClick();
        final LoginActivity screen = login;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        return login;
    }

    /**
     * LoginUtils is a process-wide singleton that ignores a login() within 1 s of the last one;
     * tests that open the login screen start from a fresh one.
     */
    public static void freshLoginUtils() {
        try {
            Field instance = LoginUtils.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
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

    /**
     * A test's own call on the server, made through the app's API (with the logged-in user's
     * session) as another screen would; waits for and returns the answer.
     */
    public static <T> T call(Context context, String url, Class<T> answer) {
        final Object[] result = new Object[1];
        API.post(context, url, answer, new API.SuccessListener<T>() {
            @Override
            public void onResponse(T response) {
                result[0] = response;
            }
        }, new API.ErrorListener() {
            @Override
            public void onErrorResponse(APIError e) {
                result[0] = e.getErrorCode().getErrorInfo();
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        if (!answer.isInstance(result[0])) {
            throw new AssertionError("server refused " + url + ": " + result[0]);
        }
        return answer.cast(result[0]);
    }
}
