/*
 * A title bar with a title, a subtitle and one operate control, filled from XML attributes or from
 * the setters. Clicks on the operate control go to the listener set through setOnListener; with no
 * listener set they are dropped.
 */
package com.liulishuo.babel.spanish.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.babel.spanish.R;

public class HeadView extends RelativeLayout {
    private TextView titleView;
    private TextView subTitleView;
    private View operateView;
    private OperateListener listener;

    public HeadView(Context context) {
        this(context, null);
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.head, this, true);
        titleView = (TextView) findViewById(R.id.title_text);
        subTitleView = (TextView) findViewById(R.id.subtitle_text);
        operateView = findViewById(R.id.operate_view);
        // Reads listener when the click happens, so a listener set after construction still gets
        // clicks.
        operateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOperate(v);
                }
            }
        });

        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.Head);

            titleView.setText(a.getString(R.styleable.Head_head_a_title));
            subTitleView.setText(a.getString(R.styleable.Head_head_b_subtitle));
            // INVISIBLE rather than GONE keeps the space the control takes in the layout.
            if(a.getBoolean(R.styleable.Head_head_c_hide_operate, false)) {
                operateView.setVisibility(View.INVISIBLE);
            }
            // Zero means the attribute is absent, and the background from the layout is kept.
            int resId = a.getResourceId(R.styleable.Head_head_d_operate_bg, 0);
            if(resId != 0) {
                operateView.setBackgroundResource(resId);
            }
            a.recycle();
        }
    }
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setSubTitle(int resId) {
        subTitleView.setText(resId);
    }

    public void setSubTitle(String text) {
        subTitleView.setText(text);
    }

    public void setOnListener(OperateListener listener) {
        this.listener = listener;
    }

    public interface OperateListener {
        void onOperate(View view);
    }
}
