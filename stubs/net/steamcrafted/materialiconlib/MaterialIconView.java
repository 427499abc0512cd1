/*
 * Stand-in for MaterialIconLib's MaterialIconView (net.steamcrafted:materialiconlib), which no
 * registry here serves. The library draws a Material Design icon font glyph; here it is a plain
 * ImageView and the layout gives it a placeholder picture (android:src).
 */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Constructors only call ImageView's; no icon attributes are read.
 */
public class MaterialIconView extends ImageView {

    public MaterialIconView(Context context) {
        super(context);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
