/*
 * Drives the feedback screen under Robolectric against the shared stub backend. A submit with only
 * a contact filled in is refused by a toast. A submit with text and contact is then polled until
 * the success toast shows, and the new entry is checked in the backend's stored feedback list.
 */
package com.pelretec.degree;

import android.widget.EditText;

import com.pelretec.degree.activity.user.FeedbackActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @BeforeClass
    public static void backend() {
        // Started once before any test here, so the screen's submit reaches a running backend.
        TestSupport.backend();
    }

    @Test
    public void feedbackTextAndContactReachTheServerEmptyTextRefused() {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The count before submitting. The new entry is then looked up at index before, which
        // holds even when other tests have already left feedback in the shared backend.
        final int before = TestSupport.backend().feedback().size();
        ((EditText) screen.findViewById(R.id.feedback_et_contact)).setText("traveler@example.com");
        screen.findViewById(R.id.title_fl_right_view).performClick();
        assertEquals("请先填写反馈信息", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.feedback_et_detail)).setText("希望增加夜游线路 & 早鸟价");
        screen.findViewById(R.id.title_fl_right_view).performClick();
        // The submit is answered asynchronously, so the test polls until the latest toast is the
        // success text rather than reading it at once.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "提交成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        List<BackendServer.Feedback> kept = TestSupport.backend().feedback();
        assertEquals(before + 1, kept.size());
        // The text has an ampersand, so this checks it arrives whole and is not cut at the & as if
        // it were a query separator.
        assertEquals("希望增加夜游线路 & 早鸟价", kept.get(before).content);
        assertEquals("traveler@example.com", kept.get(before).contact);
    }
}
