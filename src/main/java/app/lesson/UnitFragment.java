/*
 * Lists the units of the learner's current course under a header row and above a dimmed closing
 * row, and opens a unit's lessons when a reachable row is tapped. The course comes from
 * CourseManager if it is already in memory, otherwise from the local CourseRepository, and
 * otherwise from the server. On the server path, the first listed course is fetched with its units
 * and the learner's user course is registered. Successful paths end in updateCourseIfNeeded, which
 * renders through show() and refetches the units of a course flagged for update. A failed server
 * load raises a retry dialog, and from the third failure on that dialog also offers logout.
 * CourseManager holds the course and user course that all these paths write and read.
 */
package app.lesson;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.liulishuo.babel.spanish.R;
import com.liulishuo.babel.spanish.activity.LessonActivity;
import com.liulishuo.babel.spanish.activity.PreferencesActivity;
import com.liulishuo.block.cms.api.APIService;
import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.TmodelList;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserCourse;
import com.liulishuo.block.llsframe.api.APIManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class UnitFragment extends BaseFragment {

    private ListView listView;
    private UnitAdapter adapter;
    private AdapterView.OnItemClickListener unitClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
            // 第一项是列表头
            int position = idx - 1;
            // The finished count is read from CourseManager on each tap, so the reachable range
            // grows as units are finished.
            UserCourse userCourse = CourseManager.getInstance().getUserCourse();
            // The ListView header shifts every row index by one. Units up to the index equal to
            // the finished count open, which is every finished unit plus the next one. With 2
            // finished units, positions 0 to 2 open and position 3 does nothing. The header (-1)
            // and the footer (the unit count) open nothing either.
            int max = userCourse.getFinishedUnitsCount();
            if (position < 0 || position > max || position >= CourseManager.getInstance().getCourse().getUnits().size()) {
                return;
            }
            // unit.getCourseId() returns the id that fetchCourseUnits stamps on each unit before
            // the course is saved.
            Unit unit = CourseManager.getInstance().getCourse().getUnit(position);
            UnitFragment.this.trackEvent(
                    "view_unit",
                    new CourseIdProperty(unit.getCourseId()),
                    new UnitIdProperty(unit.getId()));

            LessonActivity.start(UnitFragment.this.activity, unit.getId());
        }
    };

    /**
     * Counts failed server loads for the life of the fragment; nothing here resets it.
     * showSyncError uses it to choose which dialog to show.
     */
    private int retryCount = 0;
    /**
     * Keeps show() from subscribing to the finished-count stream more than once.
     */
    private boolean countObserverAdded = false;

    @Override
    public View onCreateView(LayoutInflater inflater ,ViewGroup container, Bundle savedInstanceState) {
        // Tracked on each view creation, not only on the first.
        this.trackPage("learning", "learning_units");
        View v = inflater.inflate(R.layout.unit, container, false);

        this.listView = (ListView) v.findViewById(R.id.unit_list);
        // The header and footer are added before setAdapter, as older ListView versions require.
        // The header takes position 0 and the footer the position after the last unit, and the
        // click listener's range check rejects both.
        View headerView = inflater.inflate(R.layout.unit_list_header, listView, false);
        listView.addHeaderView(headerView);
        // The footer reuses the unit row layout with dimmed text and the bg_unit2 background; it
        // is not one of the adapter's units.
        View footerView = inflater.inflate(R.layout.unit_item, null);
        TextView text = (TextView)footerView.findViewById(R.id.translatedTitle_text);
        text.setText("敬请期待^_^");
        text.setAlpha(0.2f);
        footerView.findViewById(R.id.content_layout).setBackgroundResource(R.drawable.bg_unit2);
        listView.addFooterView(footerView);

        this.adapter = new UnitAdapter(this.activity);
        // Starts with an empty unit list, so only the header and footer show until a course is
        // loaded.
        this.adapter.setUnits(new ArrayList<Unit>());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.unitClickListener);

        v.findViewById(R.id.preferences_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.openActivity(PreferencesActivity.class);
            }
        });

        // Runs on every view creation, so returning to this view checks the course again.
        this.loadCourse();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * An in-memory course only needs a refresh check. A session already synced with the server
     * reads the local course store. Otherwise the course list is fetched from the server.
     */
    private void loadCourse() {
        if (CourseManager.getInstance().getCourse() != null) {
            this.updateCourseIfNeeded();
        } else if (UserSession.getInstance().isSynced()) {
            this.loadCachedCourse();
        } else {
            this.loadCoursesFromServer();
        }
    }

    private void loadCachedCourse() {
        // Reads the stored courses on the io scheduler and keeps the first one, or null when the
        // list is null or empty. setCurrentCourse writes that value into CourseManager even when
        // it is null, and the main-thread step below depends on that.
        Subscription s = CourseRepository.getInstance().getCourses()
                .flatMap(new Func1<List<Course>, Observable<Course>>() {

                    @Override
                    public Observable<Course> call(List<Course> courses) {
                        return extractFirstCourse(courses);
                    }

                    private Observable<Course> extractFirstCourse(List<Course> courses) {
                        Course firstCourse = null;
                        if (courses != null && courses.size() >= 1) {
                            firstCourse = courses.get(0);
                        }
                        return Observable.just(firstCourse);
                    }

                })
                .flatMap(new Func1<Course, Observable<?>>() {

                    @Override
                    public Observable<?> call(Course course) {
                        return setCurrentCourse(course);
                    }

                    private Observable<?> setCurrentCourse(Course course) {
                        CourseManager.getInstance().setCourse(course);
                        return Observable.just(course);
                    }

                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {

                    @Override
                    public void call(Object result) {
                        // An empty store yields no course, which is then fetched from the server.
                        if (CourseManager.getInstance().getCourse() == null) {
                            loadCoursesFromServer();
                            return;
                        }
                        // After rendering, the course is written back to the repository through
                        // updateCourse.
                        updateCourseIfNeeded();
                        CourseRepository.getInstance().updateCourse(CourseManager.getInstance().getCourse());
                    }

                });

        this.subscriptions.add(s);
    }

    private void loadCoursesFromServer() {
        // A new loading dialog is created for each attempt and dismissed in onNext, onCompleted
        // and onError.
        final LoadingDialog loading = LoadingDialog.create(this.activity);
        loading.show();

        // The steps run in order: fetch the course list, drop it if it is empty, store the first
        // course, fetch and save its full units, register it as the user's course, then put the
        // course and user course into CourseManager. With an empty list the filter passes nothing,
        // so the stream completes without onNext and only the loading dialog closes.
        Subscription s = APIManager.Instance. //
                getService(APIService.class). //
                getCoursesObservable("") .filter(new Func1<TmodelList<Course>, Boolean>() {

                    @Override
                    public Boolean call(TmodelList<Course> list) {
                        return hasCourses(list);
                    }

                    private Boolean hasCourses(TmodelList<Course> list) {
                        if (list == null || list.getItems() == null || list.getItems().size() <= 0) {
                            return false;
                        }
                        return true;
                    }

                }). //
                flatMap(new Func1<TmodelList<Course>, Observable<Course>>() {

                    @Override
                    public Observable<Course> call(TmodelList<Course> list) {
                        return extractFirstCourse(list);
                    }

                    private Observable<Course> extractFirstCourse(TmodelList<Course> list) {
                        Course course = list.getItems().get(0);
                        // The list entry is stored first. fetchCourseUnits then fetches the full
                        // course with its units and saves it.
                        CourseRepository.getInstance().storeCourse(course);
                        return fetchCourseUnits(course);
                    }

                }). //
                flatMap(new Func1<Course, Observable<?>>() {
                    @Override
                    public Observable<?> call(Course c) {
                        return postUserCourse(c);
                    }

                    private Observable<?> postUserCourse(final Course course) {
                        // The server's reply is turned into a UserCourse through
                        // UserCourseRepository before it reaches the combine step.
                        Observable userCourseObservable = APIManager.Instance.
                                    getService(APIService.class,true).
                                    postUserCourseObservable(course.getId()).
                                    flatMap(new Func1<UserCourseResponse, Observable<UserCourse>>() {
                                                @Override
                                                public Observable<UserCourse> call(UserCourseResponse userCourseResponse) {
                                                    return toUserCourse(userCourseResponse);
                                                }

                                                private Observable<UserCourse> toUserCourse(UserCourseResponse userCourseResponse) {
                                                    return UserCourseRepository.getInstance().saveUserCourseResponse(userCourseResponse);
                                                }
                                            });

                        // With a one-value course stream, combineLatest emits once for each
                        // UserCourse. combine runs on the io scheduler, sets both CourseManager
                        // fields and returns Observable.empty() as the emitted value, which onNext
                        // ignores.
                        return Observable.combineLatest(Observable.just(course),userCourseObservable,new Func2(){

                            @Override
                            public Object call(Object first, Object second) {
                                return combine((Course)first,(UserCourse)second);
                            }

                            private Object combine(Course course, UserCourse userCourse) {
                                CourseManager.getInstance().setCourse(course);
                                CourseManager.getInstance().setUserCourse(userCourse);
                                return Observable.empty();
                            }
                        });
                    }
                }).
                subscribeOn(Schedulers.io()). //
                observeOn(AndroidSchedulers.mainThread()). //
                subscribe(new rx.Subscriber<Object>() {

                    @Override
                    public void onCompleted() {
                        loading.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading.dismiss();
                        showSyncError();
                    }

                    @Override
                    public void onNext(Object obj) {
                        loading.dismiss();
                        // Marks the session as synced, so later loadCourse calls read the local
                        // store instead of the server; it then renders the course.
                        UserSession.getInstance().setSynced(true);
                        updateCourseIfNeeded();
                    }

                });

        this.subscriptions.add(s);
    }

    /**
     * retryCount rises before the test. The first and second failures get an exit or retry dialog,
     * and the third and every later failure also get a logout button. Neither dialog can be
     * cancelled, so the user must pick a button.
     */
    private void showSyncError() {
        retryCount++;
        if(retryCount < 3){
            AlertDialog dialog = new AlertDialogBuilder(this.activity).
                    setTitle(R.string.sync_failed).
                    setPositiveButton(R.string.sync_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.finish();
                        }
                    }).setNegativeButton(R.string.sync_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // 延迟0.05秒后重试
                            Handler h = new Handler();
                            // A retry runs the whole server load again, and another failure counts
                            // toward retryCount.
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadCoursesFromServer();
                                }
                            }, 50);
                        }
                    }).setButtonColors(0, 0, 3).create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }else {
            AlertDialog dialog = new AlertDialogBuilder(this.activity).
                    setTitle(R.string.sync_failed).
                    setPositiveButton(R.string.sync_logout, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Logout runs on the io scheduler behind a loading dialog that cannot
                            // be cancelled. CourseManager is cleared in onNext or onError only,
                            // since onCompleted does nothing.
                            final LoadingDialog loadDialog = LoadingDialog.create(activity);
                            loadDialog.setCancelable(false);
                            loadDialog.show();
                            Subscription subscription = LogoutManager.logout().
                                    subscribeOn(Schedulers.io()).
                                    observeOn(AndroidSchedulers.mainThread()).
                                    subscribe(new Subscriber<Object>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            CourseManager.getInstance().clear();
                                            loadDialog.dismiss();
                                        }

                                        @Override
                                        public void onNext(Object result) {
                                            CourseManager.getInstance().clear();
                                            loadDialog.dismiss();
                                        }
                                    });
                            subscriptions.add(subscription);
                        }
                    }).setNeutralButton(R.string.sync_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.finish();
                        }
                    }).setNegativeButton(R.string.sync_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // 延迟0.05秒后重试
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadCoursesFromServer();
                                }
                            }, 50);
                        }
                    }).setButtonColors(2, 0, 3).create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private Observable<Course> fetchCourseUnits(Course currentCourse) {
        // A null course requests an empty id. Nothing is subscribed here; each caller sets its own
        // schedulers.
        String courseId = currentCourse == null ? "" : currentCourse.getId();

        return APIManager.Instance. //
                getService(APIService.class). //
                getCourseObservable(courseId, ""). //
                flatMap(new Func1<Course, Observable<Course>>() {

                    @Override
                    public Observable<Course> call(Course course) {
                        return prepareCourse(course);
                    }

                    private Observable<Course> prepareCourse(Course course) {
                        // Stamps each unit with its course id and each lesson with its unit id,
                        // which later code reads, for example the view_unit event in the click
                        // listener. needUpdate is cleared before saving, so the stored copy does
                        // not cause another fetch in updateCourseIfNeeded when it is loaded back.
                        for (Unit unit : course.getUnits()) {
                            unit.setCourseId(course.getId());
                            for (Lesson lesson : unit.getLessons()) {
                                lesson.setUnitId(unit.getId());
                            }
                        }
                        course.setNeedUpdate(false);

                        return CourseRepository.getInstance().saveCourse(course).subscribeOn(Schedulers.io());
                    }
                });
    }

    private void updateCourseIfNeeded() {
        this.show();

        // CourseManager must hold a course, since isNeedUpdate is called without a null check;
        // loadCourse and the cached path check for one first. The current course is rendered at
        // once by show(), and only a course flagged for update is fetched again.
        if (CourseManager.getInstance().getCourse().isNeedUpdate()) {
            final LoadingDialog loading = LoadingDialog.create(this.activity);
            loading.setText("正在更新课程");
            loading.show();

            Subscription s = this.
                    fetchCourseUnits(CourseManager.getInstance().getCourse()).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Subscriber<Course>() {

                @Override
                public void onNext(Course course) {
                    // applyCourse stores the fresh course and renders again. The loading dialog is
                    // dismissed there and again in onCompleted. On failure the course already
                    // shown stays and a toast appears.
                    this.applyCourse(course);
                }

                @Override
                public void onCompleted() {
                    loading.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    loading.dismiss();
                    activity.showToast("更新失败");
                }

                private void applyCourse(Course course) {
                    loading.dismiss();
                    CourseManager.getInstance().setCourse(course);
                    show();
                }
            });

            this.subscriptions.add(s);
        }
    }

    /**
     * Does nothing without a course. Otherwise it caches the course, makes sure CourseManager
     * holds a user course by loading one from UserCourseRepository by course id when it is
     * missing, and saves that user course back.
     */
    private void show() {
        Course course = CourseManager.getInstance().getCourse();
        if (course == null) {
            return;
        }

        CourseRepository.getInstance().cacheCourse(course);

        UserCourse userCourse = CourseManager.getInstance().getUserCourse();
        if(userCourse == null){
            userCourse = UserCourseRepository.getInstance().getUserCourse(course.getId());
            CourseManager.getInstance().setUserCourse(userCourse);
        }
        UserCourseRepository.getInstance().saveUserCourse(userCourse);

        // A null unit list leaves the rows already in the adapter unchanged.
        if(course != null && course.getUnits() != null){
            this.adapter.setUnits(course.getUnits());
        }

        // Only the first call subscribes, so the list follows the finished count of the user
        // course that was current then. Each emitted count only triggers notifyDataSetChanged and
        // its value goes unused; the click listener reads the count from CourseManager itself.
        if (!countObserverAdded) {
            countObserverAdded = true;
            Subscription subscription = CourseManager.getInstance().getUserCourse().
                    getFinishedUnitsCountObservable().
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1() {
                        @Override
                        public void call(Object value) {
                            notifyCountChanged((Integer) value);
                        }

                        private void notifyCountChanged(Integer change) {
                            adapter.notifyDataSetChanged();
                        }
                    });
            this.subscriptions.add(subscription);
        }
    }
}
