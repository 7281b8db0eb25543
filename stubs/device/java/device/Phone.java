// Stand-in for the phone under Robolectric: it starts activities as the system would (launcher
// intent, startActivity, finish), gives Robolectric's MediaPlayer and AudioRecord shadows what a
// device's decoder and microphone give, keeps a media store, answers the camera, gallery and crop
// apps with a photo, and reads the screen back as text.
package device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
    /** Voice-like microphone: a 200 Hz tone with a syllable rhythm for 1.5 s, then silence. */
    public static final ShadowAudioRecord.AudioRecordSource VOICE = microphone(9000);
    public static final ShadowAudioRecord.AudioRecordSource SILENCE = microphone(0);

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The files handed to the media player, in order. */
    public final List<String> played = new ArrayList<>();
    /** The picture file that the camera takes and the gallery holds (none: those apps stay open). */
    private static Path photo;
    private int playedShown;
    private final List<String> opened = new ArrayList<>();
    private Toast toastShown;

    /** A new phone process: the app's singletons, cached values of its own nested types and kept contexts are gone. */
    public Phone() {
        freshProcess();
        toastShown = ShadowToast.getLatestToast(); // the last process's toast is gone with it
        // Any file that exists reports a 600 ms duration whatever its real length, unlike a device
        // decoder, which reads the length from the file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = pathOf(source);
            played.add(path);
            return path != null && new File(path).exists() ? new ShadowMediaPlayer.MediaInfo(600, 0) : null;
        });
        setMicrophone(VOICE);
        Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
        // ANDROID_ID is the same fixed string on every Phone, whereas each device has its own
        // value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
    }

    /** The phone's media store: each row inserted under content://media keeps its data in memory. */
    public static class MediaStore extends ContentProvider {
        private int rows;

        @Override public boolean onCreate() { return true; }

        /**
         * The values are ignored: only the bytes written to the returned uri are kept, in memory,
         * and each read opens a new stream over what has been written so far.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            Uri row = ContentUris.withAppendedId(uri, ++rows);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            shadowOf(getContext().getContentResolver()).registerOutputStream(row, data);
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(row, () -> new ByteArrayInputStream(data.toByteArray()));
            return row;
        }

        /**
         * update changes nothing but always reports one row, and delete removes nothing and
         * reports 0, unlike Android's media store, which changes or removes the rows it matches.
         */
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }

        @Override public int delete(Uri uri, String where, String[] args) { return 0; }

        /**
         * query always gives null rather than a cursor over the rows, so code that reads columns
         * back from this store gets nothing.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }

        /**
         * Every uri reports image/jpeg whatever was inserted, while the real store gives each row
         * its own type.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
    }

    /**
     * Only non-final statics whose type is their own class, a type nested in it, or Context are
     * cleared, and not when they hold the application. On the application only instance boolean
     * fields go back to false. Every other static and field keeps its value, unlike a real new
     * process.
     */
    private static void freshProcess() {
        Path root = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", "");
                if (name.startsWith("android") || name.startsWith("rx.") || name.startsWith("META-INF") || name.matches(".*\\.R(\\$.*)?")) continue;
                Class<?> cls = Class.forName(name, false, Phone.class.getClassLoader());
                for (Field f : cls.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m)
                            && (f.getType() == cls || f.getType().getEnclosingClass() == cls || f.getType() == Context.class)) {
                        f.setAccessible(true);
                        if (f.get(null) != RuntimeEnvironment.getApplication()) f.set(null, null);
                    }
                }
            }
            // Robolectric keeps one Application object per test: its flags start over as in a new process.
            Object app = RuntimeEnvironment.getApplication();
            for (Field f : app.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && f.getType() == boolean.class) {
                    f.setAccessible(true);
                    f.setBoolean(app, false);
                }
            }
        } catch (IOException | ReflectiveOperationException | LinkageError e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setPhoto(Path picture) {
        photo = picture;
    }

    /** The microphone every recording hears; each recording hears the voice from its start. */
    public static void setMicrophone(ShadowAudioRecord.AudioRecordSource source) {
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> heard = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> source != VOICE ? source
                : heard.computeIfAbsent(record, r -> microphone(9000)));
    }

    private static ShadowAudioRecord.AudioRecordSource microphone(int amplitude) {
        return new ShadowAudioRecord.AudioRecordSource() {
            long position;

            // The blocking flag is ignored: every read fills all size samples, then sleeps size/16
            // ms as if recording at 16 kHz (1600 samples wait 100 ms), whatever rate the recording
            // was opened with. AudioRecord's non-blocking read instead returns at once with what
            // is buffered.
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, position++) {
                    double t = position / 16000.0;
                    double envelope = t < 1.5 ? Math.abs(Math.sin(Math.PI * t * 2.5)) * 0.6 + 0.4 : 0;
                    data[offset + i] = (short) (amplitude * envelope * Math.sin(2 * Math.PI * 200 * t));
                }
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        };
    }

    private static String pathOf(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String s = (String) f.get(source);
            return s.startsWith("file://") ? s.substring(7) : s;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Taps the launcher icon: starts the manifest's launcher activity. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        start(intent);
        settle();
        return top();
    }

    /** Starts the manifest's activity of that class on top by explicit intent, as another app or a shortcut would. */
    public void open(String className) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication().getPackageName(), className);
        if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) == null) {
            throw new IllegalArgumentException("no activity " + className + " in the manifest");
        }
        start(intent);
        settle();
    }

    /** Starts the activity the intent names on top, as the system would. */
    @SuppressWarnings("unchecked")
    public void start(Intent intent) {
        try {
            // Intent flags and launch modes are ignored: every start pushes a new activity on top,
            // and the one below is only paused and stopped, whereas the system may clear the task
            // or reuse an instance.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and lets background work finish, starting and finishing activities as asked. */
    public void settle() {
        // 4 s of the app's clock, then, while background work is running or still changes the
        // screen, the main looper keeps running (clock held) until all has been quiet for a second.
        String shown = null;
        long quietSince = System.currentTimeMillis(), deadline = quietSince + 60000;
        for (int i = 0; i < 40 || (System.currentTimeMillis() - quietSince < 1000 || rxBusy())
                && System.currentTimeMillis() < deadline; i++) {
            if (i < 40) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            else shadowOf(Looper.getMainLooper()).idle();
            String now = top() == null ? "" : view() + ShadowToast.getTextOfLatestToast();
            if (!now.equals(shown)) {
                shown = now;
                quietSince = System.currentTimeMillis();
            }
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    start(next);
                    i = 0;
                } else if (!answer(next)) {
                    CharSequence title = next.getCharSequenceExtra(Intent.EXTRA_TITLE);
                    opened.add(next.getAction() + (title != null ? " " + title : next.getData() != null ? " " + next.getData() : ""));
                }
            }
            for (int k = stack.size() - 1; k >= 0; k--) {
                if (stack.get(k).get().isFinishing()) {
                    ActivityController<? extends Activity> c = stack.remove(k);
                    c.pause().stop().destroy();
                    if (k == stack.size() && !stack.isEmpty()) stack.get(k - 1).restart().resume();
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Answers an intent for the phone's own camera, gallery or crop app with RESULT_OK to the top
     * activity, as those apps would with the photo; tells whether it did.
     */
    private boolean answer(Intent intent) {
        Uri out = intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Intent result = new Intent();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try {
            // No picture is taken: the fixed photo file is copied to EXTRA_OUTPUT, and with no
            // photo set, capture and pick go unanswered.
            if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && photo != null) {
                Files.copy(photo, Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
            } else if (Intent.ACTION_PICK.equals(intent.getAction()) && photo != null) {
                result.setData(resolver.insert(intent.getData(), new ContentValues()));
                try (OutputStream o = resolver.openOutputStream(result.getData())) {
                    Files.copy(photo, o);
                }
            } else if ("com.android.camera.action.CROP".equals(intent.getAction())) {
                Bitmap in;
                try (InputStream i = "file".equals(intent.getData().getScheme())
                        ? Files.newInputStream(Paths.get(intent.getData().getPath())) : resolver.openInputStream(intent.getData())) {
                    in = BitmapFactory.decodeStream(i);
                }
                int side = Math.min(in.getWidth(), in.getHeight());
                Bitmap square = Bitmap.createBitmap(in, (in.getWidth() - side) / 2, (in.getHeight() - side) / 2, side, side);
                try (OutputStream o = new FileOutputStream(out.getPath())) {
                    Bitmap.createScaledBitmap(square, intent.getIntExtra("outputX", side), intent.getIntExtra("outputY", side), true)
                            .compress(Bitmap.CompressFormat.JPEG, 90, o);
                }
            } else {
                return false;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, result);
        return true;
    }

    /** Whether an Rx worker thread is running (not parked), so more results are on their way. */
    private static boolean rxBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Rx") && t.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    /** Settles again while the condition fails (a busy host's work may outlast one settle); tells if it holds. */
    public boolean settleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) settle();
        return condition.getAsBoolean();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The view with that id name, in the showing dialog first, then on the top activity. */
    public View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
                RuntimeEnvironment.getApplication().getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        return top().findViewById(id);
    }

    public void click(String idName) {
        find(idName).performClick();
        settle();
    }

    /** Taps the first view showing that text, in the showing dialog first, then on the top activity. */
    public void clickText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
        View target = v != null ? v : withText(top().getWindow().getDecorView(), text);
        // A list row is tapped as its list reports it; other text as its nearest clickable view.
        while (!target.isClickable() && target.getParent() instanceof View) {
            View parent = (View) target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            target = parent;
        }
        target.performClick();
        settle();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Holds the view down for about millis of real time, as a finger would, then lets go and
     * settles. Meanwhile frames come at the display's pace, so an endless animation cannot hold
     * up the looper.
     */
    public void hold(String idName, long millis) {
        View v = find(idName);
        ShadowChoreographer.setPaused(true);
        try {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            settle();
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    /** Types the text into an EditText; on a TimePicker, turns it to the time HH:MM and settles. */
    public void type(String idName, String text) {
        View v = find(idName);
        if (v instanceof TimePicker) {
            String[] hm = text.split(":", 2);
            ((TimePicker) v).setHour(Integer.parseInt(hm[0]));
            ((TimePicker) v).setMinute(Integer.parseInt(hm[1]));
            settle();
            return;
        }
        ((EditText) v).setText(text);
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /**
     * What the screen shows: the top activity and a showing dialog; then what appeared since the
     * last read: a new toast, the files played and the intents no app here answered.
     */
    public String screen() {
        StringBuilder sb = new StringBuilder(view());
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != toastShown) {
            sb.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            toastShown = toast;
        }
        for (String file : played.subList(Math.min(playedShown, played.size()), played.size())) {
            sb.append("[played] ").append(file).append('\n');
        }
        playedShown = played.size();
        for (String intent : opened) sb.append("[opened] ").append(intent).append('\n');
        opened.clear();
        return sb.toString();
    }

    private String view() {
        StringBuilder sb = new StringBuilder("[" + top().getClass().getSimpleName() + "]\n");
        dump(top().getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("[dialog]\n");
            dump(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String idName = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                sb.append("  ").append(idName).append(": ").append(s).append('\n');
            }
        }
        if (v instanceof CompoundButton && !idName.isEmpty()) {
            sb.append("  ").append(idName).append(((CompoundButton) v).isChecked() ? ": [on]\n" : ": [off]\n");
        }
        if (v instanceof ImageView && !idName.isEmpty() && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
            if (b != null) sb.append("  ").append(idName).append(": [picture ").append(b.getWidth()).append('x').append(b.getHeight()).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb);
        }
    }
}
