// Stand-in for the support library's FragmentTransaction (obfuscated name "v"), over the framework FragmentTransaction.
package android.support.v4.b;

import android.app.FragmentTransaction;

public class v {
    final FragmentTransaction transaction;

    v(FragmentTransaction transaction) {
        this.transaction = transaction;
    }
}
