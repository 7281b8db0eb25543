/*
 * Robolectric tests check ResultActivity using results built by hand rather than by recording.
 * result() takes the sentences of unit u1's dialog act and attaches a 16-byte file and a fixed
 * word-score breakdown to each. It averages the scores and starts ResultActivity over
 * MainActivity. A media info provider records every source played into played, and recordings
 * lists the dummy files in order, so playback order can be compared. drawn() renders a view onto a
 * shadow canvas to read the arcs and text it drew, and events() reads the Tracker log tag.
 */
package com.liulishuo.babel.spanish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.babel.spanish.activity.*;
import com.liulishuo.block.cms.model.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import app.*;
import app.lesson.*;
import device.Phone;
import lesson.AppConfig;
import rx.subscriptions.CompositeSubscription;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    private StubServer server;
    private Phone phone;
    private final List<DataSource> played = new ArrayList<>();
    private final List<DataSource> recordings = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        phone = new Phone();
        DemoUser.login(phone);
        // ArrayList.add always returns true, so every source is recorded and reported as 600 ms
        // long.
        ShadowMediaPlayer.setMediaInfoProvider(s -> played.add(s) ? new ShadowMediaPlayer.MediaInfo(600, 0) : null);
    }

    @After
    public void tearDown() { server.stop(); }

    /** ActActivity's call after the dialog act of u1's lesson index, recordings on disk. */
    private void result(int index, int... scores) throws Exception {
        Lesson lesson = CourseManager.getInstance().getCourse().getUnit("u1").getLessons().get(index);
        // Act index 2 is the lesson's dialog act; only as many sentences as there are scores are
        // used.
        List<Sentence> sentences = ((ActDialog) lesson.getActList().get(2).getItem()).getSentenceList();
        ArrayList<UserSentence> list = new ArrayList<>();
        int sum = 0;
        for (int i = 0; i < scores.length; i++) {
            File rec = new File(StorageConfig.getInstance().getLessonDir(), "rec" + i + ".mp3");
            rec.getParentFile().mkdirs();
            Files.write(rec.toPath(), new byte[16]);
            recordings.add(DataSource.toDataSource(rec.getPath()));
            UserSentence us = new UserSentence();
            us.setSentence(sentences.get(i));
            us.setUserAudioFile(rec.getPath());
            us.setScore(scores[i]);
            // Each sentence gets the same breakdown, "Muy" at 90 and "mal" at 30, which the
            // colour-span assertions expect to be good and bad.
            us.setDetailedScore(new JSONObject("{words:[{word:Muy,scores:{overall:90}},{word:mal,scores:{overall:30}}]}"));
            list.add(us);
            sum += scores[i];
        }
        UserActDialog uad = new UserActDialog();
        // Integer mean: scores 90 and 50 give 70, and 50 and 30 give 40.
        uad.setScore(sum / scores.length);
        // The cast needs MainActivity on top, which setUp's login leaves there.
        ResultActivity.start((MainActivity) phone.top(), "u1", lesson.getId(), uad, list, index);
        phone.settle();
    }

    private ShadowCanvas drawn(String id) {
        Canvas canvas = new Canvas();
        phone.find(id).draw(canvas);
        return shadowOf(canvas);
    }

    /**
     * The first arc drawn on the score ring, whose sweep is score × 3.6 degrees.
     */
    private ShadowCanvas.ArcPaintHistoryEvent ring() { return drawn("score_roundBar").getDrawnArc(0); }

    private String events() { return ShadowLog.getLogsForTag("Tracker").toString(); }

    private DataSource sound(String name) {
        return DataSource.toDataSource(AppConfig.getInstance().getDataPath() + "/" + name);
    }

    @Test
    public void passDrawsGreenScoreAndReportsAndLogsPassQuiz() throws Exception {
        result(0, 90, 50);
        // 70 × 3.6 = 252 degrees, drawn in green because 70 passes.
        assertEquals(252f, ring().sweepAngle, 0.1f);
        assertEquals(0xff3ec702, ring().paint.getColor());
        assertEquals("70", drawn("score_wheelnum").getDrawnTextEvent(0).text);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("score_text: 90") && screen.contains("你好！怎么样？") && screen.contains("很好，谢谢。"));
        Spanned words = (Spanned) ((TextView) phone.find("origin_text")).getText();
        ForegroundColorSpan[] spans = words.getSpans(0, words.length(), ForegroundColorSpan.class);
        ColorTheme theme = SettingsManager.getInstance().getColorTheme();
        assertEquals(Color.parseColor(theme.getGoodColor()), spans[0].getForegroundColor());
        assertEquals(Color.parseColor(theme.getBadColor()), spans[1].getForegroundColor());
        assertEquals(View.VISIBLE, phone.find("btn_next").getVisibility());
        // The first sound played is the pass sound from the app's data path.
        assertEquals(sound("dialogue_good.mp3"), played.get(0));
        assertTrue(events().contains("pass_quiz {score=70}"));
        assertFalse(events().contains("pass_unit"));
    }

    @Test
    public void failDrawsRedAndOffersNoNext() throws Exception {
        result(0, 50, 30);
        // 40 × 3.6 = 144 degrees, drawn in red because 40 fails.
        assertEquals(144f, ring().sweepAngle, 0.1f);
        assertEquals(0xfff61111, ring().paint.getColor());
        assertNotEquals(View.VISIBLE, phone.find("btn_next").getVisibility());
        assertEquals(sound("dialogue_bad.mp3"), played.get(0));
        assertFalse(events().contains("pass_quiz"));
    }

    @Test
    public void nextDownloadsMissingLessonThenOpensIt() throws Exception {
        result(0, 80, 80);
        // The next lesson is not on disk yet, so a failing server makes the download fail and the
        // result page stays open.
        server.setFailing(true);
        phone.click("btn_next");
        assertEquals(ResultActivity.class, phone.top().getClass());
        assertEquals("课程下载失败", ShadowToast.getTextOfLatestToast());
        server.setFailing(false);
        phone.click("btn_next");
        assertEquals(PortalActivity.class, phone.top().getClass());
        assertTrue(phone.screen().contains("Lección 2"));
        // A successful download leaves the lesson's directory under the lesson storage folder.
        assertTrue(new File(StorageConfig.getInstance().getLessonDir(), "u1l2").isDirectory());
    }

    @Test
    public void nextOpensDownloadedLessonAtOnce() throws Exception {
        Lesson next = CourseManager.getInstance().getCourse().getUnit("u1").getLessons().get(1);
        // Downloads u1l2 ahead of time with a listener that ignores every callback.
        DownloadManager.getInstance().download(next, new CompositeSubscription(), new DownloadManager.DownloadListener() {
            public void onProgress(Lesson l, int p) { }
            public void onFailure(Lesson l) { }
            public void onSuccess(Lesson l) { }
        });
        phone.settle();
        result(0, 80, 80);
        // The server failing does not matter here, because the next lesson is already on disk.
        server.setFailing(true);
        phone.click("btn_next");
        assertEquals(PortalActivity.class, phone.top().getClass());
        assertTrue(phone.screen().contains("Lección 2"));
    }

    @Test
    public void unitsLastLessonLogsPassUnitAndNextCloses() throws Exception {
        // Index 1 is u1's last lesson, so a pass is logged as a passed unit and next returns to
        // the main screen.
        result(1, 80, 80);
        assertTrue(events().contains("pass_unit {score=80}"));
        phone.click("btn_next");
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void playPlaysRecordingsInOrderAndTapAgainStops() throws Exception {
        result(0, 80, 70);
        // Dropping the result sound so only the recordings are compared.
        played.clear();
        phone.click("play_view");
        assertEquals(recordings, played);
        played.clear();
        phone.find("play_view").performClick();
        // The second tap stops playback before the second recording starts, so only the first one
        // is played.
        phone.find("play_view").performClick();
        phone.settle();
        assertEquals(recordings.subList(0, 1), played);
    }
}
