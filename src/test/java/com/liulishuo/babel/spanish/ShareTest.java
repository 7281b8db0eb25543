/*
 * Robolectric tests of sharing from the result page. Each test runs with a StubServer started in
 * setUp and stopped in tearDown. The UI tests log in a demo user on a Phone, open the result of
 * lesson u1l1 with the share dialog showing, and pick a platform. They then check the top activity
 * and the latest toast, and read the single group that e.a returns for the application. The third
 * test calls the e.a overloads directly, without the UI, and checks their return values and the
 * groups they give back.
 */
package com.liulishuo.babel.spanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.liulishuo.babel.spanish.activity.ResultActivity;
import com.liulishuo.block.cms.model.UserActDialog;
import com.liulishuo.block.cms.model.UserSentence;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;
import com.liulishuo.block.share.ShareEditPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.b.a.d;
import cn.sharesdk.framework.b.a.e;
import device.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private StubServer server;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in as a new user would and opens the result page of a passed u1l1, its share dialog showing. */
    private void openShareDialog() {
        // A new Phone clears the app's static state first, so each test's login starts as in a
        // fresh process.
        phone = new Phone();
        DemoUser.login(phone);
        UserActDialog result = new UserActDialog();
        result.setScore(80);
        ResultActivity.start((BaseFragmentActivity) phone.top(), "u1", "u1l1", result, new ArrayList<UserSentence>(), 0);
        // Settling lets the result page finish starting before share_btn is looked up in the
        // dialog or activity.
        phone.settle();
        phone.click("share_btn");
    }

    private static String log() {
        List<d> groups = e.a(RuntimeEnvironment.getApplication());
        // The helper fails unless exactly one group comes back, so each UI test must leave exactly
        // one entry after its share.
        assertEquals(1, groups.size());
        return groups.get(0).a;
    }

    @Test
    public void wechatSharesAtOnceIntoTheLog() {
        openShareDialog();
        phone.clickText("微信好友");
        assertTrue(phone.top() instanceof ResultActivity);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        String log = log();
        // Passing the log text as the assertion message makes a failure print the whole entry.
        assertTrue(log, log.startsWith("{\"platform\":\"Wechat\""));
        assertFalse(log, log.contains(">>>{url}"));
    }

    @Test
    public void weiboSharesTheEditedTextFromTheEditPage() {
        openShareDialog();
        phone.clickText("新浪微博");
        // Weibo, unlike WeChat, goes through the edit page first; the text typed there must reach
        // the log once share_text is tapped.
        assertTrue(phone.top() instanceof ShareEditPageActivity);
        phone.type("share_content_text", "hola desde el test");
        phone.click("share_text");
        assertTrue(phone.top() instanceof ResultActivity);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        String log = log();
        assertTrue(log, log.startsWith("{\"platform\":\"SinaWeibo\""));
        assertTrue(log, log.contains("\"text\":\"hola desde el test\""));
        boolean tracked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            // The flag ORs over every Tracker log line, so it passes only if one single line
            // carries both the event name and lesson_id=u1l1.
            tracked |= item.msg.contains("click_final_share") && item.msg.contains("lesson_id=u1l1");
        }
        assertTrue(tracked);
    }

    @Test
    public void messageLogRefusesBlanksGroupsByHundredAndDeletesByIds() {
        Context context = RuntimeEnvironment.getApplication();
        // The store must start empty, or the group counts below would not hold.
        assertTrue(e.a(context).isEmpty());
        // Blank and null text are expected to give -1 and add nothing, which keeps the total at
        // 201 below.
        assertEquals(-1, e.a(context, " \n", 1L));
        assertEquals(-1, e.a(context, null, 1L));
        // The loop index doubles as the long argument, 0 to 200, and every call must give a
        // positive result.
        for (int i = 0; i < 201; i++) {
            assertTrue(e.a(context, "m" + i, i) > 0);
        }
        List<d> groups = e.a(context);
        // 201 entries are expected back as groups of 100, 100 and 1, so group 0 joins m0 to m99
        // with newlines and group 2 is only m200.
        assertEquals(3, groups.size());
        assertEquals(100, groups.get(0).b.size());
        assertTrue(groups.get(0).a.startsWith("m0\nm1\n"));
        assertTrue(groups.get(0).a.endsWith("m98\nm99"));
        assertEquals("m200", groups.get(2).a);

        // An empty list is expected to give 0.
        assertEquals(0, e.a(context, new ArrayList<String>()));
        // A copy of the middle group's b list is expected to give 100 and leave two groups, so
        // m200 moves from index 2 to index 1.
        assertEquals(100, e.a(context, new ArrayList<String>(groups.get(1).b)));
        groups = e.a(context);
        assertEquals(2, groups.size());
        assertEquals("m200", groups.get(1).a);
    }
}
