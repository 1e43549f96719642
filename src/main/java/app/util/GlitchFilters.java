/*
 * Builds the two ordered effect lists the camera uses, glitches and colour filters. Every entry
 * after the first comes from shader(), which puts HEAD before a body and closes main(). Each body
 * therefore only has to write gl_FragColor from c and level.
 */
package app.util;

import android.content.Context;

import b.a.a.b.c_2;

import java.util.ArrayList;
import java.util.List;

/** The effects, index for index with the names in MediaUtils; index 0 is no effect. */
public class GlitchFilters
{
    // Each shader reads the camera pixel into c and blends its effect in by level (0..1).
    private static final String HEAD = "precision mediump float;"
            + "varying vec2 textureCoordinate;"
            + "uniform sampler2D inputImageTexture;"
            + "uniform float level;"
            + "void main(){vec4 c=texture2D(inputImageTexture,textureCoordinate);";

    public static List<c_2> createGlitchFilters(Context context) {
        List<c_2> filters = new ArrayList<>();
        // Colour split samples red at x + 0.03·level and blue at x − 0.03·level. Noise mixes with
        // weight level·0.6, so at most 60% even at level 1. Scan lines cut the height into 240
        // bands and scale half of each band by 1 − level, which is black at level 1.
        filters.add(new c_2());
        // colour split: red and blue shifted apart
        filters.add(shader("vec2 o=vec2(level*0.03,0.0);"
                + "gl_FragColor=vec4(texture2D(inputImageTexture,textureCoordinate+o).r,c.g,"
                + "texture2D(inputImageTexture,textureCoordinate-o).b,c.a);"));
        // noise
        filters.add(shader("float n=fract(sin(dot(textureCoordinate,vec2(12.9898,78.233)))*43758.5453);"
                + "gl_FragColor=vec4(mix(c.rgb,vec3(n),level*0.6),c.a);"));
        // scan lines
        filters.add(shader("float s=step(0.5,fract(textureCoordinate.y*240.0));"
                + "gl_FragColor=vec4(c.rgb*(1.0-level*s),c.a);"));
        return filters;
    }

    public static List<c_2> createFilters(Context context) {
        List<c_2> filters = new ArrayList<>();
        // Grey and sepia mix towards a weighted grey g by level, and sepia tints g by 1.2, 1.0 and
        // 0.8 per channel. Invert mixes towards 1 − c. At level 0 every filter leaves c unchanged.
        filters.add(new c_2());
        // grey
        filters.add(shader("float g=dot(c.rgb,vec3(0.299,0.587,0.114));"
                + "gl_FragColor=vec4(mix(c.rgb,vec3(g),level),c.a);"));
        // sepia
        filters.add(shader("float g=dot(c.rgb,vec3(0.299,0.587,0.114));"
                + "gl_FragColor=vec4(mix(c.rgb,g*vec3(1.2,1.0,0.8),level),c.a);"));
        // invert
        filters.add(shader("gl_FragColor=vec4(mix(c.rgb,1.0-c.rgb,level),c.a);"));
        return filters;
    }

    /**
     * The closing brace ends the main() that HEAD opens, so a body must leave its own braces
     * balanced.
     */
    private static c_2 shader(String body) {
        return new c_2(HEAD + body + "}");
    }
}
