// Stand-in for the GL render library's pipeline builder (a renderer, not rebuilt): it keeps the
// camera, the first filter and the recorder, and on c(view) starts the camera's preview and hands
// back the pipeline. Nothing is drawn.
package b.a.a;

import android.hardware.Camera;
import android.view.View;

import b.a.a.b.c_2;
import b.a.a.b.g;
import b.a.a.e.a.k;

public class b_2 {
    private final Camera camera;
    private final Camera.Size size;
    private c_2 filter;
    private k recorder;

    private b_2(Camera camera, Camera.Size size) {
        this.camera = camera;
        this.size = size;
    }

    public static b_2 a(Camera camera, Camera.Size size) {
        return new b_2(camera, size);
    }

    /** The first filter of the pipeline. */
    public b_2 a(c_2 filter) {
        this.filter = filter;
        return this;
    }

    /** Adds the recorder at the end of the pipeline, writing to path. */
    public b_2 a(String path, boolean video, boolean audio) {
        recorder = new k();
        recorder.a(path);
        recorder.a(audio);
        return this;
    }

    /** Starts the camera's preview for the fit view and gives the pipeline. */
    public g c(View view) {
        camera.startPreview();
        return new g(size, filter, recorder);
    }
}
