// Stand-in for the support library's AppCompatActivity, on the framework Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.b.q;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    // Makes the toolbar the window's action bar.
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    // The fragment manager, over the framework one.
    public q e() {
        return new q(getFragmentManager());
    }
}
