// Stand-in for the GL render library's texture view that fits the preview: it keeps its scale
// type and orientation; it renders nothing.
package cn.ezandroid.ezfilter.core.environment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import b.a.a.b.b.b_2;

public class TextureFitView extends TextureView {
    private b_2.a_2 scaleType;
    private int orientation;

    public TextureFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(b_2.a_2 scaleType) {
        this.scaleType = scaleType;
    }

    /** 0 portrait, 1 landscape. */
    public void a(int orientation) {
        this.orientation = orientation;
    }
}
