package app.lesson;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import lesson.CacheManager;

public class ScorerInitializer {

	public static void init(Context context, boolean usePackedModel) {
		init(context, "core_lib", usePackedModel);
	}
	
	/**
	 * Copies the bundled model assets into files/<modelDirName> when that folder is missing or
	 * empty, then builds the scorer singleton. Copy errors are printed, the partial copy is removed,
	 * and the scorer is built regardless. An empty packed path makes the scorer skip the packed model.
	 */
	public static void init(Context context, String modelDirName, boolean usePackedModel) {
		String dirPath = context.getFilesDir().getPath() + File.separator + modelDirName;
		String packedPath = usePackedModel ? context.getFilesDir().getPath() + File.separator + modelDirName + File.separator + "packed_model" : "";
		ScorerPaths.getInstance().setModelDir(dirPath);
    	ScorerPaths.getInstance().setPackedModelDir(packedPath);
		try {
    		File scorerAssetsDir = new File(ScorerPaths.getInstance().getModelDir());
    		boolean reset = false;
	    	if (!scorerAssetsDir.exists()) {
	    		reset = true;
	    	}
	    	else {
	    		String[] files = scorerAssetsDir.list();
	    		if (files == null || files.length <= 0) {
	    			reset = true;
	    		}
	    	}
	    	if (reset) {
	    		scorerAssetsDir.mkdirs();
	    		try {
	    	    	AssetCopier.copy(context, modelDirName, ScorerPaths.getInstance().getModelDir());
	    		} catch (IOException e) {
	    			// A partial copy is removed, so that the next start copies again.
	    			CacheManager.delete(scorerAssetsDir);
	    			throw e;
	    		}
	    	}
    	} catch (Exception e) {
			e.printStackTrace();
		}
		EngzoScorerEx.getInstance();
	}
}
