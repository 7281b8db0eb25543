/*
 * Shows a sentence, its translation and a score, all set by one call to setContent.
 */
package com.liulishuo.babel.spanish.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.babel.spanish.R;
import com.liulishuo.block.uicontrol.widget.ScoreView;

public class ReportView extends RelativeLayout {
    private TextView originView;
    private TextView translatedView;
    private ScoreView scoreView;

    public ReportView(Context context) {
        this(context, null);
    }

    public ReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.report_view, this, true);

        scoreView = (ScoreView) findViewById(R.id.scoreview);
        originView = (TextView) findViewById(R.id.origin_text);
        translatedView = (TextView) findViewById(R.id.translated_text);
    }

    /**
     * The translation and the score are set even when the origin text is skipped.
     */
    public void setContent(String originText, String translation, int score) {
        setOriginTextHtml(originText);
        translatedView.setText(translation);
        scoreView.setScore(score);
    }

    /**
     * Renders the text as HTML. Empty or null text, or text that throws while parsing, leaves the
     * view showing whatever it showed before.
     */
    private void setOriginTextHtml(String originText) {
        if (TextUtils.isEmpty(originText)) {
            return;
        }

        try {
            originView.setText(Html.fromHtml(originText));
        }catch (Exception e) {
            // can't parse html
        }
    }
}
