/*
 * Handles drawer taps for a host activity. The locations and settings items each start their
 * screen from that activity, any other item starts nothing, and the drawer closes in every case.
 */
package core;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alrevia.alrevia.R;
import com.google.android.material.navigation.NavigationView;

/**
 * Opens the screen of the drawer item that was chosen and closes the drawer.
 */
public class DrawerItemListener implements NavigationView.OnNavigationItemSelectedListener {
    private final Activity activity;
    private final DrawerLayout drawer;

    public DrawerItemListener(Activity activity, DrawerLayout drawer) {
        this.activity = activity;
        this.drawer = drawer;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.navLocations) {
            activity.startActivity(new Intent(activity, LocationsActivity.class));
        } else if (item.getItemId() == R.id.navSettings) {
            activity.startActivity(new Intent(activity, AppSettings.class));
        }
        // Closes the START drawer even for unmatched items; returning true marks the item as
        // handled, so the navigation view shows it as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
