/*
 * Shows the result of a finished lesson quiz: one score row per sentence, an animated total score,
 * playback of the user's recordings, sharing, and a button to go on to the next lesson. start()
 * packs the unit and lesson ids, the dialog result, the sentence list and the lesson position into
 * a bundle, and onCreate reads them back and looks up the Unit and Lesson through CourseManager.
 * The total score is compared with UserProgressManager.PASS_SCORE to pick the ring colour, the
 * sound effect, whether Next is visible and which events are tracked. Playback state is shared by
 * the play button, playAudio and playStatusListener, which plays the recordings one after another.
 */
package com.liulishuo.babel.spanish.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.liulishuo.babel.spanish.R;
import com.liulishuo.babel.spanish.vendor.MediaController;
import com.liulishuo.babel.spanish.widget.HeadView;
import com.liulishuo.babel.spanish.widget.ReportView;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserActDialog;
import com.liulishuo.block.cms.model.UserSentence;
import com.liulishuo.block.cms.modelhelper.SentenceHelper;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;
import com.liulishuo.block.llsframe.activity.SubscriptionBaseFragmentActivity;
import com.liulishuo.block.llsframe.util.DateTimeHelper;
import com.liulishuo.block.share.model.ShareActDialog;
import com.liulishuo.block.share.model.ShareContent;
import com.liulishuo.block.share.model.ShareType;
import com.liulishuo.block.uicontrol.widget.RoundProgressBar;
import com.liulishuo.block.uicontrol.widget.wheel.WheelNumSuit;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.lesson.ActController;
import app.lesson.ActPlayer;
import lesson.AppConfig;
import app.lesson.CourseManager;
import app.lesson.ImageUtils;
import app.lesson.LoadingDialog;
import app.DownloadManager;
import app.RandomHelper;
import app.UserProgressManager;
import app.lesson.ShareDialog;
import app.lesson.EventParam;
import app.lesson.StorageConfig;
import app.lesson.UserManager;
import app.lesson.UserSession;

public class ResultActivity extends SubscriptionBaseFragmentActivity {
    /**
     * Stores the extras under the same keys onCreate reads. lessonIndex is the zero-based position
     * of the lesson just finished; onCreate adds one to it.
     */
    public static void start(BaseFragmentActivity activity, String unitId, String lessonId, UserActDialog userActDialog,
                             ArrayList<UserSentence> userSentences, int lessonIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("extrakey_unit_id", unitId);
        bundle.putString("extrakey_lesson_id", lessonId);
        bundle.putSerializable("extrakey_uad", userActDialog);
        bundle.putSerializable("extrakey_us", userSentences);
        bundle.putInt("extrakey_lesson_index", lessonIndex);
        activity.launchActivity(ResultActivity.class, bundle);
    }

    private MediaController mediaController;

    private UserActDialog userActDialog;
    private Unit unit;
    private Lesson lesson;
    private ArrayList<UserSentence> userSentences;
    private ReportView[] reportViews;
    private LinearLayout sentenceLayout;
    private View reportLayout;
    private int lessonIndex;

    private Button nextButton;

    /**
     * Paths of the user's recordings, in sentence order. The list is filled on the first play.
     * audioIndex is the recording now playing. playing is set by the play button and corrected by
     * playStatusListener.
     */
    private List<String> audioFiles = new ArrayList<>();
    private boolean playing = false;
    private int audioIndex = 0;

