/*
 * Fragment base that keeps the hosting activity, ends every Rx subscription added to subscriptions
 * when the fragment is destroyed, and forwards analytics to EventTracker.
 */
package app.lesson;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;

import rx.subscriptions.CompositeSubscription;

/** Fragment base: the hosting activity, Rx subscriptions ended on destroy, and analytics. */
public class BaseFragment extends Fragment {

    protected BaseFragmentActivity activity;
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseFragmentActivity, or this cast throws ClassCastException.
        activity = (BaseFragmentActivity) context;
    }

    @Override
    public void onDestroy() {
        // Ends every subscription still held, so async work cannot call back into a destroyed
        // fragment.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    public void trackEvent(String name, EventParam... params) {
        EventTracker.trackEvent(activity, name, params);
    }

    /** ids are, in order: course id, unit id, lesson id. */
    public void trackPage(String category, String pageName, String... ids) {
        EventTracker.trackPage(activity, category, pageName, ids);
    }
}
