// Stand-in for the support library's ActionBarDrawerToggle, on the framework Toolbar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openRes;
    private final int closeRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openRes, int closeRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openRes = openRes;
        this.closeRes = closeRes;
    }

    // Drawer opened: the navigation button now reads as "close".
    @Override
    public void onDrawerOpened(View drawerView) {
        toolbar.setNavigationContentDescription(activity.getString(closeRes));
    }

    // Drawer closed: the navigation button reads as "open" again.
    @Override
    public void onDrawerClosed(View drawerView) {
        toolbar.setNavigationContentDescription(activity.getString(openRes));
    }

    // Sync: the toolbar's navigation button opens the drawer.
    public void syncState() {
        toolbar.setNavigationContentDescription(activity.getString(openRes));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only opens the drawer, and no drawer icon is set; the real toggle closes
                // an open drawer and draws an animated menu-arrow icon.
                drawerLayout.openDrawers();
            }
        });
    }
}
