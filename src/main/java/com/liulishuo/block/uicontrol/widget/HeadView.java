/*
 * Header bar that inflates a title and back image, configures them from XML attributes, and
 * forwards back-image clicks to a registered listener. Both constructors end in the same inflation
 * path, since the one-argument form delegates with null attributes.
 */
package com.liulishuo.block.uicontrol.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.block.uicontrol.R;

public class HeadView extends RelativeLayout {

    private TextView titleText;
    private ImageView backImage;
    private BackListener listener;

    public HeadView(Context context) {
        this(context, null);
    }

    /**
     * Title text comes from block_h_title; block_h_hide hides the back image, and block_h_back_src
     * replaces its drawable.
     */
    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View rootView = mInflater.inflate(R.layout.blockuicontrol_head, this, true);
        titleText = (TextView) rootView.findViewById(R.id.blockhead_title_text);
        backImage = (ImageView) findViewById(R.id.blockhead_back_image);
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setOnListener can be called before or
                // after inflation; with none set, clicks do nothing.
                if (listener != null) {
                    listener.onBackClick(v);
                }
            }
        });
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BlockHead);
            titleText.setText(ta.getString(R.styleable.BlockHead_block_h_title));
            if (ta.getBoolean(R.styleable.BlockHead_block_h_hide, false)) {
                // INVISIBLE rather than GONE keeps the image's space, so the title layout does not
                // shift.
                backImage.setVisibility(INVISIBLE);
            }
            int resId = ta.getResourceId(R.styleable.BlockHead_block_h_back_src, 0);
            // Zero means the attribute was absent, so the drawable from the layout stays.
            if (resId != 0) {
                backImage.setImageResource(resId);
            }
            ta.recycle();
        }

    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitle(String s) {
        titleText.setText(s);
    }

    public void setOnListener(BackListener listener) {
        this.listener = listener;
    }

    public interface BackListener {
        void onBackClick(View v);
    }
}
