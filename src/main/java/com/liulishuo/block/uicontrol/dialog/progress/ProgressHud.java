/*
 * Shows a progress layout with an optional message taken from XML attributes or set later, and can
 * swallow clicks aimed at views behind it. Only the two-argument constructor inflates the layout
 * and finds the message view, so setMessage relies on that path.
 */
package com.liulishuo.block.uicontrol.dialog.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liulishuo.block.uicontrol.R;

public class ProgressHud extends LinearLayout {

    private TextView messageText;

    public ProgressHud(Context context) {
        super(context, null);
    }

    public ProgressHud(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.progress_hud, this, true);

        messageText = (TextView)findViewById(R.id.message_text);

        String message = "";
        // Defaults used when no attribute set is given or an attribute is missing.
        boolean dissableClick = false;

        if (attributeSet != null) {
            TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.ProgressHub);
            message = ta.getString(R.styleable.ProgressHub_ph_text);
            dissableClick = ta.getBoolean(R.styleable.ProgressHub_ph_dissableClick, false);
            ta.recycle();
        }
        setMessage(message);

        if (dissableClick) {
            // An empty listener still makes this view clickable, so it consumes taps instead of
            // passing them to views underneath.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Null or empty text hides the message view entirely with GONE, so it takes no space; the
     * constructor passes null when ph_text is absent.
     */
    public void setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
            messageText.setVisibility(VISIBLE);
        } else {
            messageText.setVisibility(GONE);
        }
    }

}
