/*
 * Robolectric tests walk a lesson's practice and quiz flow against a StubServer. They open unit
 * u1's lesson, record through the Phone's simulated microphone and play examples through
 * AudioButton.AudioPlayer over ShadowMediaPlayer. They check the progress that
 * UserProgressManager, UserLessonManager, CourseManager and UserCourseRepository keep. The helpers
 * chain openFirstLesson to login and then openLesson. record waits for the enabled record button,
 * holds it, then settles the phone until a text appears a given number of times. waitFor fails
 * with a dump of the screen. One test checks the MP3 encoder directly on synthetic PCM.
 */
package com.liulishuo.babel.spanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.liulishuo.babel.spanish.activity.LessonActivity;
import com.liulishuo.babel.spanish.activity.ResultActivity;
import com.liulishuo.babel.spanish.widget.AudioButton;
import com.liulishuo.block.cms.model.Act;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserActDialog;
import com.liulishuo.block.cms.model.UserSentence;
import com.velrono.garage.android.lame.Encoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import app.SentenceRecorder;
import app.UserLessonManager;
import app.UserProgressManager;
import app.lesson.CourseManager;
import app.lesson.UserCourseRepository;
import device.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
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

    @Test
    public void speakingActRetriesSilenceThreeTimesThenARedoSpokenAloudPasses() {
        openFirstLesson("course_view");
        phone.click("teachingDone_btn");
        // The microphone is set through a static call, so the choice holds for every later
        // recording until it is set again.
        Phone.setMicrophone(Phone.SILENCE);
        // The screen keeps earlier messages, so attempt n waits for the n-th occurrence of the
        // retry message rather than for any occurrence.
        for (int attempt = 1; attempt <= 3; attempt++) {
            record(500, "message_text: hola", attempt);
        }
        assertFalse(phone.screen().contains("score_text")); // a low score shows no number
        assertEquals(View.VISIBLE, phone.find("speakingDone_layout").getVisibility());
        assertEquals(View.GONE, phone.find("record_btn").getVisibility());

        Phone.setMicrophone(Phone.VOICE);
        // After the three silent attempts, only the redo button brings the record button back, now
        // with a voice input that scores 100.
        phone.click("doAgain_btn");
        record(800, "score_text: 100", 1);
        assertEquals(View.VISIBLE, phone.find("speakingDone_layout").getVisibility());
    }

    @Test
    public void tappingThePlayingExampleStopsItAndOpensRecordingAndClosingThePageStopsIt() {
        openFirstLesson("course_view");
        // Every media source reports 60000 ms, so the example started by teachingDone_btn is still
        // playing when the assertions run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        phone.click("teachingDone_btn");
        assertTrue(AudioButton.AudioPlayer.getInstance().isPlaying());
        // The record button stays disabled while the example plays; stopping the example through
        // play_btn is what enables it.
        assertFalse(phone.find("record_btn").isEnabled());
        phone.click("play_btn");
        assertFalse(AudioButton.AudioPlayer.getInstance().isPlaying());
        assertTrue(phone.find("record_btn").isEnabled());

        phone.click("play_btn");
        assertTrue(AudioButton.AudioPlayer.getInstance().isPlaying());
        // Leaving the page has to stop playback that is still running.
        phone.back();
        assertFalse(AudioButton.AudioPlayer.getInstance().isPlaying());
    }

    @Test
    public void aStalePrepareThatFailsStillPlaysTheButtonTappedAfterIt() {
        openFirstLesson("course_view");
        phone.click("teachingDone_btn");
        record(800, "score_text: 100", 1);
        List<View> buttons = new ArrayList<>();
        ListView list = (ListView) phone.find("act_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.play_btn);
            if (button != null && button.isShown()) buttons.add(button);
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Cleared so that phone.played counts only the sources the two taps below play.
        phone.played.clear();
        buttons.get(0).performClick(); // the example starts preparing
        buttons.get(1).performClick(); // the recording waits for it
        // Fires an error on the most recently created player while the second tap is waiting; the
        // second play must still go ahead.
        players.get(players.size() - 1).invokeErrorListener(1, 0);
        phone.settle();
        assertEquals(2, phone.played.size());
        // The second source played must be this lesson's recording file, whose path holds
        // "/rec_u1l1s1_"; the message shows the actual path on failure.
        assertTrue(phone.played.get(1), phone.played.get(1).contains("/rec_u1l1s1_"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void lessonWithoutDialogClosesAndEachDialogIsScoredOnItsOwnSentences() {
        DemoUser.login(phone);
        // The act list is the live one held by CourseManager, so clearing and refilling it changes
        // the lesson the app opens next.
        List<Act> acts = CourseManager.getInstance().getCourse().getUnit("u1").getLesson("u1l1").getActList();
        // In lesson u1l1, index 0 is the teaching act and index 2 is the dialog act.
        Act teaching = acts.get(0), dialog = acts.get(2);
        acts.clear();
        acts.add(teaching);
        openLesson("course_view");
        phone.click("teachingDone_btn");
        // With only the teaching act left, finishing it closes the act page and returns to
        // LessonActivity.
        assertEquals(LessonActivity.class, phone.top().getClass());

        acts.clear();
        // The lesson now holds u1l2's dialog followed by u1l1's dialog; four sentences are read in
        // total.
        acts.add(CourseManager.getInstance().getCourse().getUnit("u1").getLesson("u1l2").getActList().get(2));
        acts.add(dialog);
        phone.click("bg_layout");
        waitFor(() -> phone.find("course_view") != null);
        phone.click("course_view");
        record(800, "请读 Me llamo Ana.", 1);
        record(800, "请读 Mucho gusto.", 1);
        record(800, "请读 ¡Hola! ¿Qué tal?", 1);
        record(800, "请读 Muy bien", 1);
        record(800, "[ResultActivity]", 1);
        List<UserSentence> sentences = (List<UserSentence>) phone.top().getIntent().getSerializableExtra("extrakey_us");
        // ResultActivity receives only the last dialog's two sentences, not all four read in the
        // lesson.
        assertEquals(2, sentences.size());
        assertEquals("很好，谢谢。", sentences.get(1).getTranslatedText());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void quizStartsAtTheDialogWhosePassingAverageIsSavedAndUnlocksTheNextLesson() throws Exception {
        openFirstLesson("quiz_view");
        // The quiz skips the teaching act and opens directly on the dialog's first sentence.
        assertTrue(phone.screen().contains("闯关开始啦！请读 ¡Hola! ¿Qué tal?"));
        record(800, "请读 Muy bien", 1);
        record(800, "[ResultActivity]", 1);

        Intent intent = phone.top().getIntent();
        UserActDialog result = (UserActDialog) intent.getSerializableExtra("extrakey_uad");
        List<UserSentence> sentences = (List<UserSentence>) intent.getSerializableExtra("extrakey_us");
        assertEquals(2, sentences.size());
        // The act score is the integer mean of the two sentence scores; for example, 90 and 75
        // give 82.
        assertEquals((sentences.get(0).getScore() + sentences.get(1).getScore()) / 2, result.getScore());
        assertTrue(result.getScore() >= 60);
        // 0xFF is the first byte of an MP3 frame sync, so the saved recording was written as MP3
        // rather than raw PCM.
        assertEquals((byte) 0xFF, Files.readAllBytes(Paths.get(sentences.get(1).getUserAudioFile()))[0]);

        Unit unit = CourseManager.getInstance().getCourse().getUnit("u1");
        assertEquals(result.getScore(), UserLessonManager.getInstance().getUserLesson(unit, "u1l1").getScore());
        // A passed first lesson raises the unit's step to 1.
        assertEquals(1, UserCourseRepository.getInstance().getUserCourse("es1").getOrCreateUserUnit("u1").getStep());
        phone.back();
        // No lock icon is left on the lesson list, so the next lesson is open.
        assertFalse(phone.screen().contains("lock_View"));
    }

    @Test
    public void onlyAPassAdvancesAndPassingTheUnitsLastLessonOpensTheNextUnit() {
        DemoUser.login(phone);
        Unit unit = CourseManager.getInstance().getCourse().getUnit("u1");
        // 59 is below the pass mark, so the step stays 0 while the score is still stored.
        save(unit, 59);
        assertEquals(0, CourseManager.getInstance().getUserCourse().getOrCreateUserUnit("u1").getStep());
        assertEquals(59, UserLessonManager.getInstance().getUserLesson(unit, "u1l2").getScore());

        // 80 passes u1l2, the unit's last lesson, which sets the step to 2 and counts one finished
        // unit.
        save(unit, 80);
        // A later, lower passing score of 70 leaves the stored 80 in place, as the assertion on
        // getScore below shows.
        save(unit, 70);
        assertEquals(2, CourseManager.getInstance().getUserCourse().getOrCreateUserUnit("u1").getStep());
        assertEquals(1, UserCourseRepository.getInstance().getUserCourse("es1").getFinishedUnitsCount());
        assertEquals(80, UserLessonManager.getInstance().getUserLesson(unit, "u1l2").getScore());
        phone.settle();
        assertFalse(phone.screen().contains("lock_View"));
    }

    @Test
    public void encoderTurnsPcmIntoMp3Frames() throws Exception {
        Class.forName(SentenceRecorder.class.getName()); // loads the LAME glue
        // The arguments are 16 kHz mono input, 16 kHz output and 32 kbit/s, the figures the
        // frame-size comment below uses.
        Encoder encoder = new Encoder.EncoderBuilder(16000, 1, 16000, 32).build();
        short[] pcm = new short[16000];
        for (int i = 0; i < pcm.length; i++) {
            // One second of a 200 Hz sine at amplitude 8000, so every frame has signal to encode.
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 200 * i / 16000.0));
        }
        byte[] mp3 = new byte[30000];
        int encoded = encoder.encodePcm(pcm, pcm, pcm.length, mp3);
        int flushed = encoder.flushTo(new byte[7200]);
        // The first two bytes must carry the 11-bit MP3 frame sync: 0xFF, then the top three bits
        // of the next byte set.
        assertTrue(encoded > 0 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
        // 576 samples a frame at 16 kHz, each frame 144 bytes at 32 kbit/s
        assertTrue(encoder.frameCount() >= 16000 / 576);
        // Every frame has the same 144-byte size, so the bytes from encoding plus flushing equal
        // frameCount times 144, with nothing else written.
        assertEquals(encoder.frameCount() * 144, encoded + flushed);
        encoder.close();
    }

    /**
     * Saves a result for u1l2 directly through UserProgressManager, with no audio and no
     * sentences, bypassing the screens.
     */
    private void save(Unit unit, int score) {
        UserActDialog result = new UserActDialog();
        result.setScore(score);
        UserProgressManager.getInstance().saveActResult(result, null, new ArrayList<UserSentence>(),
                CourseManager.getInstance().getUserCourse(),
                UserLessonManager.getInstance().getUserLesson(unit, "u1l2"), false);
    }

    /** Logs in, opens unit 1's first lesson and starts practice or quiz from its intro page. */
    private void openFirstLesson(String start) {
        DemoUser.login(phone);
        openLesson(start);
    }

    private void openLesson(String start) {
        ListView units = (ListView) phone.find("unit_list");
        units.performItemClick(units.getChildAt(1), 1, 0); // row 0 is the header
        phone.settle();
        phone.click("bg_layout");
        // The lesson's intro page opens asynchronously, so the start view is waited for before it
        // is clicked.
        waitFor(() -> phone.find(start) != null);
        phone.click(start);
    }

    /** Holds the record button once enabled, then waits until the screen shows text `times` times. */
    private void record(long millis, String text, int times) {
        waitFor(() -> phone.find("record_btn").isEnabled() && phone.find("record_btn").isShown());
        phone.hold("record_btn", millis);
        // With limit -1, split keeps trailing empty pieces, so the piece count is the number of
        // occurrences plus one; two occurrences give three pieces, which passes for times 2.
        waitFor(() -> phone.screen().split(Pattern.quote(text), -1).length > times);
    }

    private void waitFor(BooleanSupplier condition) {
        // settleUntil reports whether the condition came true, and the screen dump becomes the
        // failure message.
        assertTrue(phone.screen(), phone.settleUntil(condition));
    }
}