    /**
     * Sound effects under the app data path. One of them plays once after the opening delay: the
     * good one when the score reaches the pass score.
     */
    private String goodAudioPath = AppConfig.getInstance().getDataPath() + File.separatorChar + "dialogue_good.mp3";
    private String badAudioPath = AppConfig.getInstance().getDataPath() + File.separatorChar + "dialogue_bad.mp3";

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);
        ((HeadView) findViewById(R.id.head_view)).setOnListener(new HeadView.OperateListener() {
            @Override
            public void onOperate(View view) {
                activity.finish();
            }
        });
        // The unit and lesson are looked up by id from the current course, so the lesson id must
        // belong to that unit.
        unit = CourseManager.getInstance().getCourse().getUnit(getIntent().getStringExtra("extrakey_unit_id"));
        lesson = unit.getLesson(getIntent().getStringExtra("extrakey_lesson_id"));
        userSentences = (ArrayList<UserSentence>) getIntent().getSerializableExtra("extrakey_us");
        userActDialog = (UserActDialog) getIntent().getSerializableExtra("extrakey_uad");
        // Holds the index of the next lesson. For example, finishing the lesson at index 2 stores
        // 3, which goToNextLesson uses directly on the unit's lesson list.
        lessonIndex = getIntent().getIntExtra("extrakey_lesson_index", 0) + 1;
        reportLayout = findViewById(R.id.report_layout);

        // 统计
        trackPage("learning", "learning_result", unit.getCourseId(), unit.getId(), lesson.getId());

        sentenceLayout = (LinearLayout) findViewById(R.id.sentence_layout);
        // One ReportView is added per user sentence, in list order. An empty list leaves the
        // sentence layout empty.
        reportViews = new ReportView[userSentences.size()];
        for (int i = 0; i < userSentences.size(); i++) {
            UserSentence userSentence = userSentences.get(i);
            reportViews[i] = new ReportView(activity);
            reportViews[i].setContent(
                    SentenceHelper.toDetailedScoreString(userSentence.getDetailedScore()),
                    userSentence.getTranslatedText(), userSentence.getScore());
            sentenceLayout.addView(reportViews[i]);
        }

        // The listener is attached before any playback can start, so completion events can move on
        // to the next recording.
        mediaController = new MediaController(this);
        mediaController.setListener(playStatusListener);

        findViewById(R.id.play_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while playing stops playback. Otherwise playAudio starts again from the
                // first recording. The flag is set here at once and later corrected by the status
                // callbacks.
                if (playing) {
                    mediaController.stop();
                    playing = false;
                } else {
                    playAudio();
                    playing = true;
                }
            }
        });

        final WheelNumSuit wheelNumSuit = (WheelNumSuit) findViewById(R.id.score_wheelnum);
        wheelNumSuit.setTargetNum(userActDialog.getScore());

        final RoundProgressBar roundProgressBar = (RoundProgressBar) findViewById(R.id.score_roundBar);
        // The ring starts empty on a 0–100 scale and is animated to the score later, so a score of
        // 85 fills 85 percent of it.
        roundProgressBar.setAnimMax(100);
        roundProgressBar.setProgress(0);
        if (userActDialog.getScore() >= UserProgressManager.PASS_SCORE) {
            roundProgressBar.setPaintColor(activity.getResources().getColor(R.color.fc_green));
        } else {
            roundProgressBar.setPaintColor(activity.getResources().getColor(R.color.fc_red));
        }

        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        nextButton = (Button) findViewById(R.id.btn_next);
        // Next is hidden with INVISIBLE, not GONE, so it keeps its space in the layout when the
        // score fails.
        if (userActDialog.getScore() >= UserProgressManager.PASS_SCORE) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextLesson();
            }
        });

        if (userActDialog.getScore() >= UserProgressManager.PASS_SCORE) {
            trackEvent("pass_quiz", new EventParam[]{new EventParam("score", String.valueOf(userActDialog.getScore()))});
            // The lessons are compared by id. Passing the last lesson of the unit is also tracked
            // as passing the unit.
            if (unit.getLessons().get(unit.getLessons().size() - 1).getId().compareTo(lesson.getId()) == 0) {
                trackEvent("pass_unit", new EventParam[]{new EventParam("score", String.valueOf(userActDialog.getScore()))});
            }
        }

        //start animate logic
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 400 ms after creation, so the screen is shown first. Then the optional
                // sound effect plays and the 500 ms wheel and ring animations start together.
                if (UserSession.getInstance().isSoundEffectEnabled()) {
                    ActController player = new ActPlayer();
                    if (userActDialog.getScore() >= UserProgressManager.PASS_SCORE) {
                        player.play(goodAudioPath, false);
                    } else {
                        player.play(badAudioPath, false);
                    }
                }
                wheelNumSuit.startAnimation(500);
                roundProgressBar.animateProgress(userActDialog.getScore(), 500);
            }
        }, 400);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here keeps recordings from playing while the screen is in the background.
        mediaController.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop comes before release, so the player is idle when its resources are freed.
        if (mediaController != null) {
            mediaController.stop();
            mediaController.release();
        }
    }

    private void goToNextLesson() {
        // When the finished lesson was the last one, lessonIndex equals the lesson count and the
        // screen just closes. For example, in a 5-lesson unit, finishing index 4 gives 5.
        if (lessonIndex >= unit.getLessons().size()) {
            finish();
            return;
        }
        final Lesson nextLesson = unit.getLessons().get(lessonIndex);
        // A directory named after the next lesson's id in the lesson directory counts as its
        // resources being present. Without it, the resources are downloaded first.
        File file = new File(StorageConfig.getInstance().getLessonDir() + File.separator + nextLesson.getId());
        if (!file.exists()) {
            // The loading dialog covers the download and is dismissed on both failure and success.
            final LoadingDialog loadingDialog = LoadingDialog.create(activity);
            loadingDialog.show();
            // lesson resources are not download
            DownloadManager.getInstance().download(nextLesson, subscriptions, new DownloadManager.DownloadListener() {
                @Override
                public void onProgress(Lesson lesson, int process) {
                }

                @Override
                public void onFailure(Lesson lesson) {
                    // On failure the result screen stays open, so the user can tap Next again.
                    loadingDialog.dismiss();
                    showToast(R.string.lesson_download_failed);
                }

                @Override
                public void onSuccess(Lesson lesson) {
                    loadingDialog.dismiss();
                    // This uses the lesson handed to the callback and the already advanced
                    // lessonIndex, then closes the result screen.
                    PortalActivity.start(activity, unit.getId(), lesson.getId(), lessonIndex);
                    finish();
                }
            });
        } else {
            // lesson resources are ready
            PortalActivity.start(activity, unit.getId(), nextLesson.getId(), lessonIndex);
            finish();
        }
    }

    private void share() {
        String[] shareContents = activity.getResources().getStringArray(R.array.share_content);
        // Picks one of the configured share texts at random, passing 0 and length − 1 as the
        // bounds.
        int r = RandomHelper.randomInt(0, shareContents.length - 1);
        String shareContent = shareContents[r];
        // shareText stays empty unless the chosen entry contains the ">>>{url}" marker; in that
        // case it is the entry with the marker removed. The other channels always get the full
        // entry unchanged.
        String shareText = "";
        if (shareContent.contains(">>>{url}")) {
            shareText = shareContent.replace(">>>{url}", "");
        }

        ShareContent mShareContent = new ShareContent();
        mShareContent.setShareContentType(ShareType.SHARE_QUIZ);
        mShareContent.setCommonShareText(shareContent);
        mShareContent.setWeixinTitle(shareContent);
        mShareContent.setWechatShareText(shareContent);
        // captureView returns a time-named PNG path of the report area whether or not the image
        // was written.
        mShareContent.setImagePath(captureView(reportLayout));
        mShareContent.setSite("爱说西班牙语");

        ShareActDialog shareActDialog = new ShareActDialog();
        shareActDialog.setActivityId(userActDialog.getActivityId());
        shareActDialog.setAvatarUrl(UserManager.getInstance().getUser().getAvatar());
        shareActDialog.setQuizScore(userActDialog.getScore());
        shareActDialog.setTimeStamp(userActDialog.getPlayedAt());
        shareActDialog.setUserName(UserManager.getInstance().getUser().getNick());
        shareActDialog.setText(shareText);
        shareActDialog.setShareImagePath(captureView(reportLayout));

        // These log parameters match the page tracked in onCreate, so share events can be tied to
        // the same lesson.
        Map<String, String> logParamMap = new HashMap<>();
        logParamMap.put("category", "learning");
        logParamMap.put("page_name", "learning_result");
        logParamMap.put("course_id", unit.getCourseId());
        logParamMap.put("unit_id", unit.getId());
        logParamMap.put("lesson_id", lesson.getId());

        ShareDialog.create(activity, mShareContent, shareActDialog, userSentences, logParamMap).show();
    }

    private void playAudio() {
        try {
            // The recording list is built only once, on the first play, and then reused.
            if (audioFiles.size() <= 0) {
                for (UserSentence userSentence : userSentences) {
                    audioFiles.add(userSentence.getUserAudioFile());
                }
            }
            // Every play starts from the first recording, not where an earlier playback stopped.
            audioIndex = 0;
            mediaController.setData(audioFiles.get(audioIndex));
            mediaController.start();
        } catch (Exception e) {
            // Exceptions from building the list, setData or start go to handleError. This includes
            // get(0) on an empty list.
            handleError(e);
        }
    }

    MediaController.ProgressListener playStatusListener = new MediaController.ProgressListener() {
        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onStatusChanged(MediaController.PlayStatus playStatus) {
            // Stopped or Error clears the flag, so the next tap starts playback instead of
            // stopping it.
            if (playStatus == MediaController.PlayStatus.Stopped || playStatus == MediaController.PlayStatus.Error) {
                playing = false;
            } else if ((playStatus == MediaController.PlayStatus.Started) || (playStatus == MediaController.PlayStatus.Prepared)) {
                playing = true;
            } else if (playStatus == MediaController.PlayStatus.PlaybackCompleted || playStatus == MediaController.PlayStatus.Error) {
                // On completion, audioIndex moves on and the next recording plays. With three
                // recordings, finishing index 2 makes audioIndex 3, which is not below the size,
                // so playback ends and the flag is cleared.
                if (audioFiles.size() > ++audioIndex) {
                    mediaController.setData(audioFiles.get(audioIndex));
                    mediaController.start();
                } else {
                    playing = false;
                }
            }
        }
    };

    private String captureView(final View view) {
        // The file is named after the current time in the image directory.
        String reportImgPath = StorageConfig.getInstance().getImageDir() + File.separator +
                String.valueOf(DateTimeHelper.getCurrentTime()) + ".png";
        try {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();

            Bitmap bm = view.getDrawingCache();
            if (bm != null) {
                int w = bm.getWidth();
                int h = bm.getHeight();
                // The image is scaled to at most 420 px wide and keeps its aspect ratio. For
                // example, a 1080×1500 view becomes 420×583 (420·1500/1080, truncated). Narrower
                // views keep their size.
                int destWidth = Math.min(420, w);
                int destHeight = destWidth * h / w;
                bm = ImageUtils.scale(bm, destWidth, destHeight);
                FileOutputStream out = new FileOutputStream(reportImgPath);
                // PNG is lossless, so the quality value of 80 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 80, out);
                out.close();
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        // The path is returned even when no file was written, for example when the drawing cache
        // is null or an error was caught.
        return reportImgPath;
    }
}
