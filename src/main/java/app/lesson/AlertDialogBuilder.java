/*
 * Builds an AlertDialog whose content is one inflated PopUpDialogView, with up to three buttons.
 * Button texts and listeners are only collected by the setters, and create applies them to the
 * view's yes, no and cancel buttons. Titles and colours go straight to the view, so they hold
 * whether set before or after the buttons. A button shown by create always calls its listener with
 * the dialog and its DialogInterface constant, then dismisses the dialog.
 */
package app.lesson;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.liulishuo.babel.spanish.R;
import com.liulishuo.block.uicontrol.dialog.pop.PopUpDialogView;

/**
 * Builds an AlertDialog showing a PopUpDialogView. Positive, negative and neutral map to the
 * yes, no and cancel buttons; a button given no listener is hidden.
 */
public class AlertDialogBuilder {

    /** Button backgrounds for the codes of setButtonColors: 0 blue, 1 red, 2 gray, 3 green. */
    private static final int[] COLORS = {
            R.color.dialog_btn_blue, R.color.dialog_btn_red, R.color.dialog_btn_gray, R.color.dialog_btn_green};
    /**
     * BUTTON_IDS, WHICH, texts and listeners are all indexed alike: 0 positive, 1 negative, 2
     * neutral.
     */
    private static final int[] BUTTON_IDS = {R.id.dialog_yes, R.id.dialog_no, R.id.dialog_cancel};
    private static final int[] WHICH = {
            DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};

    private Context context;
    private PopUpDialogView view;
    /**
     * A text left at 0 is never shown, because a slot with no listener has its button hidden.
     */
    private int[] texts = new int[3];
    private DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];

    public AlertDialogBuilder(Context context) {
        this.context = context;
        this.view = (PopUpDialogView) LayoutInflater.from(context).inflate(R.layout.dialog_pop, null);
        // Only a title is ever shown, so the message panel starts hidden.
        this.view.setMessageVisiable(View.GONE);
    }

    public AlertDialogBuilder setTitle(int resId) {
        view.setTitle(resId);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setButton(0, textId, listener);
    }

    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setButton(1, textId, listener);
    }

    public AlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        return setButton(2, textId, listener);
    }

    /** Colour codes (0..3) of the positive, negative and neutral buttons. */
    public AlertDialogBuilder setButtonColors(int yes, int no, int cancel) {
        // Codes outside 0..3 throw ArrayIndexOutOfBoundsException; for example, setButtonColors(0,
        // 2, 2) gives a blue yes button and gray no and cancel buttons.
        view.setBtnColor(COLORS[yes], COLORS[no], COLORS[cancel]);
        return this;
    }

    /**
     * A later call for the same index replaces the earlier text and listener.
     */
    private AlertDialogBuilder setButton(int index, int textId, DialogInterface.OnClickListener listener) {
        texts[index] = textId;
        listeners[index] = listener;
        return this;
    }

    public AlertDialog create() {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        // Visibility is set both ways, so each button follows only the listener given for its
        // slot.
        for (int i = 0; i < 3; i++) {
            Button button = (Button) view.findViewById(BUTTON_IDS[i]);
            final DialogInterface.OnClickListener listener = listeners[i];
            if (listener == null) {
                button.setVisibility(View.GONE);
                continue;
            }
            final int which = WHICH[i];
            button.setVisibility(View.VISIBLE);
            button.setText(texts[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the dismiss, so it still sees the dialog open.
                    listener.onClick(dialog, which);
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }
}
