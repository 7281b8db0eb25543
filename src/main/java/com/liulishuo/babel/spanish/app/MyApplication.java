/*
 * Sets up the app process. MultiDex is installed when the base context attaches, and onCreate
 * records the singleton. initialize() returns an Observable that does the real setup only when
 * subscribed. Core setup configures the app context, the image loader and a listener that signs
 * the user out on errors from ErrorBus. Late setup configures modules, theme, storage names,
 * sharing, scoring and analytics, copies bundled sound effects, and starts the sync and cache
 * managers. getInstance() returns null until onCreate has run, and a second initialize() call
 * gives an Observable that runs no setup.
 */
package com.liulishuo.babel.spanish.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import com.liulishuo.babel.spanish.R;
import com.liulishuo.babel.spanish.activity.MainActivity;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;
import com.liulishuo.block.uicontrol.widget.ScoreView;
import com.liulishuo.block.umeng.ChannelHelper;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

import android.database.sqlite.SQLiteDatabase;

import app.lesson.AccessInfo;
import lesson.ApiConfig;
import lesson.Analytics;
import lesson.AppConfig;
import app.lesson.AppContext;
import app.lesson.AssetCopier;
import lesson.CacheManager;
import app.lesson.ConfigManager;
import lesson.DatabaseHandler;
import lesson.DatabaseManager;
import lesson.ErrorBus;
import lesson.EventLogger;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import lesson.ModuleInitializer;
import app.lesson.ScorerInitializer;
import app.lesson.UserManager;
import app.lesson.ShareConfig;
import lesson.SyncManager;
import lesson.ThemeConfig;
import lesson.ThemeManager;
import lesson.Tracker;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyApplication extends Application {
    /**
     * Set in onCreate; other classes read it through getInstance(), and initCoreServices uses it
     * as the Context for every service it configures.
     */
    private static MyApplication instance;
    /**
     * Becomes true on the first initialize() call, before any setup has actually run.
     */
    private boolean initStarted = false;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can be loaded when the app starts.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public boolean isInitStarted() {
        return initStarted;
    }

    // Core services are set up on the main thread, the remaining ones on a new thread afterwards.
    public Observable<Object> initialize() {
        // A repeated call gets an Observable that emits a single null and completes without
        // running any setup.
        if (initStarted) {
            return Observable.just(null);
        }
        // The flag is set when the method is called, not when the result is subscribed. Only the
        // first returned Observable runs setup, so if nobody subscribes to it, nothing is ever
        // initialized.
        initStarted = true;
        // The late step is chained with flatMap, so it starts only after initCoreServices has
        // finished and emitted. Its own subscribeOn then moves that work off the main thread.
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                initCoreServices();
                subscriber.onNext(null);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).flatMap(new Func1<Object, Observable<?>>() {
            @Override
            public Observable<?> call(Object o) {
                return Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        initLateServices();
                        subscriber.onNext(null);
                    }
                }).subscribeOn(Schedulers.newThread());
            }
        });
    }

    /**
     * Passed to ApiConfig in initCoreServices; table creation for a new database is delegated to
     * DatabaseManager.
     */
    private DatabaseHandler databaseHandler = new DatabaseHandler() {
        @Override
        public void onCreate(SQLiteDatabase db) {
            DatabaseManager.getInstance().onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    };

    private void initCoreServices() {
        // AppContext.setup must run before AppContext.set so the context exists when the values
        // are recorded. The user id is read from UserManager at this moment, not later.
        AppContext.setup(instance);
        AppConfig cfg = AppConfig.getInstance();
        AppContext.set(cfg.getAppId(), cfg.isDebug(), UserManager.getInstance().getUser().getId(),
                cfg.getBaseUrl(), new AccessInfo(cfg.getUsername(), cfg.getToken(), cfg.getDeviceId(), ChannelHelper.getChannel(instance).toString()),
                new ApiConfig(cfg.getServerUrl(), cfg.getApiKey(), 1, databaseHandler));

        // Uses three loader threads, turns on memory and disk caching by default and names cache
        // files by MD5 hash. LIFO order means the most recently requested image loads first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(instance)
                .threadPoolSize(3)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCacheSize(52428800)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
        // Errors are observed on the main thread because the handler starts an activity and shows
        // a Toast.
        ErrorBus.getInstance().errors().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Each emitted item is cast to RetrofitError. handleError ignores the error's
                // details and acts only when the current user has a non-empty id: it returns to
                // MainActivity, clears the user and shows the logout message.
                handleError((RetrofitError)o);
            }
            public void handleError(RetrofitError error) {
                if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getId())) {
                    BaseFragmentActivity.launch(MainActivity.class.getName());
                    UserManager.getInstance().setUser(null);
                    Toast.makeText(instance, R.string.userlogout, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Runs on the new thread created in initialize(), after initCoreServices has completed.
     */
    private void initLateServices() {
        ModuleInitializer.init(getInstance(), false);
        ThemeManager.getInstance().apply(new ThemeConfig("#f4395b", "#000000", "#78b769"));
        ThemeManager.getInstance().apply(new ThemeConfig("#f4395b", "#ffffff", "#78b769"));
        ConfigManager.getInstance().setDomain("bucketdomain_attach", AppConfig.getInstance().getBucketDomainAttach());
        ConfigManager.getInstance().setDomain("bucketdomain_audio", AppConfig.getInstance().getBucketDomainAudio());
        ConfigManager.getInstance().setName("bucketname_attach", AppConfig.getInstance().getBucketNameAttach());
        ConfigManager.getInstance().setName("buecktname_audio", AppConfig.getInstance().getBucketNameAudio());
        ShareConfig.set(R.drawable.ic_launcher, AppConfig.getInstance().getShareUrl(), "babel");
        ScorerInitializer.init(getInstance(), false);
        Analytics.init(getInstance(), AppConfig.getInstance().getAnalyticsKey(), AppConfig.getInstance().getAnalyticsSecret(), AppConfig.getInstance().getAnalyticsChannel());
        EventLogger.setTracker(Tracker.getInstance());

        ScoreView.setColorResourceId(getInstance(), R.color.fc_red, R.color.fc_yellow, R.color.fc_green);

        // Sound effects are copied from the assets folder when the data directory is missing,
        // cannot be listed (list() returns null) or is empty. A directory holding even one entry
        // is left as it is.
        try {
            File dataDir = new File(AppConfig.getInstance().getDataPath());
            boolean doCopy = true;

            if (dataDir.exists()) {
                String[] list = dataDir.list();
                if (list != null && list.length > 0)
                    doCopy = false;
            }

            if (doCopy) {
                dataDir.mkdirs();
                AssetCopier.copy(getInstance(), "soundeffect", AppConfig.getInstance().getDataPath());
            }
        }
        catch (Exception e) {
            // Any failure in the copy is printed and swallowed, so the sync and cache managers
            // below still start.
            e.printStackTrace();
        }

        SyncManager.getInstance().start();
        CacheManager.getInstance().start();
    }
}
