/*
 * download wraps fetch in an Rx Observable that runs on an io thread. A subscriber on the main
 * thread forwards the progress integers, the completion or the error to the listener, and the
 * subscription is added to the caller's composite. fetch streams the zip straight from the HTTP
 * connection and unpacks the entries into a temporary sibling folder. It emits a percentage based
 * on the bytes read so far, then renames the folder into place. prepareLesson is separate and
 * works offline on the lesson model.
 */
package app;

import com.liulishuo.block.cms.model.Act;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.ActSentenceSpeaking;
import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Sentence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.lesson.SentenceLoader;
import app.lesson.StorageConfig;
import lesson.AppConfig;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Fetches a lesson's package (its sentence audio and avatars, a flat zip) from the server into
 * <lesson dir>/<lessonId>/. That folder appears only once the whole package is unpacked, since
 * its existence means "downloaded".
 */
public class DownloadManager {
    private static DownloadManager instance;

    public interface DownloadListener {
        void onProgress(Lesson lesson, int progress);

        void onFailure(Lesson lesson);

        void onSuccess(Lesson lesson);
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Downloads on an io thread; the listener hears progress (0-100) and the end on the main
     * thread. Unsubscribing the given subscriptions drops the remaining callbacks.
     */
    public void download(final Lesson lesson, CompositeSubscription subscriptions, final DownloadListener listener) {
        Subscription s = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                try {
                    fetch(lesson.getId(), subscriber);
                    // Completes only after fetch has renamed the folder, so onSuccess means the
                    // lesson folder exists.
                    subscriber.onCompleted();
                } catch (IOException e) {
                    // fetch has already removed the temporary folder on read and rename failures,
                    // so onFailure leaves no partial lesson folder behind.
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onNext(Integer progress) {
                listener.onProgress(lesson, progress);
            }

            @Override
            public void onCompleted() {
                listener.onSuccess(lesson);
            }

            @Override
            public void onError(Throwable e) {
                listener.onFailure(lesson);
            }
        });
        subscriptions.add(s);
    }

    /**
     * Unpacks into a temporary folder beside the lesson folder, then renames it.
     */
    private void fetch(String lessonId, Subscriber<? super Integer> subscriber) throws IOException {
        // Because the final folder marks a finished download, everything is written to lessonDir +
        // ".tmp" first.
        File lessonDir = new File(StorageConfig.getInstance().getLessonDir(), lessonId);
        File tmpDir = new File(lessonDir.getPath() + ".tmp");
        // Clears leftovers from an earlier interrupted download before unpacking again.
        delete(tmpDir);
        tmpDir.mkdirs();

        URL url = new URL(AppConfig.getInstance().getServerUrl() + "/lessons/" + lessonId + ".zip");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // getContentLength is -1 when the server sends no length; every percentage below is
            // then 0 until the final 100.
            long total = connection.getContentLength();
            // Counting beneath the ZipInputStream measures compressed bytes off the network, the
            // same thing the content length counts.
            CountingStream counter = new CountingStream(connection.getInputStream());
            ZipInputStream zip = new ZipInputStream(counter);
            byte[] buffer = new byte[8192];
            int reported = -1;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entries are written straight into tmpDir and no subfolders are created, so the
                // zip must be flat; an entry with a path fails to open, and the download aborts
                // through the catch below.
                OutputStream out = new FileOutputStream(new File(tmpDir, entry.getName()));
                try {
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                // Percent of bytes read, for example 350000 of 1000000 gives 35; it is computed
                // once per entry and emitted only when it changed.
                int percent = total > 0 ? (int) (counter.count * 100 / total) : 0;
                if (percent != reported) {
                    reported = percent;
                    subscriber.onNext(percent);
                }
            }
            zip.close();
            // Ensures a final 100 even when the length was unknown or the count never reached it.
            if (reported != 100) {
                subscriber.onNext(100);
            }
        } catch (IOException e) {
            // Rethrown after cleanup so that download's onError still fires.
            delete(tmpDir);
            throw e;
        } finally {
            connection.disconnect();
        }
        // renameTo fails, for instance, when lessonDir already exists with content; the temporary
        // copy is then discarded and the download reported as failed.
        if (!tmpDir.renameTo(lessonDir)) {
            delete(tmpDir);
            throw new IOException("cannot create " + lessonDir);
        }
    }

    /**
     * Removes only the folder's direct files and then the folder, without recursing, so a
     * subfolder would keep the folder in place; for a missing folder listFiles returns null and
     * nothing happens.
     */
    private static void delete(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }

    /**
     * Tags each dialog sentence with its lesson, act and act type, and stores the sentences. A
     * speaking sentence gets its lesson, by which the practice page finds its audio and avatar.
     */
    public void prepareLesson(Lesson lesson) {
        for (Act act : lesson.getActList()) {
            if (act.getActType() == ActType.SentenceSpeaking) {
                ((ActSentenceSpeaking) act.getItem()).getSentence().setLessonId(lesson.getId());
            }
            if (act.getActType() == ActType.Dialog) {
                ActDialog actDialog = (ActDialog) act.getItem();
                for (Sentence sentence : actDialog.getSentenceList()) {
                    sentence.setLessonId(lesson.getId());
                    sentence.setActId(act.getId());
                    sentence.setActType(act.getActType());
                }
                // Called after the tagging loop, so the loader receives sentences that already
                // carry their lesson, act and type.
                SentenceLoader.getInstance().loadSentences(actDialog);
            }
        }
    }

    /** Counts the bytes read from the connection, for the progress. */
    private static class CountingStream extends FilterInputStream {
        /**
         * Read by fetch after each entry; written only by the reading thread.
         */
        long count;

        CountingStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b != -1) {
                count++;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            // Only positive counts are added, so the -1 end-of-stream result never lowers the
            // total.
            if (n > 0) {
                count += n;
            }
            return n;
        }
    }
}
