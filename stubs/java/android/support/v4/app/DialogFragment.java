// Stand-in for the support library's DialogFragment, on the framework DialogFragment.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {

    public DialogFragment() {
    }

    public int show(FragmentTransaction transaction, String tag) {
        return show(transaction.transaction, tag);
    }
}
