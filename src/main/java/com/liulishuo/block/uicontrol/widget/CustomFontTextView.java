/*
 * Text view that hands its XML attributes and any later font path to TypefaceHelper.
 */
package com.liulishuo.block.uicontrol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import font.TypefaceHelper;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(attrs);
    }

    /**
     * Applies no typeface attributes, unlike the constructor used by inflation.
     */
    public CustomFontTextView(Context context) {
        super(context);
    }

    private void initTypeface(AttributeSet attrs) {
        // Skips the helper inside the layout editor preview.
        if (!this.isInEditMode()) {
            TypefaceHelper.applyAttributes(attrs, this);
        }
    }
    
    public void setTypeface(String path) {
        TypefaceHelper.applyTypeface(this, path);
    }
}
