/*
 * Tests the Me tab of IndexActivity, opened directly on tab 2 through createIntent. Logged out, it
 * shows a placeholder name and head, and its rows open login, feedback, settings and the share
 * dialog. Logged in, it shows the profile the server holds and fetches it again on resume,
 * including a JPEG head drawn cut to a circle. Native graphics mode lets the test read the real
 * pixels of that head.
 */
package com.pelretec.degree;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretec.degree.activity.index.IndexActivity;
import com.pelretec.degree.activity.user.FeedbackActivity;
import com.pelretec.degree.activity.user.ProfileActivity;
import com.pelretec.degree.activity.user.SettingActivity;
import com.pelretec.degree.common.login.core.LoginActivity;
import com.pelretec.degree.common.net.model.ModifyUserHead;
import com.pelretec.degree.common.net.model.ModifyUserNick;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab (UserFragment, tab 2 of IndexActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest {

    @BeforeClass
    public static void backend() {
        // Started once for the class, so the tab's requests have a server to reach.
        TestSupport.backend();
    }

    @Before
    public void setUp() {
        // Each test starts logged out; external storage is reported as mounted.
        TestSupport.freshLoginUtils();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static ActivityController<IndexActivity> openMeTab() {
        // Index 2 is the Me tab, so setup lands on it without a tap.
        Intent intent = IndexActivity.createIntent(RuntimeEnvironment.getApplication(), 2);
        return Robolectric.buildActivity(IndexActivity.class, intent).setup();
    }

    @Test
    public void loggedOutShowsPlaceholderAndTheRowsOpenTheirScreens() {
        IndexActivity index = openMeTab().get();
        assertEquals("未登录", ((TextView) index.findViewById(R.id.user_tv_name)).getText().toString());
        ImageView header = (ImageView) index.findViewById(R.id.user_iv_header);
        // Logged out, the header shows icon_head_n, checked by the resource id the drawable was
        // created from.
        assertEquals(R.drawable.icon_head_n, shadowOf(header.getDrawable()).getCreatedFromResId());

        // Logged out, the profile row opens login. Each click is checked against the next started
        // activity in turn.
        index.findViewById(R.id.user_ll_root).performClick();
        TestSupport.nextStarted(index, LoginActivity.class);
        index.findViewById(R.id.user_tv_feedback).performClick();
        TestSupport.nextStarted(index, FeedbackActivity.class);
        index.findViewById(R.id.user_tv_setting).performClick();
        TestSupport.nextStarted(index, SettingActivity.class);
        index.findViewById(R.id.user_tv_recommend).performClick();
        // Recommend opens a dialog, not a screen. Its friends-share option shows that it is the
        // share dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.common_share_ll_wechat_friends));
    }

    @Test
    public void loggedInShowsTheProfileTheServerHoldsOnResume() throws Exception {
        // Logs in before the tab opens, so the tab's first load shows this user's nick.
        TestSupport.login("13800000011");
        ActivityController<IndexActivity> tab = openMeTab();
        final IndexActivity index = tab.get();
        final TextView name = (TextView) index.findViewById(R.id.user_tv_name);
        assertEquals("用户0011", name.getText().toString());

        // Changed elsewhere while the tab is in the background: it shows the change on return.
        tab.pause();
        // The nick is changed on the server through the app's own request class while the tab is
        // paused.
        TestSupport.call(index, ModifyUserNick.Input.getUrlWithParam("远行者"), ModifyUserNick.class);
        Bitmap picture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // 0xff2266aa has red 34 and blue 170, which the pixel checks below rely on.
        picture.eraseColor(0xff2266aa);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The JPEG is sent Base64-encoded as the new head.
        TestSupport.call(index, ModifyUserHead.Input.getUrlWithParam(
                Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT)), ModifyUserHead.class);
        // Resume fetches the profile again. The wait ends only when the new nick and a
        // 30-pixel-wide bitmap are both shown.
        tab.resume();
        final ImageView header = (ImageView) index.findViewById(R.id.user_iv_header);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable shown = header.getDrawable();
                return "远行者".equals(name.getText().toString()) && shown instanceof BitmapDrawable
                        && ((BitmapDrawable) shown).getBitmap().getWidth() == 30;
            }
        });
        // The loaded avatar is the server's blue picture, cut to a circle.
        Bitmap shown = ((BitmapDrawable) header.getDrawable()).getBitmap();
        int middle = shown.getPixel(15, 15);
        // JPEG shifts colours a little, so the centre is checked by ranges around the 170 blue and
        // 34 red that were sent.
        assertTrue(Color.blue(middle) > 150 && Color.red(middle) < 80);
        // A transparent corner is what the circular cut leaves.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        // Logged in, the same row opens the profile screen instead of login.
        index.findViewById(R.id.user_ll_root).performClick();
        TestSupport.nextStarted(index, ProfileActivity.class);
    }
}
