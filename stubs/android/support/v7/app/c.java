/*
 * Stand-in for the support library's activity base, under the obfuscated name that the screens
 * use. It is a platform Activity whose f() gives the window's action bar.
 */
package android.support.v7.app;

import android.app.Activity;
import android.app.ActionBar;

public class c extends Activity {
    /** The action bar, or null where the window has none. */
    public a f() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a(bar);
    }
}
