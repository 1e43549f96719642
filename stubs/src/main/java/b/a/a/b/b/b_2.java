// Stand-in for the GL render library's fit-view helper: only its scale type is used.
package b.a.a.b.b;

public class b_2 {
    public enum a_2 {
        CENTER_CROP
    }
}
