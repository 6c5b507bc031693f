/*
 * Stand-in for the support library's activity base class (obfuscated as c), which no registry
 * serves. It hands on to the platform Activity and its action bar.
 */
package android.support.v7.app;

import android.app.Activity;
import android.widget.Toolbar;

public class c extends Activity {

    /** Makes the toolbar this activity's action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar that a(Toolbar) set. */
    public a g() {
        return new a(getActionBar());
    }
}
