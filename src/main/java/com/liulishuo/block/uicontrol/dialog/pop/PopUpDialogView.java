/*
 * Wraps an inflated dialog layout and exposes setters that fill its title, message, secondary
 * message and three button backgrounds. The child views are looked up once in onFinishInflate, so
 * every setter needs this view to come from layout inflation and to have finished inflating. The
 * title and message setters reveal their enclosing panels, while the secondary message reveals
 * only its own text view, so content stays hidden until a setter is called for it.
 */
package com.liulishuo.block.uicontrol.dialog.pop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.block.uicontrol.R;

public class PopUpDialogView extends RelativeLayout {
    private TextView titleText, messageText, messagePlusText;
    private Button yesButton, noButton, cancelButton;

    /**
     * Changes the visibility of the whole message panel, not just the message text, so any other
     * children of that panel appear or vanish with it.
     */
    public void setMessageVisiable(int visibility){
        findViewById(R.id.dialog_message_panel).setVisibility(visibility);
    }

    public void setTitleVisiable(int visibility){
        findViewById(R.id.dialog_title_panel).setVisibility(visibility);
    }

    /**
     * Returns the title text view itself, not the title panel that setTitleVisiable toggles.
     */
    public View getTitleView(){
        return titleText;
    }

    public PopUpDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopUpDialogView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        titleText = (TextView) findViewById(R.id.dialog_title);
        messageText = (TextView) findViewById(R.id.dialog_message);
        messagePlusText = (TextView) findViewById(R.id.dialog_message_plus);
        yesButton = (Button) findViewById(R.id.dialog_yes);
        noButton = (Button) findViewById(R.id.dialog_no);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);

        super.onFinishInflate();
    }

    public void setTitle(int resid) {
        setTitleVisiable(VISIBLE);
        titleText.setText(resid);
    }

    public void setTitle(CharSequence c) {
        setTitleVisiable(VISIBLE);
        titleText.setText(c);
    }

    public void setMessage(int resId) {
        setMessageVisiable(VISIBLE);
        messageText.setText(resId);
    }

    public void setMessage(CharSequence c) {
        setMessageVisiable(VISIBLE);
        messageText.setText(c);
    }
    
    public void setMessagePlus(int resId) {
        messagePlusText.setVisibility(VISIBLE);
        messagePlusText.setText(resId);
    }

    public void setMessagePlus(CharSequence c) {
        messagePlusText.setVisibility(VISIBLE);
        messagePlusText.setText(c);
    }

    /**
     * Each argument is a drawable resource id set as a background, not a colour value.
     */
    public void setBtnColor(int resIdYes, int resIdNo, int resIdCancel) {
        yesButton.setBackgroundResource(resIdYes);
        noButton.setBackgroundResource(resIdNo);
        cancelButton.setBackgroundResource(resIdCancel);
    }
}
