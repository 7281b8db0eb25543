/*
 * Turns speech-scoring JSON results into per-word scores and HTML in which each word is coloured
 * by its score, and stores Sentence rows in SQLite. Scores are bucketed by scoreLevel.
 * colorizeWords wraps words in font tags that carry colour placeholders, and applyColorTags later
 * swaps those placeholders for colours from a ColorTheme, so colorizing must run before the tags
 * are applied. toDetailedScoreString chains wordScores, colorizeWords and applyColorTags in that
 * order. The database methods run on the lazily created singleton and go through DatabaseHelper.
 */
package com.liulishuo.block.cms.modelhelper;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.Sentence;

import java.util.List;

import app.ColorTheme;
import app.DatabaseHelper;
import app.SettingsManager;
import app.lesson.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentenceHelper {

    public enum ScoreLevel {

        /**
         * Bad for 0 <= score <= 40; good for score > 80, normal otherwise
         */
        Bad, Normal, Good
    }
    
    /* score level */
    public static ScoreLevel scoreLevel(int score) {

        // Checked top-down: 95 gives Good, 40 gives Bad and 41 to 80 give Normal. A negative score
        // such as -5 also falls to Normal, because the Bad branch needs score >= 0.
        if (score > 80)
            return ScoreLevel.Good;
        else if (score >= 0 && score <= 40)
            return ScoreLevel.Bad;
        else
            return ScoreLevel.Normal;
    }

    /* replace the bad/normal/good color placeholders with the colors
     * of the current color theme
     */
    public static String applyColorTags(String text) {
        if (text == null || TextUtils.isEmpty(text))
            return text;

        // Colours come from the theme that is current at call time, so the string is resolved
        // against whichever scheme is selected when this runs. Each placeholder is replaced in all
        // of its occurrences.
        ColorTheme ct = SettingsManager.getInstance().getColorTheme();
        text = text.replace("《#{bad}#》", ct.getBadColor())
                   .replace("《#{normal}#》", ct.getNormalColor())
                   .replace("《#{good}#》", ct.getGoodColor());

        return text;
    }

    public static String applyColorTags(String text, int colorScheme) {
        if (text == null || TextUtils.isEmpty(text))
            return text;

        // Same substitution as the one-argument overload, but it uses the theme of the given
        // scheme instead of the current one.
        ColorTheme ct = SettingsManager.getInstance().getColorTheme(colorScheme);
        text = text.replace("《#{bad}#》", ct.getBadColor())
                   .replace("《#{normal}#》", ct.getNormalColor())
                   .replace("《#{good}#》", ct.getGoodColor());

        return text;
    }

    public static String colorizeWords(int[] score, String text) {
        if (score == null || score.length <= 0)
            return text;

        String result = text;
        // don't colorize text if errors occur
        try {
            String[] splits = text.split("\\s+");

            StringBuilder sb = new StringBuilder();
            // Words and scores pair by position, and extras on either side are dropped; three
            // words with two scores give two coloured words.
            int n = Math.min(score.length, splits.length);
            for (int i = 0; i < n; ++i) {
                ScoreLevel level = SentenceHelper.scoreLevel(score[i]);
                // Each word keeps a trailing space inside its font tag, so the output ends with a
                // space, and the colour attribute holds a placeholder that applyColorTags must
                // resolve later. For scores [90, 30] and "good bad", the first word gets the good
                // placeholder and the second the bad one.
                if (level == ScoreLevel.Good)
                    sb.append(String.format("<font color=\"%s\">%s </font>", "《#{good}#》", splits[i]));
                else if (level == ScoreLevel.Bad)
                    sb.append(String.format("<font color=\"%s\">%s </font>", "《#{bad}#》", splits[i]));
                else
                    sb.append(String.format("<font color=\"%s\">%s </font>", "《#{normal}#》", splits[i]));
                result = sb.toString();
            }
        } catch (Exception e) {
            // Any failure, such as a null text, returns the input unchanged rather than partial
            // HTML.
            result = text;
        }
        return result;
    }

    public static int overallScore(JSONObject result) {
        // The try is the body of this if: a result with a non-null error field skips parsing and
        // returns 0, and so does a missing or non-numeric overall. Fractional scores are
        // truncated, so 79.9 becomes 79.
        if (result.isNull("error"))
        try {
            return (int) result.getDouble("overall");
        } catch (JSONException e) {
            return 0;
        }
        return 0;
    }

    public static int[] wordScores(JSONObject result, int wordCount) {
        // The array always has wordCount entries, zero-filled, so callers can index it even when
        // the result has an error or fewer words.
        int[] score = new int[wordCount];
        for (int i = 0; i < wordCount; ++i)
            score[i] = 0;

        // Only a result with no error is parsed. An exception part way through keeps the scores
        // already filled and leaves the rest at 0.
        if (result.isNull("error"))
        try {
            JSONArray words = result.getJSONArray("words");
            int n = Math.min(wordCount, words.length());
            for (int i = 0; i < n; ++i) {
                JSONObject wordResult = words.getJSONObject(i);
                JSONObject wordScores = wordResult.getJSONObject("scores");
                score[i] = (int) wordScores.getDouble("overall");
            }
        } catch (JSONException e) {
        }

        return score;
    }

    /**
     * The report's words as HTML, each coloured by its score in the current theme. A report
     * without words gives an empty string.
     */
    public static String toDetailedScoreString(JSONObject report) {
        JSONArray words = report.optJSONArray("words");
        if (words == null)
            return "";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < words.length(); ++i) {
            // Words are joined by single spaces, so the whitespace split in colorizeWords yields
            // them in the same order as their scores.
            text.append(i > 0 ? " " : "").append(words.optJSONObject(i).optString("word"));
        }
        return applyColorTags(colorizeWords(wordScores(report, words.length()), text.toString()));
    }

    /**
     * Created on the first getInstance call; the helper holds no other state.
     */
    private static SentenceHelper instance = null;
    
    private SentenceHelper() {
    }
    
    public static SentenceHelper getInstance() {
        if (instance == null) {
            instance = new SentenceHelper();            
        }
        return instance;
    }

    public void deleteByLessonId(String lessonId){
        final SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase(true);
        final String sql = String.format("DELETE FROM %s where %s=? ", "Sentence", "lessonId");
        // The lesson id is passed as a bound argument, not formatted into the SQL.
        database.execSQL(sql, new Object[] { lessonId });
    }

    public void save(Sentence item) {
        if (item == null) return;
        // Id plus act type form the key columns, so one id can have a row per act type, and saving
        // again updates that row.
        DatabaseHelper.getInstance().<Sentence>saveOrUpdate(
                AppContext.getContext(),
                item,
                new String[] { "id", "acttype" },
                new String[] { item.getId(), String.valueOf(item.getActType().toInt()) });
    }
    
    public void saveAll(List<Sentence> items) {
        if (items == null || items.size() <= 0) return;
        for (Sentence item : items) {
            this.save(item);
        }
    }

    /**
     * Matches on the lesson id and the integer form of the act type, the same encoding that save
     * writes.
     */
    public List<Sentence> findByLessonAndType(String lessonId, ActType type) {
        String where = String.format("%s=? and %s=?", "lessonId", "acttype");
        String[] args = new String[] { lessonId, String.valueOf(type.toInt()) };
        return DatabaseHelper.getInstance().<Sentence>query(AppContext.getContext(), where, args, null, null, Sentence.class);
    }
}
