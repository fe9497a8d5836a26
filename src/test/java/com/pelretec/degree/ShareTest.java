/*
 * Opens the share sheet from the settings screen's recommend row and checks how each target reacts
 * under Robolectric. WeChat targets toast and close the sheet, while QQ targets toast and leave it
 * open. Weibo opens its own share screen, whose publish button toasts a failure. Without mounted
 * external storage, no sheet opens at all. setUp mounts storage before each test, and the storage
 * test then switches it to removed.
 */
package com.pelretec.degree;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelretec.degree.activity.common.WeiboShareActivity;
import com.pelretec.degree.activity.user.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The share sheet (ShareUtils.showShareDialogNg), opened by the recommend row of the settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    private SettingActivity screen;

    @Before
    public void setUp() {
        // The recommend row checks external storage before opening the sheet, so storage is
        // mounted before the screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private Dialog openSheet() {
        screen.findViewById(R.id.setting_tv_recommend).performClick();
        // getLatestDialog returns the last dialog shown; asserting isShowing guards against
        // picking up one that was already dismissed.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    @Test
    public void wechatAndQqTargetsAnswerThroughTheirStandIns() {
        Dialog sheet = openSheet();
        // The QR code target belongs to invitations only.
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.common_share_ll_qr_code).getVisibility());
        sheet.findViewById(R.id.common_share_ll_wechat_friends).performClick();
        assertEquals("没有安装微信客户端，无法分享", ShadowToast.getTextOfLatestToast());
        // A WeChat target closes the sheet, so the circle target needs a newly opened one.
        // ShadowToast.reset clears the old toast so the next assertion sees a fresh one.
        assertFalse(sheet.isShowing());
        ShadowToast.reset();
        openSheet().findViewById(R.id.common_share_ll_wechat_circle).performClick();
        assertEquals("没有安装微信客户端，无法分享", ShadowToast.getTextOfLatestToast());

        // A QQ error leaves the sheet open for another target.
        sheet = openSheet();
        sheet.findViewById(R.id.common_share_ll_qq_friend).performClick();
        assertEquals("没有安装QQ客户端，无法分享", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        ShadowToast.reset();
        // The same sheet serves the second QQ target because the first one left it open.
        sheet.findViewById(R.id.common_share_ll_qq_zone).performClick();
        assertEquals("没有安装QQ客户端，无法分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboTargetPreviewsTextAndPictureThenPublishesThroughTheStandIn() {
        Dialog sheet = openSheet();
        sheet.findViewById(R.id.common_share_ll_sina_weibo).performClick();
        assertFalse(sheet.isShowing());
        // The Weibo target starts a screen instead of toasting; launch builds it from the started
        // intent so the intent's extras reach it.
        WeiboShareActivity weibo = TestSupport.launch(TestSupport.nextStarted(screen, WeiboShareActivity.class));
        assertEquals(screen.getString(R.string.share_weibo_invite_content),
                ((TextView) weibo.findViewById(R.id.common_weibo_share_tv)).getText().toString());
        ImageView picture = (ImageView) weibo.findViewById(R.id.common_weibo_share_iv);
        // Native graphics mode on the class lets Robolectric decode the bitmap at its real size,
        // which is checked here as 72 px wide.
        assertEquals(72, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        weibo.findViewById(R.id.title_fl_right_view).performClick();
        // Publishing goes through the title bar's right button, and the test expects the failure
        // toast.
        assertEquals("分享到新浪微博失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutExternalStorageNoSheetOpens() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        screen.findViewById(R.id.setting_tv_recommend).performClick();
        assertEquals("没有存储卡，无法分享", ShadowToast.getTextOfLatestToast());
        // No dialog has been shown in this test, so getLatestDialog must stay null.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
