/*
 * Stand-in for the support library's Toolbar, which no registry serves: the platform Toolbar under
 * the support name, so that layouts can inflate it.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
