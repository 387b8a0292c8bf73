/*
 * Gives every screen the same action bar handling. onCreate looks up R.id.drawer_layout in the
 * content already set, so a subclass that wants the drawer must call setContentView before
 * super.onCreate. The result decides both whether the home button shows and how it behaves. A home
 * tap finishes the screen when displayActionBarBack is set and otherwise toggles the drawer; the
 * settings item opens SettingsActivity from any screen.
 */
package info.galderix.winguweather.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import info.galderix.winguweather.R;

/**
 * Base of every screen: the action bar's up arrow and menu, and the navigation drawer when the
 * content view holds one. Subclasses set the three fields before calling onCreate.
 */
public class MyActionBarActivity extends FragmentActivity {
    /**
     * When false no menu is inflated, so the settings item is absent.
     */
    protected boolean displayActionMenu = true;
    protected boolean displayActionBarBack = false;
    /**
     * The drawer row of the current screen, checked on open; -1 checks none, and any row tapped
     * then starts its screen.
     */
    protected int currentNavigationDrawerPosition = -1;

    private DrawerLayout drawerLayout;
    private ListView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        getActionBar().setDisplayHomeAsUpEnabled(displayActionBarBack || drawerLayout != null);
        if (drawerLayout != null) {
            drawerList = (ListView) findViewById(R.id.left_drawer);
            drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1,
                    getResources().getStringArray(R.array.navigation_drawer_items)));
            drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (currentNavigationDrawerPosition >= 0) {
                drawerList.setItemChecked(currentNavigationDrawerPosition, true);
            }
            drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    drawerLayout.closeDrawer(drawerList);
                    // Tapping the current screen's row only closes the drawer; row 0 opens
                    // ForecastListActivity and every other row opens AboutActivity.
                    if (position != currentNavigationDrawerPosition) {
                        startActivity(new Intent(MyActionBarActivity.this,
                                position == 0 ? ForecastListActivity.class : AboutActivity.class));
                    }
                }
            });
            // The drawer icon replaces the arrow only when home opens the drawer, so back screens
            // keep the arrow.
            if (!displayActionBarBack) {
                getActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (displayActionMenu) {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (displayActionBarBack) {
                finish();
            } else if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(drawerList)) {
                    drawerLayout.closeDrawer(drawerList);
                } else {
                    drawerLayout.openDrawer(drawerList);
                }
            }
            // Home is consumed even when the screen has neither back nor drawer, so the tap then
            // does nothing.
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
