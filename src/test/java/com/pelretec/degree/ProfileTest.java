/*
 * Robolectric tests of the profile screen and the nickname screen, run against the backend that
 * TestSupport.backend() provides, which is called before any test and again later for its port.
 * Each test logs in with its own phone number, so the users it creates on the server stay apart.
 * Work that finishes later, such as an upload or a save, is awaited by TestSupport.waitFor polling
 * a condition. The tests then check both the views and what the backend serves or answers.
 */
package com.pelretec.degree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretec.degree.activity.user.ModifyNickActivity;
import com.pelretec.degree.activity.user.ProfileActivity;
import com.pelretec.degree.common.login.LoginUtils;
import com.pelretec.degree.common.net.model.GetUserInfoByPhone;
import com.pelretec.degree.common.net.model.common.UserInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ProfileActivity and ModifyNickActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @BeforeClass
    public static void backend() {
        TestSupport.backend();
    }

    @Before
    public void setUp() {
        // Set before each test so any code that checks the external storage state sees it as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void pictureFromTheGalleryIsShrunkUploadedAndShown() throws Exception {
        TestSupport.login("13800000021");
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // A gallery app that answers the pick from the shared pictures (not the system's own).
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        // Robolectric's package manager knows no apps by default, so without this entry a query
        // for the pick intent would resolve to nothing.
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(pick, gallery);

        profile.findViewById(R.id.profile_rl_header).performClick();
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(R.id.iknow_alert_dialog_custom_content);
        // The header click opens a dialog whose custom content holds the list of choices as its
        // first child; item 1 is checked to be the gallery choice before it is clicked.
        ListView choices = (ListView) content.getChildAt(0);
        assertEquals("从相册选择", choices.getAdapter().getItem(1));
        choices.performItemClick(null, 1, 1);
        // Robolectric records the started intent instead of opening anything; the same intent is
        // passed to receiveResult below so the result matches this request.
        ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, asked.intent.getData());

        File photo = new File(profile.getFilesDir(), "beach.jpg");
        // The source picture is 1600 by 1200, a 4:3 shape, so the expected stored size of 800 by
        // 600 is each side halved with the shape kept.
        Bitmap big = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        big.eraseColor(0xff33aa55);
        FileOutputStream out = new FileOutputStream(photo);
        big.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(profile).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));

        final ImageView header = (ImageView) profile.findViewById(R.id.profile_iv_header);
        // The upload and the new header picture arrive later, so this polls until the header holds
        // a bitmap 600 pixels wide, which is narrower than the 800-pixel copy the server keeps.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return header.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 600;
            }
        });
        assertEquals("修改用户头像成功", ShadowToast.getTextOfLatestToast());
        // The server keeps the shrunk JPEG at the URL it answered, which the stored user now has.
        String url = LoginUtils.getInstance().getUser().userHeadPic;
        // Sending the request through an HTTP proxy at the local backend's port makes it reach the
        // test server whatever host the returned URL names.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", TestSupport.backend().port()));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream; each chunk of n bytes is appended in order.
        for (int n; (n = in.read(buffer)) != -1; ) {
            served.write(buffer, 0, n);
        }
        in.close();
        Bitmap stored = BitmapFactory.decodeByteArray(served.toByteArray(), 0, served.size());
        assertEquals(800, stored.getWidth());
        assertEquals(600, stored.getHeight());
    }

    @Test
    public void nicknameIsEditedOnItsOwnScreenAndShownOnReturn() {
        TestSupport.login("13800000022");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.profile_tv_nick_text).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
        // TestSupport.launch starts the nickname screen from the intent the profile recorded.
        final ModifyNickActivity edit = TestSupport.launch(asked.intent);

        // Saving with the input empty must show the toast and leave the screen open.
        edit.findViewById(R.id.title_fl_right_view).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.nick_et_input)).setText("山海客");
        edit.findViewById(R.id.title_fl_right_view).performClick();
        // With a name entered, the screen closes only after the save completes, so the test waits
        // for it to finish.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Robolectric does not pass results between activities, so the nickname screen's result
        // code and intent are handed back to the profile by hand.
        shadowOf(profile).receiveResult(asked.intent, shadowOf(edit).getResultCode(),
                shadowOf(edit).getResultIntent());
        assertEquals("山海客", ((TextView) profile.findViewById(R.id.profile_tv_nick)).getText().toString());
        // Asking the backend for the user by phone shows that the new nickname was saved on the
        // server, not only displayed.
        assertEquals("山海客", TestSupport.call(profile,
                GetUserInfoByPhone.Input.getUrlWithParam("13800000022"), GetUserInfoByPhone.class).userNick);
    }

    @Test
    public void showsUnboundPhoneAndLogoutClearsTheUserAndCloses() {
        TestSupport.login("13800000023");
        UserInfo user = LoginUtils.getInstance().getUser();
        // Clearing the phone and storing the user back, before the screen is built, makes the
        // screen see a user with no bound phone.
        user.userPhone = "";
        LoginUtils.getInstance().setUser(user);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The nickname shown ends with the last four digits of the login number 13800000023, which
        // are 0023.
        assertEquals("用户0023", ((TextView) profile.findViewById(R.id.profile_tv_nick)).getText().toString());
        assertEquals("未绑定", ((TextView) profile.findViewById(R.id.profile_tv_phone)).getText().toString());

        // Both checks follow the click with no waiting, so logout must clear the login and finish
        // the screen at once.
        profile.findViewById(R.id.profile_btn_logout).performClick();
        assertFalse(LoginUtils.getInstance().isLogin());
        assertTrue(profile.isFinishing());
    }
}
