// Stand-in for the support library's android.support.v4.app.FragmentTransaction (served only as an AAR):
// hands the work on to the framework's android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction ft;

    FragmentTransaction(android.app.FragmentTransaction ft) {
        this.ft = ft;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ft.remove(fragment);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        ft.replace(containerViewId, fragment);
        return this;
    }

    public int commitAllowingStateLoss() {
        return ft.commitAllowingStateLoss();
    }
}
