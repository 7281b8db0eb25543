/*
 * Entry screen that waits for the application to finish initialising, then puts either a login or
 * a home fragment into content_layout, depending on the current user. onCreate loads the user at
 * once if initialisation has already started, and otherwise runs MyApplication.initialize first.
 * loadUser reacts to every user emission on the main thread, and pageState stops the same fragment
 * from being replaced again.
 */
package com.liulishuo.babel.spanish.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.liulishuo.babel.spanish.R;
import com.liulishuo.babel.spanish.app.MyApplication;
import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.llsframe.activity.SubscriptionBaseFragmentActivity;

import lesson.CacheManager;
import app.LoginFragment;
import app.ProgressManager;
import app.lesson.UnitFragment;
import app.lesson.UserManager;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MainActivity extends SubscriptionBaseFragmentActivity {
    /**
     * 0 means no fragment shown yet, 1 the login fragment, 2 the home fragment.
     */
    private int pageState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        MyApplication app = MyApplication.getInstance();
        if (app.isInitStarted()) {
            // 隐藏“欢迎”界面
            activity.findViewById(R.id.welcome_view).setVisibility(View.GONE);
            // 加载User
            loadUser();
        } else {
            // 稍作延迟后初始化应用，完成后加载User
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 200 ms after onCreate; the result is observed on the main thread
                    // because loadUser touches views and fragments.
                    Subscription subscription = MyApplication.getInstance().initialize().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object obj) {
                            loadUser();
                        }
                    });
                    subscriptions.add(subscription);
                }
            }, 200);
        }
    }

    // 初始化User数据
    private void loadUser() {
        Subscription subscription = UserManager.getInstance().getUserObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object obj) {
                handleUser((User) obj);
            }

            public void handleUser(User user) {
                // Runs for each emitted user, so a later emission can switch between login and
                // home; a null user or one with an empty id counts as logged out.
                activity.findViewById(R.id.welcome_view).setVisibility(View.GONE);

                // 判断User数据是否正常
                if (user == null || TextUtils.isEmpty(user.getId())) {
                    showLoginFragment();
                } else {
                    showHomeFragment();
                    // These refreshes run on every emission with a valid user, even when the home
                    // fragment is already showing.
                    ProgressManager.getInstance().refresh();
                    CacheManager.getInstance().refresh();
                }
            }
        });
        subscriptions.add(subscription);
    }

    // 展示Login模块
    public void showLoginFragment() {
        if (pageState == 1)
            return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_layout, new LoginFragment());
        // commitAllowingStateLoss lets the swap happen even after the activity state has been
        // saved, but the change may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        pageState = 1;
    }

    // 展示主模块
    public void showHomeFragment() {
        if (pageState == 2)
            return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_layout, new UnitFragment());
        transaction.commitAllowingStateLoss();
        pageState = 2;
    }
}
