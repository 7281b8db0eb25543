/*
 * Robolectric tests of a unit's lesson page. Each test starts a StubServer and a Phone, logs in,
 * opens the first unit, then taps lesson tiles. They check locking, download into the lesson
 * folder, download failure, audio playback order and the activities opened from the portal. Tiles
 * are reached through the layout tree, with resource ids looked up by name on the top activity.
 */
package com.liulishuo.babel.spanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.liulishuo.babel.spanish.activity.ActActivity;
import com.liulishuo.babel.spanish.activity.LessonActivity;
import com.liulishuo.babel.spanish.activity.PortalActivity;
import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.cms.modelhelper.SentenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.lesson.CourseManager;
import app.lesson.StorageConfig;
import device.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    private StubServer server;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        phone = new Phone();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in as a new user and taps the first unit. */
    private void openUnit() {
        DemoUser.login(phone);
        ListView list = (ListView) phone.find("unit_list");
        // Waits for at least three rows, because the list fills only after the sync.
        phone.settleUntil(() -> list.getAdapter().getCount() >= 3);
        // Position 1 is the first unit, after the header; the row view is built from the adapter
        // rather than taken from the list's children.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        phone.settle();
        assertEquals(LessonActivity.class, phone.top().getClass());
    }

    /** Lets the phone run until the view shows up (the app's start is slow on a busy host). */
    private View until(String idName) {
        phone.settleUntil(() -> phone.find(idName) != null);
        return phone.find(idName);
    }

    /** A view of the index-th tile (the unit's two lessons share the first row). */
    private View tile(int index, String idName) {
        View item = ((ViewGroup) ((ViewGroup) phone.find("lesson_layout")).getChildAt(0)).getChildAt(index);
        // Ids are looked up by name at run time; an unknown name gives 0 from getIdentifier, and
        // then findViewById returns null.
        return item.findViewById(phone.top().getResources().getIdentifier(idName, "id", phone.top().getPackageName()));
    }

    private void tap(int index) {
        tile(index, "bg_layout").performClick();
    }

    private File lessonDir(String lessonId) {
        // Each lesson's files go in a folder named by its lesson id under the lesson folder, such
        // as u1l1.
        return new File(StorageConfig.getInstance().getLessonDir(), lessonId);
    }

    @Test
    public void tileIsLockedWhileUnitStepIsBelowItsIndex() {
        openUnit();
        assertEquals("lección 2", ((TextView) tile(1, "title_text")).getText().toString());
        assertEquals(View.GONE, tile(0, "lock_View").getVisibility());
        // A new user's unit step is 0, so tile 1 is locked and tile 0 is not.
        assertEquals(View.VISIBLE, tile(1, "lock_View").getVisibility());
        tap(1);
        phone.settle();
        assertEquals(LessonActivity.class, phone.top().getClass());
        // Tapping a locked tile opens nothing and downloads nothing, so no lesson folder appears.
        assertFalse(lessonDir("u1l2").exists());

        // Raising the unit's step to 1 unlocks tile 1; the check runs with no settle in between.
        CourseManager.getInstance().getUserCourse().getOrCreateUserUnit("u1").setStep(1);
        assertEquals(View.GONE, tile(1, "lock_View").getVisibility());
    }

    @Test
    public void tapOnNewLessonDownloadsItThenOpensPortal() {
        openUnit();
        tap(0);
        // The progress bar shows on the tap itself, before any settle, while the download runs.
        assertEquals(View.VISIBLE, tile(0, "progress_bar").getVisibility());
        // Waiting for brief_text waits out both the download and the switch to the portal.
        until("brief_text");
        assertEquals(PortalActivity.class, phone.top().getClass());
        assertEquals("学会打招呼", ((TextView) phone.find("brief_text")).getText().toString());
        // The lesson folder must hold two avatars and three audio files, compared after sorting
        // because File.list gives no fixed order.
        assertEquals(Arrays.asList("avatar_ana.png", "avatar_luis.png", "u1l1d1.mp3", "u1l1d2.mp3", "u1l1s1.mp3"),
                sorted(lessonDir("u1l1").list()));
        List<String> stored = new ArrayList<>();
        for (Sentence s : SentenceHelper.getInstance().findByLessonAndType("u1l1", ActType.Dialog)) {
            stored.add(s.getId() + " " + s.getActId());
        }
        // Both dialog sentences are stored with act id u1l1a3, in this order.
        assertEquals(Arrays.asList("u1l1d1 u1l1a3", "u1l1d2 u1l1a3"), stored);
    }

    @Test
    public void failedDownloadToastsAndHidesProgress() {
        openUnit();
        // Failing is switched on after the unit is open, so only the lesson download fails.
        server.setFailing(true);
        tap(0);
        phone.settle();
        assertEquals(LessonActivity.class, phone.top().getClass());
        assertEquals(phone.top().getString(R.string.lesson_download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tile(0, "progress_bar").getVisibility());
        // A failed download leaves no lesson folder behind.
        assertFalse(lessonDir("u1l1").exists());
    }

    @Test
    public void playPlaysDialogSentencesInOrderAndStopStops() {
        openUnit();
        tap(0);
        until("brief_text");
        // Snapshot of the live threads, so any thread the page starts later can be told apart.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        // played records each file the Phone plays; it is cleared so only this playback counts.
        phone.played.clear();
        phone.find("operate_layout").performClick();
        // The stop icon shows on the tap itself.
        assertEquals(View.VISIBLE, phone.find("stop_view").getVisibility());
        phone.settle();
        String dir = lessonDir("u1l1").getPath();
        // Both dialog clips play in sentence order as full paths in the lesson folder, and the
        // play icon returns after the last one.
        assertEquals(Arrays.asList(dir + "/u1l1d1.mp3", dir + "/u1l1d2.mp3"), phone.played);
        assertEquals(View.VISIBLE, phone.find("play_view").getVisibility());

        phone.played.clear();
        phone.find("operate_layout").performClick();
        // The second tap stops playback, so only the first clip is recorded and the play icon is
        // back.
        phone.click("operate_layout");
        assertEquals(View.VISIBLE, phone.find("play_view").getVisibility());
        assertEquals(1, phone.played.size());

        phone.back(); // the page's progress poller ends with it
        // Passes once every thread absent from the snapshot that has MIN_PRIORITY has ended; the
        // result of settleUntil is asserted.
        assertTrue(phone.settleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !threads.contains(t) && t.getPriority() == Thread.MIN_PRIORITY)));
    }

    @Test
    public void practiceAndQuizOpenActActivityAndClosePortal() {
        openUnit();
        tap(0);
        until("brief_text");
        // course_view opens the act page as practice, with quiz false.
        phone.click("course_view");
        assertAct(phone.top(), false);
        phone.back();
        // Going back lands on LessonActivity rather than the portal, which shows that opening the
        // act closed the portal.
        assertEquals(LessonActivity.class, phone.top().getClass());

        tap(0);
        // The lesson is already downloaded, so the second tap shows no progress bar and leads
        // straight to the portal.
        assertEquals(View.GONE, tile(0, "progress_bar").getVisibility());
        phone.settle();
        phone.click("quiz_view");
        assertAct(phone.top(), true);
    }

    private static void assertAct(Activity act, boolean quiz) {
        assertEquals(ActActivity.class, act.getClass());
        Intent i = act.getIntent();
        assertEquals("u1", i.getStringExtra("extrakey_unit_id"));
        assertEquals("u1l1", i.getStringExtra("extrakey_lesson_id"));
        // The default of -1 is never a valid index, so a missing extra fails the check.
        assertEquals(0, i.getIntExtra("extrakey_lesson_index", -1));
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(quiz, i.getBooleanExtra("extrakey_quiz", !quiz));
    }

    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        // sort(null) uses the natural String order.
        list.sort(null);
        return list;
    }
}
