// Stand-in for the GL render library's filter render: it keeps its fragment shader source and its
// level; a renderer would compile the one and feed it the other. H is the library's touch flag.
package b.a.a.b;

public class c_2 extends d_2 {
    public static int H;

    private final String fragmentShader;
    private float level;

    /** No effect. */
    public c_2() {
        this(null);
    }

    public c_2(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public void a(float level) {
        this.level = level;
    }

    public float getLevel() {
        return level;
    }
}
