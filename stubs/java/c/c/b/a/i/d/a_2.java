package c.c.b.a.i.d;

/** Stand-in for a barcode of Google's vision library: d is the text it holds. */
public class a_2 {
    public String d;

    public a_2(String text) {
        d = text;
    }
}
