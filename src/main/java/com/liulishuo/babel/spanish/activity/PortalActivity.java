/*
 * Intro screen for one lesson: it shows the lesson's cover and description, plays its dialog audio
 * one sentence at a time, and leads on to practice or quiz. onCreate reads the unit id, lesson id
 * and lesson index written by start, asks DownloadManager to prepare the lesson and builds the
 * views. The play control calls playDialogAudio, which fills sentenceUrls once and starts the
 * first file. mediaListener then chains the remaining files and swaps the play and stop views as
 * the player's status changes.
 */
package com.liulishuo.babel.spanish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.babel.spanish.R;
import com.liulishuo.babel.spanish.vendor.MediaController;
import com.liulishuo.babel.spanish.widget.HeadView;
import com.liulishuo.block.cms.model.Act;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.lesson.CourseManager;
import app.DownloadManager;
import app.lesson.ImageLoader;
import app.lesson.StorageConfig;

// 开场介绍界面
public class PortalActivity extends BaseFragmentActivity {
    private Unit unit;
    private Lesson lesson;
    private int lessonIndex;

    private View playView;
    private View stopView;

    /**
     * Local mp3 paths from the first Dialog act, built on the first play and reused afterwards;
     * sentenceIndex is the position now playing.
     */
    private List<String> sentenceUrls = new ArrayList<String>();
    private int sentenceIndex = 0;

    private MediaController mediaController;
    MediaController.ProgressListener mediaListener = new MediaController.ProgressListener() {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onStatusChanged(MediaController.PlayStatus status) {
            // The play and stop views mirror the player: a stopped or failed player shows play, a
            // prepared or started one shows stop, and the operate click handler reads this
            // visibility to choose between play and stop.
            if (status == MediaController.PlayStatus.Stopped || status == MediaController.PlayStatus.Error) {
                playView.setVisibility(View.VISIBLE);
                stopView.setVisibility(View.GONE);
            } else if (status == MediaController.PlayStatus.Started || status == MediaController.PlayStatus.Prepared) {
                playView.setVisibility(View.GONE);
                stopView.setVisibility(View.VISIBLE);
            } else if (status == MediaController.PlayStatus.PlaybackCompleted || status == MediaController.PlayStatus.Error) {
                // The index is advanced before the bounds check, so with three sentences the end
                // of 0 plays 1, the end of 1 plays 2, and the end of 2 makes the index 3 and shows
                // the play view again.
                if (sentenceUrls.size() > ++sentenceIndex) {
                    mediaController.setData(sentenceUrls.get(sentenceIndex));
                    mediaController.start();
                } else {
                    playView.setVisibility(View.VISIBLE);
                    stopView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.protal);

        String unitId = getIntent().getStringExtra("extrakey_unit_id");
        String lessonId = getIntent().getStringExtra("extrakey_lesson_id");
        unit = CourseManager.getInstance().getCourse().getUnit(unitId);
        lesson = unit.getLesson(lessonId);

        // Called before setupViews reads the lesson's description and cover and before
        // playDialogAudio reads its acts.
        DownloadManager.getInstance().prepareLesson(lesson);

        trackPage("learning", "lesson_intro", unit.getCourseId(), unit.getId(), lesson.getId());

        // Defaults to 0 when the extra is missing; it is used only for the 1-based title and is
        // passed on to ActActivity.
        lessonIndex = getIntent().getIntExtra("extrakey_lesson_index", 0);

        mediaController = new MediaController(this);
        mediaController.setListener(mediaListener);

        setupViews();

        HeadView headView = (HeadView) findViewById(R.id.head_view);
        headView.setSubTitle(String.format("Unidad %s", unit.getTitle()));
        headView.setTitle(String.format("Lección %d", lessonIndex + 1));
        headView.setOnListener(new HeadView.OperateListener() {
            @Override
            public void onOperate(View view) {
                activity.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground; onDestroy also releases the
        // player.
        mediaController.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaController != null) {
            mediaController.stop();
            mediaController.release();
        }
    }

    // 播放Dialog音频
    private void playDialogAudio() {
        try {
            // The break means only the first act of type Dialog is used, and each sentence maps to
            // lesson dir/lesson id/sentence id.mp3. If no Dialog act exists, the list stays empty,
            // get(0) throws, and the catch hands the exception to handleError.
            if (sentenceUrls.size() <= 0) {
                for (Act act : lesson.getActList()) {
                    if (act.getActType() == ActType.Dialog) {
                        ActDialog dialog = (ActDialog) act.getItem();
                        for (Sentence sentence : dialog.getSentenceList()) {
                            String sentenceUrl = String.format("%s/%s/%s.mp3", StorageConfig.getInstance().getLessonDir(), lesson.getId(), sentence.getId());
                            sentenceUrls.add(sentenceUrl);
                        }
                        break;
                    }
                }
            }

            // Every press restarts from the first sentence.
            sentenceIndex = 0;
            mediaController.setData(sentenceUrls.get(sentenceIndex));
            mediaController.start();

            trackEvent("click_listen");
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void setupViews() {
        TextView briefText = (TextView) findViewById(R.id.brief_text);
        briefText.setText(lesson.getDescription());

        ImageView coverImage = (ImageView) findViewById(R.id.cover_image);
        // Measured with unspecified specs so its size is known before layout; that width and
        // height go into the cover URL as a resize query.
        coverImage.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int itemWidth = coverImage.getMeasuredWidth();
        int itemHeight = coverImage.getMeasuredHeight();
        String coverUrl = lesson.getCoverUrl() + String.format("?imageView2/2/w/%d/h/%d", itemWidth, itemHeight);
        ImageLoader.getInstance().displayImage(coverImage, coverUrl, 0);

        findViewById(R.id.course_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("enter_practice");
                // The Boolean argument is false for practice and true for quiz, and finish removes
                // this intro screen from the back stack.
                ActActivity.launch(activity, unit.getId(), lesson.getId(), false, lessonIndex);
                finish();
            }
        });

        findViewById(R.id.quiz_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("enter_quiz");
                ActActivity.launch(activity, unit.getId(), lesson.getId(), true, lessonIndex);
                finish();
            }
        });

        playView = findViewById(R.id.play_view);
        stopView = findViewById(R.id.stop_view);
        playView.setVisibility(View.VISIBLE);
        stopView.setVisibility(View.GONE);
        findViewById(R.id.operate_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible play view means nothing is playing, so the tap starts the dialog from
                // its first sentence; otherwise it stops the player.
                if (playView.getVisibility() == View.VISIBLE) {
                    playDialogAudio();
                } else {
                    mediaController.stop();
                }
            }
        });
    }


    public static void start(Context context, String unitId, String lessonId, int lessonIndex) {
        Intent intent = new Intent(context, PortalActivity.class);
        intent.putExtra("extrakey_unit_id", unitId);
        intent.putExtra("extrakey_lesson_id", lessonId);
        intent.putExtra("extrakey_lesson_index", lessonIndex);
        // These extras are the ones onCreate reads, and SINGLE_TOP stops a second copy from being
        // created when this activity is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
