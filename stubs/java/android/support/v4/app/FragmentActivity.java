// Stand-in for the support library's android.support.v4.app.FragmentActivity (served only as an AAR):
// a framework Activity whose support fragment manager wraps the framework's own FragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
