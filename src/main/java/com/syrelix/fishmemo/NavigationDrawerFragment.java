/*
 * Hosts the app's NavigationView inside a DrawerLayout, passes item selections and drawer closes
 * to the host activity through NavigationDrawerCallbacks, and rotates a photo in the drawer
 * header. The host must call setUp after attachment, because it creates the toggle that
 * onConfigurationChanged and onOptionsItemSelected use. The first layout sizes the header at 4:3
 * and shows either the placeholder or a stored photo. While the drawer is open, loadPhotoRunnable
 * starts LoadPhotoPathTask, which picks a file name in the background, updates the header and may
 * post the runnable again 5 seconds later. Closing the drawer or stopping the fragment removes the
 * pending runnable.
 */
package com.syrelix.fishmemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import com.google.android.material.navigation.NavigationView;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.GlideHelper;

import java.io.File;

public class NavigationDrawerFragment extends Fragment implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Preference key that holds whether the user has opened the drawer at least once. Once it is
     * true, setUp no longer opens the drawer on its own.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    public NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View drawerView;
    /**
     * Holds the id of the last selected menu item, not an index. onNavigationItemSelected stores
     * getItemId() here, and it is saved and restored through the instance-state bundle.
     */
    private int selectedPosition = 0;
    private NavigationDrawerCallbacks callbacks;
    private boolean userLearnedDrawer;
    /**
     * True only when onCreate received a restored bundle. It stops setUp from opening the drawer
     * automatically after a configuration change.
     */
    private boolean fromSavedState;
    private View headerView;
    private ImageView headerImage;
    /**
     * Created when the fragment is constructed. It posts and removes loadPhotoRunnable so the
     * header rotation can be started and stopped from drawer and lifecycle callbacks.
     */
    private Handler handler = new Handler();

    /**
     * The drawable last shown by loadHeaderPhoto's listener. It becomes the first layer of the
     * next cross-fade.
     */
    private Drawable previousHeaderDrawable;
    private MainActivity activity;
    /**
     * Both sizes stay 0 until the first global layout. loadPlaceholderHeader and loadHeaderPhoto
     * return early while either one is 0.
     */
    private int headerWidth;
    private int headerHeight;

    /**
     * File name relative to AppUtils.getPhotoDir(), or null when the header should show the
     * placeholder. It is saved under "photoPath" so a restored fragment keeps the same photo.
     */
    private String photoPath = null;
    /**
     * The path updateHeaderFromPhotoPath displayed last. When the newly picked path equals it, the
     * reload is skipped and no further rotation is scheduled.
     */
    private String lastPhotoPath;
    /**
     * The restored bundle, kept until the first updateHeaderFromPhotoPath call sets it to null.
     * Because of this, the restore branches in getPhotoPath and updateHeaderFromPhotoPath apply
     * only to the first header update after recreation.
     */
    private Bundle savedState;

    /**
     * Each run starts a fresh task, because an AsyncTask can execute only once. The task's
     * completion may post this same runnable again, which forms the 5-second rotation loop.
     */
    private Runnable loadPhotoRunnable = new Runnable() {
        @Override
        public void run() {

            new LoadPhotoPathTask().execute();
        }
    };


    public NavigationDrawerFragment() {
    }

    /**
     * Must run after onAttach, since getToolbarActionBar reads the activity field that onAttach
     * sets. The custom toggle reacts to the drawer's open and close events, and the listener
     * registration at the end connects it to the layout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        drawerView = getActivity().findViewById(fragmentId);

        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // setup actionBar
        ActionBar actionBar = getToolbarActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                this.drawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The drawer can open while the fragment is detached. In that case getActivity()
                // would be null for the preferences lookup below.
                if (!isAdded()) {
                    return;
                }

                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;

                    SharedPreferences defaultSharedPreferences =
                            PreferenceManager.getDefaultSharedPreferences(getActivity());
                    defaultSharedPreferences.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                // With no photos, the placeholder is shown. Otherwise the first photo change is
                // scheduled 5 seconds after opening.
                long countPhotos = FishingDataStore.countPhotos();
                if (countPhotos == 0) {
                    loadPlaceholderHeader();
                }
                else {
                    if (countPhotos == 1) {
                        // With a single photo, the path is cleared. This makes getPhotoPath's
                        // restored-state branch, which keeps any non-null name, look the photo up
                        // again.
                        photoPath = null;
                    }
                    handler.postDelayed(loadPhotoRunnable, 5000);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (callbacks != null)
                    callbacks.onNavigationDrawerClosed(drawerView);

                if (getActivity() != null)
                    getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()

                // Removes a pending rotation so the header does not change while the drawer is
                // closed. A task that has already started still finishes.
                if (handler != null) {
                    handler.removeCallbacks(loadPhotoRunnable);
                }
            }
        };

        // Opens the drawer automatically for a user who has never opened it, but not when the
        // fragment was recreated from saved state.
        if (!userLearnedDrawer && !fromSavedState) {
            this.drawerLayout.openDrawer(drawerView);
        }

        // set ActionBarDrawerToggle as drawerListener
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Only closes the drawer when setUp has already supplied the layout. When onCreate calls it
     * earlier, it just stores the value.
     */
    private void setSelectedPosition(int position) {
        selectedPosition = position;
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Stores the item id, marks the item checked, closes the drawer and passes the id to the host.
     * The check state is set explicitly through setCheckedItem rather than through the return
     * value.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        selectedPosition = menuItem.getItemId();
        DebugLog.debug(selectedPosition + "");
        navigationView.setCheckedItem(menuItem.getItemId());
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(selectedPosition);
        }

        return false; // false to show menu item as unchecked
    }

    /**
     * Returns null before onAttach and after onDetach, because the activity field is only set
     * between those calls.
     */
    private ActionBar getToolbarActionBar() {

        AppCompatActivity ab = activity;
        if (ab != null) {
            ActionBar supportActionBar = ab.getSupportActionBar();
            return supportActionBar;
        }
        return null;
    }

    /**
     * The argument is passed to setCheckedItem, so it must be a menu item id such as
     * R.id.home_fragment, not a list index.
     */
    public void setCheckedNavigationItem(int aPosition) {
        navigationView.setCheckedItem(aPosition);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected would not be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Turns a failed cast into an exception with a clear message. The MainActivity cast
            // below then also requires the host to be a MainActivity.
            callbacks = (NavigationDrawerCallbacks) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
        this.activity = (MainActivity) getActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Restores the selected item and photo path from the bundle and keeps the bundle itself in
     * savedState for the first header update.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // read current userLearnedDrawer value
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        savedState = savedInstanceState;
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedState = true;
            photoPath = savedInstanceState.getString("photoPath");
        }

        // select either the default item (0) or the last selected item
        setSelectedPosition(selectedPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // add items to action bar here if drawer is open
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            showGlobalActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void showGlobalActionBar() {
        ActionBar actionBar = getToolbarActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.app_name);
        }
    }

    /**
     * Inflates the drawer, installs this fragment as the item listener and adds the header.
     * Passing null to setItemIconTintList keeps the icons' own colors.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        navigationView = rootView.findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        // The home item is checked only on a fresh start, not when the fragment is recreated from
        // saved state.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.home_fragment);
        }

        headerView = navigationView.inflateHeaderView(R.layout.drawer_header);

        headerImage = headerView.findViewById(R.id.drawer_header_img);

        // Runs once after the first layout, when real sizes are known. For example, a width of 320
        // gives a height of round(320 × 0.75) = 240. The listener is removed at the end so later
        // layouts do not repeat the work.
        navigationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerWidth = headerImage.getWidth();
                // The image can still measure 0 wide at this point, so the NavigationView's width
                // is used as a fallback.
                if (headerWidth == 0) {
                    headerWidth = navigationView.getWidth();
                }
                headerHeight = Math.round(headerWidth * 0.75f); // height = 3/4 width
                DebugLog.debug("mWidth: " + headerWidth);
                DebugLog.debug("mHeight: " + headerHeight);
                headerImage.setLayoutParams(
                        new LinearLayout.LayoutParams(headerWidth, headerHeight)
                );
                long countPhotos;
                // If the photo count cannot be read, it is treated as 0 and the placeholder is
                // shown.
                try {
                    countPhotos = FishingDataStore.countPhotos();
                } catch (Exception e) {
                    e.printStackTrace();
                    countPhotos = 0;
                }
                if (countPhotos == 0) {
                    loadPlaceholderHeader();
                }
                else {
                    new LoadPhotoPathTask().execute();
                }

                AppUtils.removeLayoutListener(navigationView, this);
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
        activity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance so the home button opens and closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_example) {
            Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the upgrade item for premium users. It runs again whenever the menu is invalidated,
     * for example when the drawer closes.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.upgrade_to_premium);
        menuItem.setVisible(!MyApp.getInstance().isPremium());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
        // Records whether the drawer was open. After recreation, updateHeaderFromPhotoPath uses
        // this to resume the rotation.
        outState.putBoolean("isDrawerOpen",isDrawerOpen());
        outState.putString("photoPath", photoPath);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the rotation loop when the fragment is no longer visible.
        if (handler != null) {
            handler.removeCallbacks(loadPhotoRunnable);
        }
    }

    /**
     * Loads the placeholder at the header size and uses the image currently shown as its
     * placeholder, so the cross-fade starts from what is on screen. It does nothing until layout
     * has set both sizes or while the fragment is detached.
     */
    private void loadPlaceholderHeader() {
        if (headerWidth == 0 || headerHeight == 0) {
            DebugLog.debug("width or height is 0");
            return;
        }
        if (activity != null) {
            GlideHelper.glideWith(activity)
                    .load(R.drawable.header_placeholder)
                    .override(headerWidth, headerHeight)
                    .placeholder(headerImage.getDrawable())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .centerCrop()
                    .into(new ImageViewTarget<Drawable>(headerImage) {

                        @Override
                        protected void setResource(Drawable resource) {
                            if (resource != null) {
                                headerImage.setImageDrawable(resource.getCurrent());
                            }
                        }
                    });
        }
    }

    /**
     * Runs on the AsyncTask's background thread. Without a restored bundle, it picks a random
     * file: with exactly one photo it passes null, otherwise it passes the current name. After a
     * restore, it keeps the restored name and picks one only if that name is null.
     */
    private void getPhotoPath() {
        DebugLog.debug("getPhotoPath");
        if (savedState == null) {
            if (FishingDataStore.countPhotos() == 1) {
                photoPath = FishingDataStore.getRandomPhotoFileName(null);
            }
            else {
                photoPath = FishingDataStore.getRandomPhotoFileName(photoPath);
            }
        }
        else if (photoPath == null) {
            photoPath = FishingDataStore.getRandomPhotoFileName(null);
        }
    }

    /**
     * Called on the main thread once a path is picked. For a normal update, it skips the reload
     * when the path equals lastPhotoPath and otherwise cross-fades through loadHeaderPhoto. For
     * the first update after recreation, it loads the file directly with Glide's cross-fade. In
     * both cases it reschedules the rotation if the drawer was open.
     */
    public void updateHeaderFromPhotoPath() {
        if (photoPath == null) {
            loadPlaceholderHeader();
        }
        else {
            boolean isFromSavedState = false;
            if (savedState == null || activity == null || !isAdded()) {
                // Setting isFromSavedState here stops the rescheduling below. An unchanged path
                // therefore ends the 5-second loop.
                boolean equals = photoPath.equals(lastPhotoPath);
                if (equals) {
                    isFromSavedState = true;
                }
                else {
                    loadHeaderPhoto();
                }
            } else {
                GlideHelper.glideWith(activity)
                        .load(Uri.fromFile(new File(AppUtils.getPhotoDir(), photoPath)))
                        .signature(AppUtils.fileCacheKey(new File(AppUtils.getPhotoDir(), photoPath)))
                        .override(headerWidth, headerHeight)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .centerCrop()
                        .into(new ImageViewTarget<Drawable>(headerImage) {

                            @Override
                            protected void setResource(Drawable resource) {
                                if (resource != null) {
                                    headerImage.setImageDrawable(resource.getCurrent());
                                }
                            }
                        });
            }

            lastPhotoPath = photoPath;
            // After a restore, the rotation resumes only if the drawer was open when state was
            // saved. Otherwise it continues only while the drawer is open and the photo actually
            // changed.
            if (savedState != null && savedState.getBoolean("isDrawerOpen", false)) {
                handler.postDelayed(loadPhotoRunnable, 5000);
            }
            else if (savedState == null && isDrawerOpen() && !isFromSavedState) {
                handler.postDelayed(loadPhotoRunnable, 5000);
            }

        }
        // Clearing the bundle makes every later call take the normal, non-restore branches.
        savedState = null;
    }

    /**
     * Implemented by the host activity, which onAttach enforces.
     */
    public interface NavigationDrawerCallbacks {
        // Called when an item in the navigation drawer is selected.
        void onNavigationDrawerItemSelected(int position);
        void onNavigationDrawerClosed(View drawerView);
    }

    /**
     * Picks the photo name off the main thread and then updates the header views on the main
     * thread in onPostExecute.
     */
    public class LoadPhotoPathTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            getPhotoPath();
            DebugLog.debug("photoPath: " + photoPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DebugLog.debug("onPostExecute");
            long photoCount = FishingDataStore.countPhotos();
            // With one photo, the header is loaded directly with no equality check and nothing is
            // rescheduled, so no rotation loop runs. With more photos, updateHeaderFromPhotoPath
            // decides whether to reload and whether to continue the loop.
            if (photoCount == 1) {
                if (photoPath != null) {
                    updateHeaderPhoto();
                }
                else {
                    loadPlaceholderHeader();
                }
            }
            else {
                updateHeaderFromPhotoPath();
            }
        }
    }

    private void updateHeaderPhoto() {
        loadHeaderPhoto();
    }

    /**
     * Copies a bitmap drawable into a new, non-mutable ARGB_8888 bitmap, so the drawable kept as
     * previousHeaderDrawable does not share the bitmap Glide delivered. Drawables that are not
     * bitmaps are returned unchanged.
     */
    private Drawable copyDrawable(Drawable d) {
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            Bitmap b = ((BitmapDrawable) d).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            return new BitmapDrawable(headerImage.getResources(), b);
        }
        return d;
    }

    /**
     * Glide's own animation and transformation are turned off because the listener builds the
     * cross-fade itself. The image currently shown serves as the placeholder until the new photo
     * is ready.
     */
    private void loadHeaderPhoto() {
        if (headerWidth == 0 || headerHeight == 0) {
            DebugLog.debug("width or height is 0");
            return;
        }
        DebugLog.debug("photoPath: " + photoPath);
        if (activity != null) {
            GlideHelper.glideWith(activity)
                    .load(Uri.fromFile(new File(AppUtils.getPhotoDir(), photoPath)))
                    .signature(AppUtils.fileCacheKey(new File(AppUtils.getPhotoDir(), photoPath)))
                    .override(headerWidth, headerHeight)
                    .placeholder(headerImage.getDrawable())
                    .dontAnimate()
                    .dontTransform()
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The target is an ImageViewTarget because the request is loaded into
                            // an ImageView.
                            ImageViewTarget<Drawable> t = (ImageViewTarget<Drawable>) target;
                            // On the first load, the drawable already on screen becomes the
                            // starting layer of the fade.
                            if (previousHeaderDrawable == null) {
                                previousHeaderDrawable = t.getCurrentDrawable();
                            }
                            Drawable currentDrawable = t.getCurrentDrawable();
                            // With nothing on screen, returning false lets Glide set the photo
                            // itself without a fade.
                            if (currentDrawable == null) {
                                return false;
                            }

                            // cross-fade from the previous header photo to the new one
                            Drawable copy = copyDrawable(resource);
                            // Fades from the previous photo to a copy of the new one over 1000 ms.
                            // Returning true tells Glide the listener has already set the
                            // drawable.
                            TransitionDrawable td = new TransitionDrawable(new Drawable[]{previousHeaderDrawable, copy});
                            td.setCrossFadeEnabled(true);
                            td.startTransition(1000);

                            t.setDrawable(td);
                            previousHeaderDrawable = copy;
                            return true;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide's default behavior.
                            return false;
                        }
                    })
                    .into(headerImage);
        }
        DebugLog.debug("header photo changed");
    }
}
