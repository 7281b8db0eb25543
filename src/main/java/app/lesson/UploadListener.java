/*
 * The callbacks an upload reports to: progress as current of total, then success, or failure with
 * its cause.
 */
package app.lesson;

/** Progress and outcome of one upload. */
public interface UploadListener {

    void onSuccess();

    void onProcess(long current, long total);

    void onFailure(Throwable ex);
}
