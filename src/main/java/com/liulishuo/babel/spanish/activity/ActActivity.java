/*
 * Runs a lesson practice screen that shows a lesson's acts one after another as messages in a
 * list. Teaching acts wait for a button. Sentence speaking acts play a model audio, then record
 * the learner up to three times. Dialog acts record each sentence in turn. mIndex points at the
 * current act, and showNext advances it; most steps are posted through mHandler with a one-second
 * delay. When a dialog finishes, its sentences become a UserActDialog scored by their average,
 * which finishLesson saves and passes to ResultActivity. In quiz mode the start index is set so
 * that the first act shown is the lesson's last dialog.
 */
package com.liulishuo.babel.spanish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.liulishuo.babel.spanish.R;
import com.liulishuo.babel.spanish.models.actview.PopType;
import com.liulishuo.babel.spanish.widget.AudioButton;
import com.liulishuo.babel.spanish.widget.HeadView;
import com.liulishuo.block.cms.model.Act;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.ActSentenceSpeaking;
import com.liulishuo.block.cms.model.ActTeaching;
import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserActDialog;
import com.liulishuo.block.cms.model.UserSentence;
import com.liulishuo.block.cms.modelhelper.SentenceHelper;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;
import com.liulishuo.block.llsframe.util.DateTimeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.lesson.ActAdapter;
import app.lesson.ActController;
import app.lesson.ActPlayer;
import app.lesson.ActDialogHandler;
import app.AudioRecorder;
import app.lesson.CourseManager;
import app.lesson.PopMessage;
import app.lesson.PopTarget;
import app.RandomHelper;
import app.lesson.RecordItem;
import lesson.AppConfig;
import app.SentenceRecorder;
import app.lesson.UserManager;
import app.lesson.StorageConfig;
import app.UserLessonManager;
import app.UserProgressManager;
import app.lesson.UserSession;

/**
 * 课时练习页：按顺序显示课时中的活动；测验模式下直接从最后一个对话活动开始
 */
public class ActActivity extends BaseFragmentActivity {
    private ListView mActList;
    private ActAdapter mAdapter;
    /**
     * Acts of the lesson in display order; mIndex indexes into this list.
     */
    private List<Act> mActs;

    /**
     * Results for the current dialog's sentences, kept in sentence order; set back to null when a
     * dialog starts at its first sentence.
     */
    private ArrayList<UserSentence> mUserSentences;
    private final int mDelayMs = 1000; // 延迟毫秒
    /**
     * Set to null in onDestroy, after which postDelayedTask drops every task, so callbacks
     * arriving later schedule nothing.
     */
    private Handler mHandler = new Handler();
    private List<String> mNicknameTips;

    private Unit mUnit;
    private Lesson mLesson;

    private SentenceRecorder mCurrentRecorder;
    /**
     * Created only when a dialog act has gone through all its sentences; finishLesson uses it to
     * decide whether there is a result to save.
     */
    private UserActDialog mUserActDialog;
    /**
     * Starts at -1 so that the first showNext increments it to act 0.
     */
    private int mIndex = -1;
    private boolean mQuizMode = false;
    /**
     * Zero-based; the header shows it plus one.
     */
    private int mLessonIndex;

    private View mTeachingDoneButton;
    private View mSpeakingDoneLayout;
    private Button mRecordButton;
    /**
     * Plays the pass and fail sound effects and is shared with the adapter.
     */
    protected ActController mPlayer = new ActPlayer();
    private String mGoodAudioPath = AppConfig.getInstance().getDataPath()
            + File.separatorChar + "speaking_good.mp3";
    private String mBadAudioPath = AppConfig.getInstance().getDataPath()
            + File.separatorChar + "speaking_bad.mp3";

