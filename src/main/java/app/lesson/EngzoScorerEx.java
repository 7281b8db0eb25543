/*
 * Starts scoring of a sentence or free text by normalising its words and handing them, with an
 * output file path, to the inherited startScorer. Each word is lowercased, loses one punctuation
 * mark at each end, and is joined to the others with single spaces. The native library loads when
 * the class is initialised. The singleton reads its model paths from ScorerPaths, so those paths
 * must be set first, as ScorerInitializer does.
 */
package app.lesson;

import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.engzo.scorer.EngzoScorer;

import java.io.File;

public class EngzoScorerEx extends EngzoScorer{

	private final String TAG = "EngzoScorerEx";
	private static EngzoScorerEx instance = null;
	static {
        System.loadLibrary("engzoscorer_jni");
    }
	
	/**
	 * The packed model is applied only when its path is non-empty, which ScorerInitializer
	 * arranges by passing an empty path when packed models are off.
	 */
	public EngzoScorerEx() {
		super(ScorerPaths.getInstance().getModelDir());
		if (!TextUtils.isEmpty(ScorerPaths.getInstance().getPackedModelDir())) {
			setScoreModel(ScorerPaths.getInstance().getPackedModelDir());
		}
	}

	static public EngzoScorerEx getInstance() {
		if (instance == null) {
			instance = new EngzoScorerEx();
		}
		return instance;
	}
	
	/**
	 * When the phoneme equals a normalised word, only the first match is scored: its 1-based
	 * position is passed and the word list becomes the phoneme. For example, "Hello, World!" with
	 * phoneme "World" gives the position 2 and the list "world". The returned tokens keep their
	 * punctuation.
	 */
	public String[] scoreSentence(Sentence sentence, String phoneme) {
        boolean scorePhoneme = (phoneme != null && !TextUtils.isEmpty(phoneme));
        if (scorePhoneme) {
        	phoneme = phoneme.toLowerCase();
        }
        int scoreWordIndex = 0;
        
		int wordIndex = 1;
		// Builds the path <lessonDir>/<lessonId>/<sentenceId>.c.
		String scoreFilePath = String.format("%s%s.c", StorageConfig.getInstance().getLessonDir() + File.separator + sentence.getLessonId() + File.separator, sentence.getId());
		String[] words = sentence.getSpokenText().split("\\s+");
		String wordList = "";
		for(String wordEx:words) {
			String word = wordEx.toLowerCase();
			// Only one character is removed at each end, so "\"hi!\"" becomes "hi!".
			word = word.replaceAll("^[!?,.;\":]", "");
			word = word.replaceAll("[!?,.;\":]$", "");
			if (wordList.length() == 0) {
				wordList += word;
	    	}
	    	else {
	    		wordList += (" " + word);
	    	}
	    	// only the first matching word is scored
	    	if (scorePhoneme) {
	    		if (phoneme.compareTo(word) == 0) {
		    		scorePhoneme = false;
		    		scoreWordIndex = wordIndex;
		    	}
	    	}
	    	wordIndex++;
		}
    	if (scoreWordIndex > 0) {
    		wordList = phoneme;
    	}
		int startScorer = startScorer(scoreFilePath, wordList, scoreWordIndex);
		Log.i(TAG, "startScorer=" + startScorer);
		return words;
	}
	/**
	 * Uses the same normalisation as scoreSentence, but passes index 0, so the whole text is
	 * scored.
	 */
	public String[] scoreText(String scoreFilePath, String text) {
		String[] words = text.split("\\s+");
		String wordList = "";
		for(String wordEx:words) {
			String word = wordEx.toLowerCase();
			word = word.replaceAll("^[!?,.;\":]", "");
			word = word.replaceAll("[!?,.;\":]$", "");
			if (wordList.length() == 0) {
				wordList += word;
	    	}
	    	else {
	    		wordList += (" " + word);
	    	}
		}
		int startScorer = startScorer(scoreFilePath, wordList, 0);
		Log.i(TAG, "startScorer=" + startScorer);
		return words;
	}
}
