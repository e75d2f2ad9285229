package com.syrelix.fishmemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;

/**
 * Hosts the places list at pager index 0 and the map at index 1, using the activity's tab strip
 * instead of its own.
 */
public class PlacesFragment extends Fragment {

    // Objects
    public MainActivity activity;
    public PlacesPagerAdapter pagerAdapter;

    // Views
    private View rootView;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    // Pages
    public MapFragment mapFragment;
    public ListFragment listFragment;

    // Settings
    public boolean mapSelected;
    public int pageIndex;

    /**
     * Constructor
     */
    public PlacesFragment() {
    }

    /**
     * Static Factory Method
     */
    public static PlacesFragment newInstance() {
        return new PlacesFragment();
    }

    /**
     * Stores the activity and updates the title for the places menu item.
     * We call this when the fragment gets attached to the activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // First we attach our activity
        activity = ((MainActivity) getActivity());

        DebugLog.debug("I am attached");
        ((MainActivity) getActivity()).updateTitleForMenu(R.id.places);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment receives no options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_places_pager, container, false);

        // Hide the fab button
        activity.fab.setVisibility(View.GONE);

        // Detect start page (default = 0)
        pageIndex = 0;

        // Views
        viewPager = (CustomViewPager) rootView.findViewById(R.id.vpPager);
        // The tab strip belongs to the activity, so it is made visible here and wired to this
        // fragment's pager.
        tabLayout = activity.tabLayout;
        tabLayout.setVisibility(View.VISIBLE);

        // VIEWPAGER
        // Enable swipe
        viewPager.setPagingEnabled(true);
        // Off screen pages
        viewPager.setOffscreenPageLimit(1);
        // Adapter
        pagerAdapter = new PlacesPagerAdapter(getChildFragmentManager());
        // The adapter is set before setupWithViewPager so the tabs are built from its two page
        // titles.
        viewPager.setAdapter(pagerAdapter);

        // TABLAYOUT
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // SETTINGS
        // Restore the position of the pager
        viewPager.setCurrentItem(AppSettings.getInstance().getPlacesAdapterPosition());
        // Detect whether the map page is shown
        mapSelected = (viewPager.getCurrentItem() == 1);

        // Listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Index 1 is the map tab. The map shows its edit controls on entry only when a place
                // is selected, and always hides them when it is left.
                mapSelected = (position == 1);
                // Show the edit controls when the map becomes visible with a place selected
                if (mapSelected && mapFragment.hasSelection) {
                    mapFragment.showEditControls();
                } else if (!mapSelected) {
                    mapFragment.hideEditControls();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // No places? Show Places activity
        if (FishingDataStore.countPlaces() == 0L && savedInstanceState == null) {
            // Only on a fresh start (no saved state), so recreating the fragment does not reopen
            // the places screen again.
            openPlacesActivity();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The current tab is saved here and restored on the next onCreateView.
        AppSettings.getInstance().setPlacesAdapterPosition(viewPager.getCurrentItem());
    }

    @Override
    public void onDestroy() {
        // Cleared here; onAttach sets it again before onCreateView uses it.
        super.onDestroy();
        // Release activity
        activity = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {

            // Reload pages
            refreshPages();
            // 14 is the request code sent by openPlacesActivity, so only that result flags the map
            // data as changed.
            if (requestCode == 14)
                mapFragment.selectLastOnLoad = true;
            SnackbarUtils.showSnackbarNoLimit(rootView, getString(R.string.saved));
        }
    }

    // Pager adapter for the list and map tabs
    public class PlacesPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        /**
         * Fixed at two pages: list and map. Other positions only get the fallback title.
         */
        private int pageCount = 2;

        public PlacesPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so
            // all pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.places_list_tab);
                case 1:
                    return getString(R.string.places_map_tab);
                default:
                    return "Page " + position;
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ListFragment.newInstance("");
                case 1:
                    return MapFragment.newInstance();
            }
            // Unreachable while getCount keeps positions at 0 and 1.
            return null;
        }
    }

    /**
     * Updates all the pages.
     */
    public void refreshPages() {

        // Re-reads the flag from the pager so it matches the visible tab before the pages reload.
        mapSelected = (viewPager.getCurrentItem() == 1);

        // Refresh list
        listFragment.refreshPlaces();

        mapFragment.startMarkersLoad();

    }

    /**
     * Get fragment from given position
     */
    public Fragment getChildFragment(int position) {
        // findFragmentByTag returns null when no fragment with that tag has been added yet.
        return getChildFragmentManager().findFragmentByTag(AppUtils.viewPagerTag(viewPager.getId(), position));
    }

    public void openPlacesActivity() {
        Intent i = new Intent(getActivity(), PlacesActivity.class);
        // The request code is also sent as an extra, so the started activity can read it.
        i.putExtra("requestCode", 14);
        startActivityForResult(i, 14);
    }

}
