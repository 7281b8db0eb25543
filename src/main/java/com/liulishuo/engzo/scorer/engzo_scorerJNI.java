/*
 * Native bindings of the scorer engine. Every call except the constructor takes the native
 * object's address as a long, together with the Java wrapper. The native library must be loaded
 * before any method runs, or the JVM throws UnsatisfiedLinkError.
 */
package com.liulishuo.engzo.scorer;

/**
 * Native entry points of the scorer engine (library "engzoscorer_jni", loaded by EngzoScorerEx).
 */
public class engzo_scorerJNI {
  public final static native long new_EngzoScorer__SWIG_0(String configPath);
  /**
   * The long ptr is the address that new_EngzoScorer__SWIG_0 returned.
   */
  public final static native void delete_EngzoScorer(long ptr);
  public final static native void EngzoScorer_setScoreModel(long ptr, EngzoScorer self, String modelPrefix);
  public final static native int EngzoScorer_startScorer(long ptr, EngzoScorer self, String parameter, String token, int mode);
  public final static native int EngzoScorer_processRaw(long ptr, EngzoScorer self, short[] data, long num);
  public final static native void EngzoScorer_endScorer(long ptr, EngzoScorer self);
  public final static native String EngzoScorer_getReport(long ptr, EngzoScorer self);
  public final static native String EngzoScorer_getVersion(long ptr, EngzoScorer self);
  public final static native int EngzoScorer_getEndpointerStatus(long ptr, EngzoScorer self);
}
