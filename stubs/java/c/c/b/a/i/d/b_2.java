package c.c.b.a.i.d;

import android.content.Context;
import android.util.SparseArray;

/**
 * Stand-in for the barcode detector of Google's vision library (not served here, and it needs
 * the phone's Play services and a camera). detect(String) stands in for the camera seeing a code.
 */
public class b_2 extends c.c.b.a.i.b_2<c.c.b.a.i.d.a_2> {

    /** The camera sees a QR code holding this text: the processor gets it as one barcode. */
    public void detect(String qrText) {
        SparseArray<c.c.b.a.i.d.a_2> barcodes = new SparseArray<>();
        barcodes.put(0, new c.c.b.a.i.d.a_2(qrText));
        deliver(barcodes);
    }

    /** Builder: a(formats) picks the barcode formats; only QR codes are read here. */
    public static class a_2 {
        public a_2(Context context) {
        }

        public a_2 a(int formats) {
            return this;
        }

        public b_2 a() {
            return new b_2();
        }
    }
}
