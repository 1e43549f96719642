// Stand-in for the GL render library's render: one stage of the pipeline. Draws nothing.
package b.a.a.b;

public class d_2 {
}
