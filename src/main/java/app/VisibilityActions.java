/*
 * bind ties an Rx Action1 to one view, so a stream of booleans can drive its visibility.
 */
package app;

import android.view.View;

import rx.functions.Action1;

public class VisibilityActions {

    /** An action showing the view on true and removing it (GONE) on false. */
    public static Action1<Boolean> bind(final View view) {
        return new Action1<Boolean>() {
            @Override
            public void call(Boolean visible) {
                // GONE rather than INVISIBLE, so the hidden view takes no layout space; a null
                // Boolean throws on unboxing.
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        };
    }
}
