/*
 * Wraps a native scorer object behind a long pointer and forwards each public call to
 * engzo_scorerJNI with that pointer and the wrapper itself. The public constructor creates the
 * native object and marks it owned. delete, also reached from finalize, frees the object at most
 * once and then zeroes the pointer.
 */
package com.liulishuo.engzo.scorer;

public class EngzoScorer {
  /**
   * True only when this wrapper must free the native object; it is cleared before the free, so a
   * repeated delete cannot free it twice.
   */
  protected boolean owned;
  protected EngzoScorer(long nativePtr, boolean owned) {
    this.owned = owned;
    this.nativePtr = nativePtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePtr != 0) {
      if (owned) {
        owned = false;
        engzo_scorerJNI.delete_EngzoScorer(nativePtr);
      }
      nativePtr = 0;
    }
  }

  /**
   * Holds zero after delete; any method called after that still passes zero to the native layer.
   */
  private long nativePtr;
  public EngzoScorer(String engzo_config_path) {
    this(engzo_scorerJNI.new_EngzoScorer__SWIG_0(engzo_config_path), true);
  }

  public void setScoreModel(String model_prefix) {
      engzo_scorerJNI.EngzoScorer_setScoreModel(nativePtr, this, model_prefix);
  }


  public int startScorer(String parameter, String token, int mode) {
    return engzo_scorerJNI.EngzoScorer_startScorer(nativePtr, this, parameter, token, mode);
  }

  public int processRaw(short[] data, long num) {
    return engzo_scorerJNI.EngzoScorer_processRaw(nativePtr, this, data, num);
  }

  public void endScorer() {
    engzo_scorerJNI.EngzoScorer_endScorer(nativePtr, this);
  }

  public String getReport() {
    return engzo_scorerJNI.EngzoScorer_getReport(nativePtr, this);
  }

  public String getVersion() {
    return engzo_scorerJNI.EngzoScorer_getVersion(nativePtr, this);
  }

  public int getEndpointerStatus() {
    return engzo_scorerJNI.EngzoScorer_getEndpointerStatus(nativePtr, this);
  }

}
