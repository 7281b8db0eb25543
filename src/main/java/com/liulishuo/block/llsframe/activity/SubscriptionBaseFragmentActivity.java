/*
 * Gives subclasses one CompositeSubscription to add their Rx subscriptions to; all of them are
 * unsubscribed in onDestroy.
 */
package com.liulishuo.block.llsframe.activity;

import rx.subscriptions.CompositeSubscription;

/** Holds the screen's Rx subscriptions and ends them all when the screen is destroyed. */
public class SubscriptionBaseFragmentActivity extends BaseFragmentActivity {

    protected CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onDestroy() {
        // Once a CompositeSubscription is unsubscribed, anything added to it later is unsubscribed
        // at once. Subscriptions added after onDestroy therefore do not keep running.
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
