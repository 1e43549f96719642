// Stand-in for the GL render library's recording render. It encodes no frames: start opens the
// output file, stop closes it, and the listener hears of both on the main thread, as from the
// library's encoder thread.
package b.a.a.e.a;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;

import b.a.a.b.d_2;

public class k extends d_2 {
    public interface RecordListener {
        void onRecordStarted();

        void onRecordStopped();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecordListener listener;
    private String path;
    private boolean audio;
    private int width;
    private int height;
    private FileOutputStream output;

    public void a(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void a(RecordListener listener) {
        this.listener = listener;
    }

    public void a(boolean audio) {
        this.audio = audio;
    }

    public boolean isAudio() {
        return audio;
    }

    public void a(String path) {
        this.path = path;
    }

    /** Starts recording to the path; false when the file can't be opened. */
    public boolean e() {
        try {
            output = new FileOutputStream(path);
        } catch (IOException e) {
            return false;
        }
        handler.post(() -> listener.onRecordStarted());
        return true;
    }

    public void b() {
        if (output == null) {
            return;
        }
        try {
            output.close();
        } catch (IOException ignored) {
        }
        output = null;
        handler.post(() -> listener.onRecordStopped());
    }

    public boolean d() {
        return output != null;
    }
}