    /**
     * True until the first speaking act is shown, which alone gets the "first sentence" prompt.
     */
    private boolean mFirstSentence = true;
    /**
     * Number of recordings made for the current speaking act; it also picks the prompt when that
     * act is shown again.
     */
    private int mAttemptCount = 0;
    /**
     * Position of the next sentence inside the current dialog act.
     */
    private int mSentenceIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act);

        // The unit and lesson are looked up by the ids that launch puts into the intent.
        mUnit =
                CourseManager.getInstance().getCourse()
                        .getUnit(getIntent().getStringExtra("extrakey_unit_id"));
        mLesson =
                mUnit.getLesson(getIntent().getStringExtra("extrakey_lesson_id"));

        mQuizMode = getIntent().getBooleanExtra("extrakey_quiz", false);
        mLessonIndex = getIntent().getIntExtra("extrakey_lesson_index", 0);

        trackPage("learning", "learning_practice", mUnit.getCourseId(), mUnit.getId(), mLesson.getId());

        mActs = mLesson.getActList();
        mActList = (ListView) findViewById(R.id.act_list);
        mAdapter = new ActAdapter(this, mPlayer);
        mActList.setAdapter(mAdapter);

        initViews();

        HeadView headView = (HeadView) findViewById(R.id.head_view);
        headView.setSubTitle(String.format("Unidad %s",
                mUnit.getTitle()));
        headView.setTitle(String.format("Lección %d",
                mLessonIndex + 1));

        headView.setOnListener(new HeadView.OperateListener() {
            @Override
            public void onOperate(View view) {
                activity.finish();
            }
        });

        // Example: for acts [Teaching, Speaking, Dialog, Speaking], the last dialog is at 2,
        // mIndex becomes 1, and showNext then shows act 2. Without any dialog act, mIndex stays -1
        // and the lesson starts at its first act.
        if (mQuizMode) { // 测验模式
            for (int i = mActs.size() - 1; i >= 0; i--) {
                if (mActs.get(i).getActType() == ActType.Dialog) {
                    mIndex = i - 1; // 直接跳到最后一个对话活动
                    break;
                }
            }
        }

        // The first act appears at once; later advances go through goNext with a delay.
        showNext(false); // 显示目标活动
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
        stopRecording();
        if (mHandler != null) {
            // Runnables posted with postDelayed carry what 0, so this also removes pending posted
            // tasks.
            mHandler.removeMessages(0, null);
            mHandler = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and any active recording when the screen leaves the foreground.
        mPlayer.stop();
        stopRecording();
    }

    private void initViews() {
        mRecordButton = (Button) findViewById(R.id.record_btn);
        // Stays disabled until startRecording arms it for a speaking or dialog act.
        disableRecordButton(); // 初始状态：不可录音

        mSpeakingDoneLayout = findViewById(R.id.speakingDone_layout);
        mSpeakingDoneLayout.setVisibility(View.GONE);

        findViewById(R.id.doAgain_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Steps back one so goNext's increment shows the same act again.
                        // mAttemptCount is kept, so the repeated speaking act gets the "try again"
                        // prompt; speakSentence then starts the count again.
                        mIndex--;
                        goNext();
                        trackEvent("click_redo");
                    }
                });
        findViewById(R.id.doNext_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the count makes the next speaking act open with the "next
                        // sentence" prompt instead of "try again".
                        mAttemptCount = 0;
                        goNext();
                        trackEvent("click_next");
                    }
                });

        mTeachingDoneButton = findViewById(R.id.teachingDone_btn);
        mTeachingDoneButton.setVisibility(View.GONE);
        mTeachingDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
                trackEvent("click_understood");
            }
        });
    }

    private void goNext() {
        showNext(true);
    }

    private void showNext(boolean postDelayed) {
        // Both done controls are hidden before every advance, so an old act's buttons cannot be
        // pressed twice.
        mTeachingDoneButton.setVisibility(View.GONE);
        mSpeakingDoneLayout.setVisibility(View.GONE);

        ++mIndex;
        // Going past the last act ends the lesson; this also happens for a lesson with no acts.
        if (mIndex >= mActs.size()) { // 已到结尾
            finishLesson();
            return;
        }

        final Act act = mActs.get(mIndex);
        // User-triggered advances pass true, so the next act appears one second later; the act is
        // fetched first so the delayed task shows the act chosen now.
        if (postDelayed) {
            postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    showAct(act);
                }
            });
        } else {
            showAct(act);
        }
    }

    private void showAct(Act act) {
        switch (act.getActType()) {
            case SentenceSpeaking:
                mRecordButton.setVisibility(View.VISIBLE);
                mSpeakingDoneLayout.setVisibility(View.GONE); // 本句说完，初始需要隐藏
                mTeachingDoneButton.setVisibility(View.GONE);
                speakSentence((ActSentenceSpeaking) act.getItem());
                break;
            case Dialog:
                mRecordButton.setVisibility(View.VISIBLE);
                mSpeakingDoneLayout.setVisibility(View.GONE); // 本句说完，初始需要隐藏
                mTeachingDoneButton.setVisibility(View.GONE);
                showDialogSentence((ActDialog) act.getItem());
                break;
            case Teaching:
                mRecordButton.setVisibility(View.GONE);
                mSpeakingDoneLayout.setVisibility(View.GONE);
                mTeachingDoneButton.setVisibility(View.VISIBLE); // 老师讲完
                showTeaching((ActTeaching) act.getItem());
                break;
        }
    }

    private void speakSentence(final ActSentenceSpeaking speaking) {
        String content;
        // The opening prompt is followed by the sentence's translated text in orange.
        if (mFirstSentence) {
            content =
                    colorText(R.color.fc_fff,
                            "来看第一句,")
                            + wrapFontColor("#ff7400", speaking.getSentence()
                            .getTranslatedText());
            mFirstSentence = false;
        } else {
            // An attempt so far means the same sentence is being repeated.
            if (mAttemptCount > 0) { // 有多次尝试
                content = colorText(R.color.fc_fff,
                        "我们再来一遍,");
            }
            else {
                content = colorText(R.color.fc_fff,
                        "我们再看下一句,");
            }
            content += wrapFontColor("#ff7400", speaking.getSentence().getTranslatedText());
        }
        mAttemptCount = 0; // each showing gets its own three attempts
        mAdapter.add(new PopMessage(PopType.POP_MESSAGE, content));

        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                Sentence sentence = speaking.getSentence();
                String avatarFile =
                        "file://" + StorageConfig.getInstance().getLessonDir()
                                + File.separatorChar + sentence.getLessonId()
                                + File.separatorChar
                                + sentence.getAvatarFilename();
                final PopMessage audioMsg =
                        new PopMessage(PopType.POP_AUDIO, sentence.getAudioFile(), avatarFile,
                                true);
                audioMsg.setTarget(new PopTarget() {
                    @Override
                    public void onPlaybackStart(int position) {
                        disableRecordButton(); // 播放中不可录音
                    }

                    @Override
                    public void onPlaybackComplete(int position) {
                        audioMsg.setTarget(null); // 只回调一次
                        // Recording is armed only after the model audio has finished playing.
                        recordSentence(speaking);
                    }
                });
                mAdapter.add(audioMsg);
            }
        });
    }

    /**
     * The record message carries the sentence and the user's avatar; startRecording adds it to the
     * list only when the button is pressed.
     */
    private void recordSentence(final ActSentenceSpeaking speaking) {
        final PopMessage recordMsg =
                new PopMessage(PopType.POP_RECORD, new RecordItem(speaking
                        .getSentence()), UserManager.getInstance().getUser().getAvatar());
        startRecording(recordMsg, new RecordCallback() {
            @Override
            public void onRecordFinished(SentenceRecorder recorder) {
                disableRecordButton(); // 完成尝试

                // 更新录音显示和按钮状态
                int score = recorder.getScore();
                String detailedScore =
                        SentenceHelper.toDetailedScoreString(recorder.getDetailedScore());

                RecordItem item = (RecordItem) recordMsg.getItem();
                item.setScore(score);
                item.setShowScore(true);
                item.setFinished(true);
                item.setDetailedScore(detailedScore);

                mAdapter.notifyDataSetChanged();

                // Example: scores below PASS_SCORE on attempts 1 and 2 post an encouragement and a
                // new recording. The third attempt always shows the done controls, whatever its
                // score, and a passing score shows them at once.
                ++mAttemptCount;
                if (score < UserProgressManager.PASS_SCORE && mAttemptCount < 3) { // 如果不够好（仅提示限次）
                    postDelayedTask(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.add(new PopMessage(PopType.POP_MESSAGE,
                                    randomEncouragement()));
                            recordSentence(speaking);
                        }
                    });
                } else { // 确保显示“说完了，使用其他按钮继续”
                    mSpeakingDoneLayout.setVisibility(View.VISIBLE);
                    mRecordButton.setVisibility(View.GONE);
                }

                // The sound is chosen by this attempt's score alone, independent of the attempt
                // count.
                if (UserSession.getInstance().isSoundEffectEnabled()) {
                    mPlayer.stop();
                    if (score >= UserProgressManager.PASS_SCORE) {
                        mPlayer.play(mGoodAudioPath, false);
                    } else {
                        mPlayer.play(mBadAudioPath, false);
                    }
                }
            }
        });
    }

    private void showTeaching(ActTeaching teaching) {
        mAdapter.add(new PopMessage(PopType.POP_MESSAGE,
                teaching.getText()));
    }

    private void showDialogSentence(final ActDialog dialog) {
        // Reached after the last sentence has been recorded, through the delayed call that
        // increments mSentenceIndex.
        if (mSentenceIndex >= dialog.getSentenceList().size()) { // 已到结尾
            mUserActDialog = new UserActDialog();
            mUserActDialog.setUnitId(mUnit.getId());
            mUserActDialog.setCourseId(mUnit.getCourseId());
            mUserActDialog.setLessonId(mLesson.getId());
            // The activity id is taken from the dialog's first sentence.
            mUserActDialog.setActivityId(dialog.getSentenceList().get(0)
                    .getActId());
            mUserActDialog.setAudioUrl("");
            mUserActDialog.setPlayedAt(DateTimeHelper.now());

            int sum = 0;
            for (UserSentence sentence : mUserSentences) { // 计算平均分
                sum += sentence.getScore();
            }
            // Integer average: scores 80, 60 and 91 give 231 / 3 = 77. Math.max keeps the divisor
            // at least 1.
            mUserActDialog.setScore(sum / Math.max(1, mUserSentences.size()));

            mSentenceIndex = 0; // a later dialog starts from its first sentence
            goNext();
            return;
        }

        Sentence sentence = dialog.getSentenceList().get(mSentenceIndex);
        String content;
        // A new dialog clears earlier messages; the prompt differs between quiz mode and practice.
        if (mSentenceIndex == 0) { // 清空之前内容
            mAdapter.clear();
            mUserSentences = null; // the result holds this dialog's sentences only
            content =
                    mQuizMode ? colorText(R.color.fc_fff,
                            "闯关开始啦！请读 ")
                            : colorText(R.color.fc_fff,
                            "练习结束，开始闯关吧！请读 ");
        } else {
            content = colorText(R.color.fc_fff, "请读 ");
        }
        content += wrapFontColor("#ff7400", sentence.getText());

        mAdapter.add(new PopMessage(PopType.POP_MESSAGE, content));
        final PopMessage recordMsg =
                new PopMessage(PopType.POP_RECORD, new RecordItem(sentence),
                        UserManager.getInstance().getUser().getAvatar());
        startRecording(recordMsg, new RecordCallback() {
            @Override
            public void onRecordFinished(SentenceRecorder recorder) {
                disableRecordButton(); // 完成尝试

                RecordItem item = (RecordItem) recordMsg.getItem();
                item.setFinished(true);
                mAdapter.notifyDataSetChanged();

                if (mUserSentences == null) {
                    mUserSentences = new ArrayList<UserSentence>();
                }

                UserSentence userSentence;
                // The update path covers a second finished recording for the same sentence before
                // the delayed advance runs; otherwise sentences arrive in order, the size equals
                // mSentenceIndex, and add appends.
                if (mUserSentences.size() > mSentenceIndex) { // 已有，仅更新
                    userSentence = mUserSentences.get(mSentenceIndex);
                } else {
                    userSentence = new UserSentence();
                    mUserSentences.add(mSentenceIndex, userSentence);
                }

                userSentence.setActId(sentence.getActId());
                userSentence.setUserAudioFile(recorder.getFilePath());
                userSentence.setDetailedScore(recorder.getDetailedScore());
                userSentence.setDuration(recorder.getDuration());
                userSentence.setLessonId(sentence.getLessonId());
                userSentence.setScore(recorder.getScore());
                userSentence.setWordScores(recorder.getWordScores());
                userSentence.setSentence(sentence);

                // Each dialog sentence is recorded once, with no pass threshold, before moving on
                // to the next.
                postDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        ++mSentenceIndex;
                        showDialogSentence(dialog);
                    }
                });
            }
        });
    }

    private void finishLesson() {
        if (mUserActDialog == null) { // a lesson without a dialog act has no result
            finish();
            return;
        }
        // The result is saved before ResultActivity starts, and this screen closes after handing
        // it over.
        UserProgressManager.getInstance().saveActResult(mUserActDialog,
                ActDialogHandler.getInstance().getByActivityId(mUserActDialog.getActivityId()),
                mUserSentences, CourseManager.getInstance().getUserCourse(),
                UserLessonManager.getInstance().getUserLesson(mUnit,
                        mLesson.getId()), false);

        ResultActivity.start(activity, mUnit.getId(), mLesson.getId(),
                mUserActDialog, mUserSentences,mLessonIndex);
        finish();
    }


    public void postDelayedTask(final Runnable task) {
        postDelayedTask(task, mDelayMs);
    }


    /**
     * Tasks are dropped without notice once onDestroy has cleared the handler.
     */
    public void postDelayedTask(final Runnable task, long delayMs) {
        if (mHandler != null) {
            mHandler.postDelayed(task, delayMs);
        }
    }


    private void disableRecordButton() {
        // Dimmed and disabled during playback, after an attempt, and before recording is armed.
        mRecordButton.setAlpha(0.3f);
        mRecordButton.setEnabled(false);
    }

    private void enableRecordButton() {
        mRecordButton.setAlpha(1f);
        mRecordButton.setEnabled(true);
    }


    /**
     * Enables the button and replaces its touch listener, so only the latest message and callback
     * are armed.
     */
    private void startRecording(final PopMessage message,
                                final RecordCallback callback) {
        enableRecordButton();

        mRecordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Dims slightly as press feedback while the button is held.
                        mRecordButton.setAlpha(0.5f);

                        final RecordItem item = (RecordItem) message.getItem();
                        // Returns without recording if the message carries no RecordItem.
                        if (item == null) {
                            return false;
                        }

                        if (mHandler != null) {
                            mPlayer.stop(); // 暂停示范录音播放
                            AudioButton.AudioPlayer.getInstance().requestStop(); // 暂停当前播放

                            // 稍作延迟后开始录音
                            postDelayedTask(new Runnable() {
                                @Override
                                public void run() {
                                    // The record message enters the list on each press, and only
                                    // after the 20 ms delay.
                                    mAdapter.add(message);
                                    final SentenceRecorder recorder =
                                            new SentenceRecorder(item.getSentence(),
                                                    item.getRecordPath());
                                    recorder.setRecordListener(new AudioRecorder.RecordListener() {
                                        @Override
                                        public void onProgress(float elapse) {
                                            // The first progress callback sets the recording flag
                                            // and refreshes the list once; later callbacks change
                                            // nothing.
                                            if (!item.isRecording()) {
                                                item.setRecording(true); // 开始录音
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {
                                            // The callback receives the recorder so it can read
                                            // the score, file path and other results.
                                            item.setRecording(false); // 录音结束
                                            if (callback != null) {
                                                callback.onRecordFinished(recorder);
                                            }
                                        }
                                    });
                                    // Kept so that releasing the button, onPause and onDestroy can
                                    // stop this recorder.
                                    mCurrentRecorder = recorder;
                                    recorder.start();
                                }
                            }, 20);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mRecordButton.setAlpha(1f);
                        // Removing what-0 messages cancels a recording start still inside its 20
                        // ms delay, so a very quick tap records nothing. Pending advance tasks are
                        // cancelled as well.
                        mHandler.removeMessages(0, null);
                        stopRecording();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mRecordButton.setAlpha(1f);
                        mHandler.removeMessages(0, null);
                        stopRecording();
                        break;
                }
                // Returning false leaves the button's own touch handling in place.
                return false;
            }
        });

    }

    /**
     * Null-checked and cleared, so repeated calls from release, pause and destroy do nothing
     * extra.
     */
    private void stopRecording() {
        if (mCurrentRecorder != null) {
            mCurrentRecorder.stop();
            mCurrentRecorder = null;
        }
    }

    private String randomEncouragement() {
        // The tips are built once and include the user's nickname at the time of that first call.
        if (mNicknameTips == null) {
            String nickname =
                    UserManager.getInstance().getUser().getNick();
            mNicknameTips = new ArrayList<>();
            mNicknameTips.add("再读一遍吧");
            mNicknameTips.add("再来一遍试试看");
            mNicknameTips.add("试试再读一次吧");
            mNicknameTips.add(String.format("%s敢不敢好好读啦，再来", nickname));
            mNicknameTips.add(String.format("还能不能做朋友了%s，再来一遍", nickname));
            mNicknameTips.add(String.format("%s认真点，再读一遍", nickname));
            mNicknameTips.add(String.format("罚你再读一次%s", nickname));
            mNicknameTips.add("好好读，再来一遍");
            mNicknameTips.add("再读一次试试看");
        }

        // The index bounds are 0 and the last position of the list.
        int index = RandomHelper.randomInt(0, mNicknameTips.size() - 1);
        return colorText(R.color.fc_fff, mNicknameTips.get(index));
    }

    private String colorText(int colorId, String text) {
        return wrapFontColor(
                String.format("#%06X", 0xFFFFFF & getResources().getColor(colorId)),
                text);
    }


    private String wrapFontColor(String color, String htmlString) {
        // Null or empty text gives "" rather than an empty font tag.
        return !TextUtils.isEmpty(htmlString) ? String.format(
                "<font color=\"%s\">%s</font>", color, htmlString) : "";
    }

    public static void launch(Context context, String unitId, String lessonId, boolean quiz, int lessonIndex) {
        // The extra keys match the ones read in onCreate.
        Intent intent = new Intent(context, ActActivity.class);
        intent.putExtra("extrakey_unit_id", unitId);
        intent.putExtra("extrakey_lesson_id", lessonId);
        intent.putExtra("extrakey_lesson_index",lessonIndex);
        intent.putExtra("extrakey_quiz", quiz);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 避免重复打开本页
        context.startActivity(intent);
    }

    /**
     * Called from the recorder's onComplete after the recording's item is marked as no longer
     * recording.
     */
    interface RecordCallback {
        void onRecordFinished(SentenceRecorder recorder);
    }
}
