package c.c.b.a.i;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the camera source of Google's vision library (not served here, and there is no
 * camera): it keeps whether it is started on a surface. Frames reach the detector through
 * c.c.b.a.i.d.b_2.detect(String).
 */
public class a_2 {
    private SurfaceHolder surface;

    /** Starts the camera on the surface. */
    public a_2 a(SurfaceHolder holder) throws IOException {
        surface = holder;
        return this;
    }

    /** Stops the camera. */
    public void b() {
        surface = null;
    }

    /** Releases the camera. */
    public void a() {
        b();
    }

    /** Builder: the preview size, autofocus and facing are a real camera's; they are not used here. */
    public static class a_3 {
        public a_3(Context context, b_2<?> detector) {
        }

        public a_3 a(int width, int height) {
            return this;
        }

        public a_3 a(boolean autoFocus) {
            return this;
        }

        public a_3 a(int facing) {
            return this;
        }

        public a_2 a() {
            return new a_2();
        }
    }
}
