// Stand-in for the support library's android.support.v4.app.Fragment (served only as an AAR):
// the framework's own android.app.Fragment does the work.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
