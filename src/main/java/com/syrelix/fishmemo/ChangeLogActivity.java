/*
 * Shows a fixed, read-only list of release notes. onCreate builds ChangeLogEntry objects in code,
 * newest release first, and hands the list to ChangeLogAdapter. The adapter renders each entry as
 * one row holding a version label and its change text. Rows are disabled and no click listener is
 * set, so the list only scrolls. The menu's home item closes the screen.
 */
package com.syrelix.fishmemo;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrelix.fishmemo.activity2.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ChangeLogActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_log;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.settings_change_log);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Insertion order is display order, because the adapter maps each position directly to a
        // list index. A newer release therefore goes at the top by being added first here.
        final List<ChangeLogEntry> changeLogEntries = new ArrayList<>();
        // The version label is the literal prefix "Version: " joined to the number, giving
        // "Version: 1.2.16". The change lines are joined with newline characters so that each one
        // shows on its own line in the row's text view.
        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.2.16",
                "Added option to change photo storage;" + "\n" +
                        "Added French language;" + "\n" +
                        "Added automatic backups;" + "\n" +
                        "Added option to sort fishing trips by place;" + "\n" +
                        "Resolved some bugs and crashes."
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.2.13",
                "Added basic statistics for Species, Baits and Methods;" + "\n" +
                        "Added weather information for catches;" + "\n" +
                        "Fixed measurement units settings not saving bug;" + "\n" +
                        "Fixed 'Upgrade to premium' still showing after purchasing the premium version;" + "\n" +
                        "Added German language;" + "\n" +
                        "Resolved some other bugs and crashes."
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.2.12",
                "Added basic statistics for Species, Baits and Methods;" + "\n" +
                        "Added weather information for catches;" + "\n" +
                        "Fixed measurement units settings not saving bug;" + "\n" +
                        "Fixed 'Upgrade to premium' still showing after purchasing the premium version;" + "\n" +
                        "Added German language;" + "\n" +
                        "Resolved some other bugs and crashes."
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.2.6",
                "Fixed weight rounding issues;" + "\n" +
                        "Added 'Bait' to catches list items;" + "\n" +
                        "Weather data now shows how much values have changed from the last data;" + "\n" +
                        "Fixed crash when opening statistics window;" + "\n" +
                        "Fixed 'Share catch' not working sometimes."
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.2.5",
                "Fixed incorrect location when adding catch (now uses GPS if possible);" + "\n" +
                        "Fixed some issues with statistics page;" + "\n" +
                        "Improved toolbar actions visibility when photo background is light;" + "\n" +
                        "Fixed bad weight rounding in some cases;" + "\n" +
                        "Added new weight unit - pounds and ounces;" + "\n" +
                        "Updated translations"
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.2.3",
                "Added target species for fishing trips;" + "\n" +
                        "Added ability to add multiple catches at once;" + "\n" +
                        "Added fishing trips list sorting option;" + "\n" +
                        "Design improvements;" + "\n" +
                        "Updated translations;" + "\n" +
                        "Bug fixes."
        ));

        // Hotfix entries hold a single line of text, so no newline pieces are needed.
        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.1.9",
                "Hotfix for 1.1.8"
        ));
        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.1.8",
                "Added Android 6.0 permissions model;" + "\n" +
                        "Added navigate to Point feature;" + "\n" +
                        "User interface and user experience improvements"
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.1.7",
                "Hotfix for 1.1.6"
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.1.6",
                "Added sorting options for catches and places lists;" + "\n" +
                        "Fixed Date dialog bug which was preventing users to set specific dates sometimes;" + "\n" +
                        "Notes now has a better visibility when writing in landscape mode"
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.1.5",
                "Places now have notes;" + "\n" +
                        "Added catch lists for species, baits and methods;" + "\n" +
                        "improved place window layout;" + "\n" +
                        "Fixed some crashes and bugs."
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.1.4",
                "Added search feature for species, baits and methods lists;" + "\n" +
                        "Improved places suggestions;" + "\n" +
                        "Improved usage of Points;" + "\n" +
                        "Lots of bugs and crash fixes."
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.1.3",
                "Added points for places and fishing trips;" + "\n" +
                        "Improved data graphs;" + "\n" +
                        "Added catches to weather chart in fishing trip;" + "\n" +
                        "Improved catch sharing."
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.1.2",
                "Added option to show all catches in place editing window;" + "\n" +
                        "Added option to show all tracked routes in place editing window;" + "\n" +
                        "Fixed crash when restoring backup file from Google Drive that is not yet ready to be used;" + "\n" +
                        "Monthly data in statistics window now shows correct month;" + "\n" +
                        "Italian and Lithuanian translations updated."
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.1.1",
                "Added fishing map;" + "\n" +
                        "Added catches map;" + "\n" +
                        "Added movement tracking feature;" + "\n" +
                        "Users can now choose each measurement unit separately;" + "\n" +
                        "Added backup and restore feature (Internal storage and Google Drive);" + "\n" +
                        "Reduced battery usage while app is running;" + "\n" +
                        "Improved app performance;" + "\n" +
                        "Fixed some crashes and bugs"
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.1.0",
                "Reduced battery usage when app is running;" + "\n" +
                        "Fixed a crash when adding new catch;" + "\n" +
                        "Fixed some other crashes and bugs."
        ));

        // Unlike the other hotfix entries, this one joins two lines with a newline.
        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.0.9",
                "Hotfix for 1.0.8" + "\n" +
                        "Fixed crashes and bugs"
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.0.8",
                "Added premium feature: Advanced statistics;" + "\n" +
                        "Fixed some annoying bugs and crashes;" + "\n" +
                        "'Remove ads' changed to 'Upgrade to premium'. "
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.0.7",
                "Added catch sharing option;" + "\n" +
                        "Added place suggestions;" + "\n" +
                        "Added catches window;" + "\n" +
                        "Improved Home window design and fluidity;" + "\n" +
                        "Improved Catch editing window design;" + "\n" +
                        "Improved Trip editing window design;" + "\n" +
                        "Redone Fishing trips list window design;" + "\n" +
                        "Improved overall performance"
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.0.6",
                "Added Discussion board;" + "\n" +
                        "Fixed photo adding crash;" + "\n" +
                        "Fixed home screen crash;" + "\n" +
                        "Fixed some bugs."
        ));

        // The two consecutive "\n" pieces leave a blank line before and after the home window
        // feature group. The escaped quotes print literal double quotes around All catches.
        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.0.5",
                "Added new app home window;" + "\n" +
                        "\n" +
                        "Home window features:" + "\n" +
                        "Ongoing fishing card," + "\n" +
                        "Planned fishing card," + "\n" +
                        "Basic fishing trips statistics and actions card," + "\n" +
                        "Forecast card with current weather, daily weather and fishing prediction for selected place," + "\n" +
                        "Catch card that shows one random catch with all info and basic statistics about it;" + "\n" +
                        "\n" +
                        "Added catches list to fishing trips list items to see and access catches easier;" + "\n" +
                        "Changed Bar charts to Line charts for easier chart reading;" + "\n" +
                        "Merged Catch info and photos tabs into one;" + "\n" +
                        "Added new \"All catches\" window accessible from Catch card;" + "\n" +
                        "Fixed some crashes;" + "\n" +
                        "Reduced memory usage."
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.0.2",
                "Fixed gallery folder not being created when adding catch photos bug;" + "\n" +
                        "Fixed some navigation window photo switching bugs;" + "\n" +
                        "Improved wind direction arrow rotation;" + "\n" +
                        "Fixed some translation related bugs."
        ));

        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.0.1",
                "Added language: LT;" + "\n" +
                        "Fixed some minor bugs."
        ));

        // Added last, so the initial release is the bottom row of the list.
        changeLogEntries.add(new ChangeLogEntry(
                "Version: " + "1.0.0",
                "Initial release."
        ));

        // The null click listener and the adapter's isEnabled returning false together keep rows
        // from reacting to taps.
        final ListView changesList = (ListView) findViewById(R.id.changes_list);
        changesList.setOnItemClickListener(null);
        changesList.setAdapter(new ChangeLogAdapter(changeLogEntries));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_change_log, menu);
        // Returning true makes the inflated change-log menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        final int id = item.getItemId();
        // Only up navigation is handled; every other item goes straight to the base handler, whose
        // result is returned.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the two display strings for one row. Both are set once in the constructor and then
     * only read by the adapter.
     */
    private class ChangeLogEntry {

        String version;
        String changes;

        public ChangeLogEntry(final String version, final String changes) {
            this.version = version;
            this.changes = changes;
        }
    }

    /**
     * Keeps the list it is given by reference, so its count and rows follow whatever is in the
     * list built in onCreate.
     */
    class ChangeLogAdapter extends BaseAdapter {

        List<ChangeLogEntry> entries;

        public ChangeLogAdapter(final List<ChangeLogEntry> entries) {
            this.entries = entries;
        }

        @Override
        public int getCount() {
            // The count equals the list size; an empty list would produce a list view with no
            // rows.
            return entries.size();
        }

        @Override
        public Object getItem(final int position) {
            // Returns the ChangeLogEntry at that index; an index outside the list makes List.get
            // throw.
            return entries.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, final View convertView, final ViewGroup parent) {
            // A new row is inflated on every call, and convertView is never reused. Passing false
            // for attach lets the ListView add the row itself, while parent still supplies the
            // layout parameters.
            final View rowView = getLayoutInflater().inflate(R.layout.item_change_log, parent, false);

            final TextView versionText = (TextView) rowView.findViewById(R.id.changes_version);
            final TextView changesText = (TextView) rowView.findViewById(R.id.changes_change);

            // The entry is looked up by position, so row 0 shows the first entry added in
            // onCreate, 1.2.16.
            versionText.setText(entries.get(position).version);
            changesText.setText(entries.get(position).changes);
            return rowView;
        }

        @Override
        public boolean isEnabled(final int position) {
            // Returning false for every position disables all rows, so they neither highlight nor
            // fire item clicks.
            return false;
        }
    }

}
