/*
 * Saves a dialog's sentence list through SentenceHelper, using a lazily created singleton. A null
 * dialog is ignored.
 */
package app.lesson;

import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.cms.modelhelper.SentenceHelper;

import java.util.List;

public class SentenceLoader {

	private static SentenceLoader instance;
	
	private SentenceLoader() {
		
	}
	
	static public SentenceLoader getInstance() {
		if (instance == null) {
			instance = new SentenceLoader();
		}
		return instance;
	}
	
	public void loadSentences(ActDialog actDialog) {
		if (actDialog == null) {
			return;
		}
		// The list is passed to saveAll exactly as the dialog returns it, without filtering.
		List<Sentence> sentenceList = actDialog.getSentenceList();
		SentenceHelper.getInstance().saveAll(sentenceList);
	}
	
}
