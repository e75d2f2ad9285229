/*
 * Starts MainActivity under Robolectric and checks the state a first launch leaves. The first test
 * reads the fragment in the container, the drawer's menu items and the sizes of the seeded
 * species, bait and method lists. It then launches a second time to show the lists do not grow.
 * The second test drives the drawer callback and checks the section and the title that follow.
 */
package com.syrelix.fishmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The app starts on Home, with the drawer's sections, and seeds the pickers' lists once. */
    @Test
    public void startShowsHomeWithDrawerAndSeedsLists() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper during setup, so the fragment and the seeded
        // lists are in place before they are read.
        ShadowLooper.idleMainLooper();

        Fragment section = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(section instanceof HomeFragment);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        for (int id : new int[]{R.id.home_fragment, R.id.fishing_log, R.id.catches, R.id.places,
                R.id.statistics, R.id.weather_forecast, R.id.settings}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        // No premium purchase is recorded in this test, so the upgrade item must be visible.
        assertTrue("unpaid users see the upgrade item", menu.findItem(R.id.upgrade_to_premium).isVisible());

        // The species count is kept so the check after the second launch can compare against it.
        int species = activity.getResources().getStringArray(R.array.initial_species).length;
        assertEquals(species, FishingDataStore.listSpecies().size());
        assertEquals(activity.getResources().getStringArray(R.array.initial_baits).length, FishingDataStore.listBaits().size());
        assertEquals(activity.getResources().getStringArray(R.array.initial_methods).length, FishingDataStore.listMethods().size());

        // The second activity reads the same data store as the first, so an unchanged species
        // count shows seeding skipped tables that already had rows.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("seeding happens only into empty tables", species, FishingDataStore.listSpecies().size());
    }

    @Test
    public void drawerItemOpensItsSection() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the drawer callback directly instead of tapping the menu, then idles so the
        // fragment replacement is committed before the container is read.
        activity.onNavigationDrawerItemSelected(R.id.fishing_log);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FishingLogFragment);
        // The activity title has to follow the chosen section, here the fishing log's string.
        assertEquals(activity.getString(R.string.fishing_log), activity.getTitle().toString());
    }
}
