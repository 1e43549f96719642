// Stand-in for the GL render library's pipeline: it keeps its renders in order, the recorder at the
// end, and hands out a picture of the preview's size. Nothing is drawn: the picture is blank.
package b.a.a.b;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import b.a.a.e.a.k;

public class g {
    public interface a_2 {
        void a(Bitmap bitmap);
    }

    private final Camera.Size size;
    private final List<d_2> renders = new ArrayList<>();

    public g(Camera.Size size, c_2 filter, k recorder) {
        this.size = size;
        renders.add(filter);
        renders.add(recorder);
    }

    /** Adds a filter before the recorder. */
    public void a(c_2 filter) {
        renders.add(renders.size() - 1, filter);
    }

    public void b(c_2 filter) {
        renders.remove(filter);
    }

    /** The renders in order, the recorder last. */
    public List<d_2> g() {
        return new ArrayList<>(renders);
    }

    public void a(a_2 callback, boolean full) {
        callback.a(Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888));
    }
}
