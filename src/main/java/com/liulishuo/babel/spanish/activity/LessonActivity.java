/*
 * Shows the lessons of one unit as tiles and opens the one the user taps. onCreate resolves the
 * unit from the id extra written by start, records it as the current unit, sets up the header and
 * then calls buildLessonList. Each tile's lock overlay follows the user's step in this unit
 * through an Rx subscription kept in the inherited subscriptions collection. A tap goes to
 * openLesson, which opens PortalActivity at once when the lesson's folder is on disk and otherwise
 * downloads the lesson first.
 */
package com.liulishuo.babel.spanish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liulishuo.babel.spanish.R;
import com.liulishuo.babel.spanish.widget.HeadView;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.llsframe.activity.SubscriptionBaseFragmentActivity;

import java.io.File;
import java.util.List;

import app.lesson.CourseManager;
import app.DownloadManager;
import app.lesson.EventParam;
import app.lesson.IdParam;
import app.lesson.ImageLoader;
import app.RecentUnitManager;
import app.lesson.StorageConfig;
import app.VisibilityActions;

import rx.Subscription;
import rx.functions.Func1;

public class LessonActivity extends SubscriptionBaseFragmentActivity {
    private Unit unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson);

        // 获取数据
        String unitId = getIntent().getStringExtra("extrakey_unit_id");
        // The extra key must match the one written by start, and the unit is looked up in the
        // course CourseManager already holds; buildLessonList and openLesson both read this field.
        unit = CourseManager.getInstance().getCourse().getUnit(unitId);

        // 暂存当前的unit
        trackPage("learning", "lessons_list", unit.getCourseId(), unit.getId(), "");
        RecentUnitManager.getInstance().setCurrentUnit(unit);

        // 设置标题
        HeadView headView = (HeadView) findViewById(R.id.head_view);
        headView.setSubTitle("爱说西班牙语");
        int unitIndex = CourseManager.getInstance().getCourse().getUnits().indexOf(unit);
        // indexOf is zero-based, so the third unit of the course is titled Unidad3, with no space
        // inserted.
        headView.setTitle("Unidad" + (unitIndex + 1));

        headView.setOnListener(new HeadView.OperateListener() {
            @Override
            public void onOperate(View view) {
                activity.finish();
            }
        });

        buildLessonList();
    }

    private void buildLessonList() {
        LinearLayout lessonLayout = (LinearLayout) findViewById(R.id.lesson_layout);

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout rowLayout = null;
        int itemWidth = 0;
        int itemHeight = 0;
        List<Lesson> lessonList = unit.getLessons();
        int lessonCount = lessonList.size();
        for (int index = 0; index < lessonCount; ++index) {
            // Lessons are laid out in groups of five, with a new row starting at positions 0 and 3
            // of each group, so seven lessons give rows [0,1,2], [3,4] and [5,6]; index 0 always
            // opens a row, so rowLayout is set before the first item is added.
            int mod = index % 5;
            // 每五个分两行，分别显示三个和两个
            if (mod == 0 || mod == 3) {
                // 添加row布局
                rowLayout = (LinearLayout) inflater.inflate(R.layout.lesson_row, null, false);
                lessonLayout.addView(rowLayout);
            }
            // 添加item布局
            View itemView = inflater.inflate(R.layout.lesson_item, rowLayout, false);
            rowLayout.addView(itemView);

            // 设置标题
            TextView titleText = (TextView) itemView.findViewById(R.id.title_text);
            titleText.setText(String.format("lección %d", index + 1));

            // 设置图片
            ImageView coverImage = (ImageView) itemView.findViewById(R.id.cover_image);
            // The cover is measured only for the first tile, with unspecified specs, and that size
            // is reused for every later tile because all tiles inflate the same item layout.
            if (itemWidth == 0) {
                coverImage.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                itemWidth = coverImage.getMeasuredWidth();
                itemHeight = coverImage.getMeasuredHeight();
            }
            final Lesson lesson = lessonList.get(index);
            // The measured size is appended to the cover URL as a resize query, so a 200 by 150
            // cover gives ...?imageView2/2/w/200/h/150.
            String coverUrl = lesson.getCoverUrl() + String.format("?imageView2/2/w/%d/h/%d", itemWidth, itemHeight);
            ImageLoader.getInstance().displayImage(coverImage, coverUrl, 0);

            // 下载中的进度条
            final View progressBar = itemView.findViewById(R.id.progress_bar);
            // 是否锁住
            final View lockView = itemView.findViewById(R.id.lock_View);
            final int lessonIndex = index;
            // A lesson counts as locked while the user's step in this unit is below its index:
            // with step 2, lessons 0 to 2 map to false and lesson 3 onward maps to true, and that
            // Boolean drives lockView through VisibilityActions.bind.
            Subscription subscription = CourseManager.getInstance().getUserCourse().getOrCreateUserUnit(unit.getId())
                    .getStepObservable().map(new Func1<Integer, Boolean>() {
                        @Override
                        public Boolean call(Integer step) {
                            return step < lessonIndex;
                        }
                    }).subscribe(VisibilityActions.bind(lockView));
            subscriptions.add(subscription);

            // 设置点击事件
            itemView.findViewById(R.id.bg_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored on a locked tile and while this tile's download is running,
                    // which also keeps a second download of the same lesson from starting.
                    if (lockView.getVisibility() == View.VISIBLE || progressBar.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    openLesson(lesson, progressBar, lessonIndex);
                }
            });
        }
    }

    // 浏览lesson
    private void openLesson(final Lesson lesson, final View progressBar, final int lessonIndex) {
        String lessonId = lesson.getId();
        // 事件跟踪
        trackEvent("view_lesson", new EventParam[]{new IdParam(lessonId)});

        // The lesson counts as downloaded when a folder named by its id exists under the lesson
        // directory; its contents are not checked.
        File lessonDir = new File(StorageConfig.getInstance().getLessonDir() + File.separator + lessonId);
        if (lessonDir.exists()) {
            PortalActivity.start(activity, unit.getId(), lessonId, lessonIndex);
        } else {
            // 显示进度条
            progressBar.setVisibility(View.VISIBLE);
            // The progress bar stays visible until onFailure or onSuccess hides it, so further
            // taps on this tile stay blocked for the whole download.
            DownloadManager.getInstance().download(lesson, subscriptions, new DownloadManager.DownloadListener() {
                @Override
                public void onProgress(Lesson lesson, int progress) {
                }

                @Override
                public void onFailure(Lesson lesson) {
                    showToast(R.string.lesson_download_failed);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(Lesson lesson) {
                    progressBar.setVisibility(View.GONE);
                    PortalActivity.start(activity, unit.getId(), lesson.getId(), lessonIndex);
                }
            });
        }
    }

    public static void start(Context context, String unitId) {
        Intent intent = new Intent(context, LessonActivity.class);
        intent.putExtra("extrakey_unit_id", unitId);
        // With FLAG_ACTIVITY_SINGLE_TOP, no second copy is created when this activity is already
        // on top of the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
