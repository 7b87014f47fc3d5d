// Stand-in for the support library's android.support.v7.app.ActionBarActivity, which no reachable
// registry serves. It is the platform Activity, and getSupportActionBar() hands on to the platform
// action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class ActionBarActivity extends Activity {

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
