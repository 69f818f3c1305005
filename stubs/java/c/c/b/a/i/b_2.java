package c.c.b.a.i;

import android.util.SparseArray;

/**
 * Stand-in for the detector of Google's vision library (not served here): it holds the processor
 * that CheckInFragment sets and hands it what the detector finds.
 */
public class b_2<T> {
    private b_3<T> processor;

    /** Sets the processor that receives each detection. */
    public void a(b_3<T> processor) {
        this.processor = processor;
    }

    protected void deliver(SparseArray<T> items) {
        if (processor != null) processor.a(new a_2<T>(items));
    }

    /** Processor: a() is called on release, a(detections) for each frame's detections. */
    public interface b_3<T> {
        void a();

        void a(a_2<T> detections);
    }

    /** The detections of one frame. */
    public static class a_2<T> {
        private final SparseArray<T> items;

        public a_2(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> a() {
            return items;
        }
    }
}
