// Stand-in for the support library's android.support.v4.app.FragmentManager (served only as an AAR):
// hands the work on to the framework's android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }
}
