/*
 * Holds the model and packed-model directory paths in a lazily created singleton.
 * ScorerInitializer writes them before the EngzoScorerEx constructor reads them, and both start
 * out empty.
 */
package app.lesson;

public class ScorerPaths {

	private static ScorerPaths instance = null;
	
	private String modelDir = "";
	private String packedModelDir = "";

	private ScorerPaths() {
	}
	
	static public ScorerPaths getInstance() {
		if (instance == null) {
			instance = new ScorerPaths();
		}
		return instance;
	}
	
	public String getPackedModelDir() {
		return packedModelDir;
	}

	public void setPackedModelDir(String packedModelDir) {
		this.packedModelDir = packedModelDir;
	}

	public String getModelDir() {
		return modelDir;
	}

	public void setModelDir(String modelDir) {
		this.modelDir = modelDir;
	}
	
}
