/*
 * Checks the settings screen against the local backend server. An image fetched through the app's
 * Volley drawable loader must land in the cache folder. The screen must then show that folder's
 * size and clear it only through the confirming dialog button. The rate row must send a view
 * intent with a new-task flag for the app's store page. The cache test polls the main looper until
 * the file appears, because Volley answers asynchronously.
 */
package com.pelretec.degree;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.DrawableLoader;
import com.pelretec.degree.activity.user.SettingActivity;
import com.pelretec.degree.common.net.core.http.HttpUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @BeforeClass
    public static void backend() {
        TestSupport.backend();
    }

    @Test
    public void imageCacheSizeIsShownAndClearedOnlyAfterConfirm() throws Exception {
        // A picture the app loads from the server lands in the image cache folder.
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.icon);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Copies the raw icon resource into memory one byte at a time so the backend can serve it
        // as a download.
        for (int b; (b = in.read()) != -1; ) {
            png.write(b);
        }
        TestSupport.backend().putFile("cached.png", png.toByteArray());
        // Both listeners do nothing: the test only needs the side effect of Volley writing the
        // response into its disk cache.
        HttpUtils.getDrawableLoader().get("http://m.app.example/download/cached.png", null,
                new DrawableLoader.DrawableListener() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
        // Volley keeps its disk cache in a "volley" folder under the app cache directory; the wait
        // ends once that folder lists at least one entry.
        final File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "volley");
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cache.list() != null && cache.list().length > 0;
            }
        });

        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = (TextView) screen.findViewById(R.id.setting_tv_filesize);
        String shown = size.getText().toString();
        // The size text must end in B and must not be 0B. The text itself is the failure message,
        // so a wrong format shows directly.
        assertTrue(shown, shown.endsWith("B") && !"0B".equals(shown));

        screen.findViewById(R.id.setting_tv_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // button1 is the non-clearing choice: afterwards the size text and the cached files are
        // both expected unchanged.
        confirm.findViewById(R.id.iknow_alert_dialog_button1).performClick();
        assertEquals(shown, size.getText().toString());
        assertFalse(cache.list().length == 0);

        screen.findViewById(R.id.setting_tv_clear).performClick();
        confirm = ShadowDialog.getLatestDialog();
        // button2 confirms. The text must then read exactly 0B and the folder must be empty, while
        // the folder itself remains, since list() still returns an array.
        confirm.findViewById(R.id.iknow_alert_dialog_button2).performClick();
        assertEquals("0B", size.getText().toString());
        assertEquals(0, cache.list().length);
    }

    @Test
    public void rateOpensThisAppsStorePage() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.setting_tv_score).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.pelretec.degree", store.getDataString());
        // The new-task flag is checked by bit mask, so other flags on the intent do not fail the
        // test.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
