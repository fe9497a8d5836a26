/*
 * Robolectric tests for two download helpers against the TestSupport backend, which serves
 * guide.pdf with known bytes and does not have none.pdf. DownloadUtil is tested twice: once with
 * the AsyncTask executor made synchronous, so the notification can be seen before the result, and
 * once with a progress dialog instead. ProgressDownloadUtil runs on its real executor, and the
 * test waits for both callbacks. The last test holds every task and shows that starting a download
 * of the same file cancels the earlier one, which then reports false.
 */
package com.pelretec.degree;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.pelretec.degree.base.Callback;
import com.pelretec.degree.common.utils.DownloadUtil;
import com.pelretec.degree.common.utils.ProgressDownloadUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Filled in backend() with i * 7 cut to a byte, so the downloaded file can be compared byte
     * for byte.
     */
    private static final byte[] GUIDE = new byte[5000];

    @BeforeClass
    public static void backend() {
        for (int i = 0; i < GUIDE.length; i++) {
            GUIDE[i] = (byte) (i * 7);
        }
        // Only guide.pdf is put, and every request for none.pdf reports false.
        TestSupport.backend().putFile("guide.pdf", GUIDE);
    }

    @Test
    public void downloadShowsItsProgressThenReportsTheFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the task runs right away, so its progress can be looked at before its end is delivered
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        File file = new File(activity.getCacheDir(), "guide.pdf");
        Results results = new Results();
        DownloadUtil.download(activity, file, "http://m.travel-site.example/download/guide.pdf",
                "下载攻略", "旅行攻略", true, results);

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Running one main-looper task posts the notification while the task's end is still
        // queued. The idle after it delivers the end, which clears the notification and calls back
        // true.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Notification shown = shadowOf(notifications).getNotification(R.id.message_download_message_id);
        assertEquals("旅行攻略", shadowOf(shown).getContentTitle().toString());
        assertTrue(shadowOf(shown).isIndeterminate());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("[true]", results.toString());
        assertArrayEquals(GUIDE, Files.readAllBytes(file.toPath()));

        // with a progress dialog instead, for a file the server does not have
        DownloadUtil.download(activity, new File(activity.getCacheDir(), "none.pdf"),
                "http://m.travel-site.example/download/none.pdf", "", "旅行攻略", false, results);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A false showing flag gives a ProgressDialog instead of a notification, and it is
        // dismissed when the missing file reports false.
        assertTrue(dialog instanceof android.app.ProgressDialog && dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("[true, false]", results.toString());
    }

    @Test
    public void progressDownloadReportsTheFileOrFalse() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "guide2.pdf");
        final Results results = new Results();
        // (a file this small arrives within the 100 ms between progress reports: no listener)
        ProgressDownloadUtil.download(activity, file, "http://m.app.example/download/guide.pdf", results, null);
        ProgressDownloadUtil.download(activity, new File(activity.getCacheDir(), "none.pdf"),
                "http://m.app.example/download/none.pdf", results, null);
        // These tasks run on a real background executor, so the test polls until both results are
        // in. Their order is not fixed, hence the contains checks.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 2;
            }
        });
        assertTrue(results.toString(), results.contains(true) && results.contains(false));
        assertArrayEquals(GUIDE, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void eachNewDownloadOfAFileCancelsTheOneBeforeIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the tasks are held, not run: each ends only by being cancelled
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        File file = new File(activity.getCacheDir(), "map.pdf");
        String url = "http://m.app.example/download/guide.pdf";
        Results first = new Results();
        Results second = new Results();
        ProgressDownloadUtil.download(activity, file, url, first, null);
        ProgressDownloadUtil.download(activity, file, url, second, null);
        // the first one's cancellation is delivered after the second one has taken its place
        shadowOf(Looper.getMainLooper()).idle();
        // A third download of the same file does the same to the second one.
        ProgressDownloadUtil.download(activity, file, url, new Results(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Each replaced task reports false once. The third task's result is never checked.
        assertEquals("[false]", first.toString());
        assertEquals("[false]", second.toString());
    }

    /**
     * Collects callback results in arrival order, and its list toString is what the assertions
     * compare.
     */
    private static class Results extends ArrayList<Boolean> implements Callback<Boolean> {
        @Override
        public void callback(Boolean result) {
            add(result);
        }
    }
}
