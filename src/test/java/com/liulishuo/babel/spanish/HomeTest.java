/*
 * Robolectric tests of the home screen, each against a StubServer started fresh and stopped
 * afterwards. Each test builds a Phone, logs in or launches, and waits for screen text before
 * asserting on the screen dump, the stored course and the database. phone is assigned only by
 * login or launch, so waitFor must run after one of them. The assertions expect entries such as
 * "dialog_yes: " followed by the label.
 */
package com.liulishuo.babel.spanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.widget.ListView;

import com.liulishuo.babel.spanish.activity.LessonActivity;
import com.liulishuo.babel.spanish.activity.MainActivity;
import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.login.api.APIService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.DatabaseHelper;
import app.lesson.CourseManager;
import app.lesson.CourseRepository;
import app.lesson.UserManager;
import app.lesson.UserSession;
import device.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * A new server for each test; stopping it partway through is how a test takes the network
     * away.
     */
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

    /** Settles until the screen shows text (background work may outlast one settle). */
    private String waitFor(String text) {
        phone.settleUntil(() -> phone.screen().contains(text));
        return phone.screen();
    }

    private String launch(String text) {
        // A new Phone for each launch, so a second launch in the same test starts a fresh screen
        // while the database written by the earlier run stays.
        phone = new Phone();
        phone.launch();
        return waitFor(text);
    }

    private String login() {
        phone = new Phone();
        DemoUser.login(phone);
        // Every login waits for this unit title, which appears only once the synced course is
        // listed.
        return waitFor("在咖啡馆");
    }

    @Test
    public void firstSyncAfterLoginShowsTheCourseUnits() {
        String screen = login();
        // (?s) lets .* cross newlines, so the pattern only checks that the three texts appear in
        // this order somewhere on the screen.
        assertTrue(screen, screen.matches("(?s).*问候.*在咖啡馆.*敬请期待.*"));
        assertTrue(UserSession.getInstance().isSynced());
        Course stored = CourseRepository.getInstance().getCourses().toBlocking().first().get(0);
        assertEquals("es1", stored.getUnit(1).getCourseId());
        assertEquals("u2", stored.getUnit(1).getLessons().get(0).getUnitId());
        assertEquals("es1", CourseManager.getInstance().getUserCourse().getCourseId());
        // Exactly one row, so the login sync stores a single user course.
        assertEquals(1, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getDatabase(false), "UserCourse"));
    }

    @Test
    public void laterStartShowsTheStoredCourseWithoutServer() {
        login();
        // Stopping the server before relaunching forces the units to come from the database.
        server.stop();
        String screen = launch("在咖啡馆");
        assertTrue(screen, screen.contains("问候"));
    }

    @Test
    public void syncedStartWithAnEmptyStoreLoadsTheCourseFromTheServer() {
        login();
        // Clears the stored courses while the session stays synced, so the relaunch has to fetch
        // the course from the server to show the units.
        DatabaseHelper.getInstance().getDatabase(true).execSQL("DELETE FROM Course");
        String screen = launch("在咖啡馆");
        assertTrue(screen, screen.contains("问候"));
    }

    @Test
    public void failedSyncOffersRetryThenLogoutAndRetryLoadsTheUnits() {
        launch("login_btn:");
        // Logs in through the API directly, so the app's own sync starts only when saveUser runs,
        // after the server is already failing.
        User user = APIManager.Instance.getService(APIService.class).loginObservable("demo", "demo123").toBlocking().first();
        server.setFailing(true);
        UserManager.getInstance().saveUser(user);
        String screen = waitFor("同步课程失败");
        assertTrue(screen, screen.contains("dialog_yes: 退出") && screen.contains("dialog_no: 重试"));
        assertFalse(screen, screen.contains("重新登录"));
        // dialog_no is retry, and the dialog returns after each failed attempt.
        phone.click("dialog_no");
        waitFor("同步课程失败");
        phone.click("dialog_no");
        screen = waitFor("同步课程失败");
        // After the third failure the choices change: relogin moves to dialog_yes and exit to
        // dialog_cancel, while dialog_no still retries.
        assertTrue(screen, screen.contains("dialog_yes: 重新登录") && screen.contains("dialog_cancel: 退出"));
        // The server recovers before the last retry, so this retry loads the units.
        server.setFailing(false);
        phone.click("dialog_no");
        screen = waitFor("在咖啡馆");
        assertTrue(screen, screen.contains("问候"));
    }

    @Test
    public void unitsBeyondTheFinishedCountAreLockedUntilTheCountGrows() {
        String screen = login();
        // With the fresh user course, the second unit carries a lock view and the first does not.
        assertTrue(screen, screen.contains("在咖啡馆\n  lock_View: 未解锁"));
        assertFalse(screen, screen.contains("问候\n  lock_View"));
        ListView list = (ListView) phone.find("unit_list");
        // Position 2 is the second unit because the header sits at 0; tapping a locked unit leaves
        // MainActivity on top.
        list.performItemClick(list.getChildAt(2), 2, 2);
        phone.settle();
        assertEquals(MainActivity.class, phone.top().getClass());

        // Raising the finished count to 1 removes every lock after a settle, without a new launch.
        CourseManager.getInstance().getUserCourse().setFinishedUnitsCount(1);
        phone.settle();
        assertFalse(phone.screen().contains("未解锁"));
        CourseManager.getInstance().getUserCourse().setFinishedUnitsCount(2);
        // At count 2, taps on the header and the footer still open nothing, so they are not
        // treated as units.
        list.performItemClick(list.getChildAt(0), 0, 0); // the header
        list.performItemClick(list.getChildAt(3), 3, 3); // the footer
        phone.settle();
        assertEquals(MainActivity.class, phone.top().getClass());
        // The unlocked second unit now opens LessonActivity, carrying unit id u2 in the intent.
        list.performItemClick(list.getChildAt(2), 2, 2);
        phone.settle();
        assertEquals(LessonActivity.class, phone.top().getClass());
        assertEquals("u2", phone.top().getIntent().getStringExtra("extrakey_unit_id"));
    }

    @Test
    public void failedCourseUpdateKeepsTheStoredCourse() {
        login();
        Course course = CourseManager.getInstance().getCourse();
        // Marking the stored course needUpdate makes the next start try to fetch it; with the
        // server stopped, that fetch fails.
        course.setNeedUpdate(true);
        CourseRepository.getInstance().updateCourse(course);
        server.stop();
        launch("在咖啡馆");
        // The toast comes from background work, so the test settles until it appears; the screen
        // must still show the stored units.
        phone.settleUntil(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.screen().contains("在咖啡馆"));
    }
}
