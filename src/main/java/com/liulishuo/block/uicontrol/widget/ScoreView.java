/*
 * Shows a numeric score over a coloured round image, picking one of three colours by score band.
 * The colours and the low-score mode are static, so changing them affects every ScoreView on its
 * next setScore call. The image starts hidden and appears on the first setScore; only the
 * two-argument constructor inflates the layout, so setScore relies on that path.
 */
package com.liulishuo.block.uicontrol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.block.uicontrol.R;

public class ScoreView extends RelativeLayout {

    /**
     * Default band colours as ARGB ints, replaced by setColor or setColorResourceId.
     */
    private static int colorBad = 0xccf61111;
    private static int colorMid = 0xccff9900;
    private static int colorGood = 0xcc3ec702;
    private static boolean showLowScore = false;

    public static void setColor(int bad, int mid, int good) {
        colorBad = bad;
        colorMid = mid;
        colorGood = good;
    }

    /**
     * Resolves colour resource ids through the given context at call time; later resource changes
     * are not picked up.
     */
    public static void setColorResourceId(Context context, int bad, int mid, int good) {
        colorBad = context.getResources().getColor(bad);
        colorMid = context.getResources().getColor(mid);
        colorGood = context.getResources().getColor(good);
    }

    public static void setShowLowScore(boolean showLowScore) {
        ScoreView.showLowScore = showLowScore;
    }

    RoundImageView imageView;
    TextView scoreText;

    public ScoreView(Context context) {
        super(context, null);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.score, this, true);
        imageView = (RoundImageView) findViewById(R.id.score_imageview);
        imageView.setVisibility(INVISIBLE);
        scoreText = (TextView) findViewById(R.id.score_text);
    }

    public void setScore(int score) {
        // Bands: below 60 is bad, 60 to 79 is mid, 80 and above is good. For example, 75 gets
        // colorMid and text "75", while 45 with showLowScore false gets colorBad, icon_bad and
        // empty text.
        if (score < 60) {
            imageView.setBackgroundColor(colorBad);
            if (showLowScore) {
                // Resource 0 clears any earlier icon so the number is shown on the plain
                // background.
                imageView.setImageResource(0);
                scoreText.setText(String.valueOf(score));
            } else {
                imageView.setImageResource(R.drawable.icon_bad);
                scoreText.setText("");
            }
        } else if (score < 80) {
            imageView.setImageResource(0);
            imageView.setBackgroundColor(colorMid);
            scoreText.setText(String.valueOf(score));
        } else {
            imageView.setImageResource(0);
            imageView.setBackgroundColor(colorGood);
            scoreText.setText(String.valueOf(score));
        }
        imageView.setVisibility(VISIBLE);
    }
}
