/*
 * Stand-in for the support-library PreferenceFragment (android.support.v4.preference): an AndroidX
 * fragment that shows android.preference XML. addPreferencesFromResource inflates the screen
 * through its PreferenceManager, findPreference on that manager then finds the preferences, and
 * the screen is shown in a ListView, where clicks reach the preferences.
 */
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

public class PreferenceFragment extends Fragment {

    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PreferenceManager's own screen setter is hidden, so the manager answers findPreference
        // from the screen this fragment inflated.
        preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE) {
            @Override
            public Preference findPreference(CharSequence key) {
                return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        bindPreferences();
        return listView;
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public void addPreferencesFromResource(int preferencesResId) {
        preferenceScreen = preferenceManager.inflateFromResource(getActivity(), preferencesResId,
                preferenceScreen);
        bindPreferences();
    }

    private void bindPreferences() {
        if (listView != null && preferenceScreen != null) {
            preferenceScreen.bind(listView);
        }
    }
}
