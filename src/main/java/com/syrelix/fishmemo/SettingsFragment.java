/*
 * Builds the app's settings screen inside MainActivity from an XML preference resource, reads and
 * writes every value through the AppSettings singleton, and keeps each preference summary in step
 * with the stored value. Most choice settings open a single-choice AlertDialog whose item position
 * is the value stored. A boolean flag per dialog is saved in onSaveInstanceState and read back in
 * onActivityCreated so an open dialog reappears after recreation. Changing photo storage runs a
 * PhotoStorageTask child fragment that reports back through onMoveSuccess or onMoveError, and a
 * menu item starts Google sign-in, whose result returns through onActivityResult. The lifecycle
 * order matters: onAttach stores the activity, onCreate looks up preferences and attaches
 * listeners, and onActivityCreated fills summaries using those preferences.
 */
package com.syrelix.fishmemo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentTransaction;
import android.support.v4.preference.PreferenceFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.jenzz.materialpreference.CheckBoxPreference;

/**
 * Implements PhotoStorageListener so the photo move started by startPhotoStorageTask can report
 * its outcome to onMoveSuccess or onMoveError.
 */
public class SettingsFragment extends PreferenceFragment implements PhotoStorageTask.PhotoStorageListener {


    /**
     * Set in onAttach by casting the host, so the fragment only works inside a MainActivity. It is
     * the context for every dialog and intent here and gives access to the tab layout and FAB.
     */
    private MainActivity activity;

    /**
     * Preference fields are looked up in onCreate by keys taken from string resources. A key
     * missing from R.xml.settings leaves its field null, and the listener setup that follows would
     * then fail.
     */
    private CheckBoxPreference routeTrackingPref;
    private PreferenceManager preferenceManager;
    private Preference mapTypePref;
    private Preference temperaturePref;
    private Preference distancePref;
    private Preference weightPref;
    private Preference lengthPref;
    private Preference windSpeedPref;
    private Preference travelingSpeedPref;
    private Preference languagePref;

    /**
     * Each *DialogOpen flag is set true right after its dialog is shown and cleared when a choice
     * or Cancel closes it. onSaveInstanceState writes the flags to the bundle so
     * restoreOpenDialogs can show the dialog again.
     */
    private boolean temperatureDialogOpen = false;

    private boolean languageDialogOpen = false;

    private boolean distanceDialogOpen = false;

    private boolean weightDialogOpen = false;

    private boolean lengthDialogOpen = false;

    private boolean windSpeedDialogOpen = false;

    private boolean travelingSpeedDialogOpen = false;

    private boolean mapTypeDialogOpen = false;

    /**
     * Holds the most recently created language dialog. It is assigned in showLanguageDialog.
     */
    private AlertDialog languageDialog;

    /**
     * Checkbox mirrored into AppSettings.setAutoBackups on every click.
     */
    private CheckBoxPreference autoBackupPref;

    private Preference autoBackupIntervalPref;

    private boolean photoStorageDialogOpen = false;

    private boolean autoBackupDialogOpen = false;

    /**
     * Checkbox mirrored into AppSettings.setAbIncludePhotos on every click.
     */
    private CheckBoxPreference includePhotosPref;

    private Preference photoStoragePref;

    private Preference ratePref;
    private Preference changeLogPref;
    private Preference aboutPref;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change.
     */
    public SettingsFragment() {

    }

    /**
     * The item checked at start is the stored wind speed unit index. That index is the item's
     * position in R.array.wind_speed_units, so the order of that array defines what each stored
     * number means.
     */
    private void showWindSpeedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                windSpeedDialogOpen = false;
            }
        });
        builder.setSingleChoiceItems(R.array.wind_speed_units, AppSettings.getInstance().getWindSpeedUnit(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a different choice writes to AppSettings and updates the summary. Picking
                // the already-checked unit just closes the dialog.
                if (AppSettings.getInstance().getWindSpeedUnit() != which) {
                    AppSettings.getInstance().setWindSpeedUnit(which);
                    // The summary is read from the same array at the same position as the stored
                    // index. For example, choosing the second entry stores 1 and shows entry 1 as
                    // the summary.
                    windSpeedPref.setSummary(getResources().getStringArray(R.array.wind_speed_units)[which]);
                    dialog.dismiss();
                    windSpeedDialogOpen = false;
                }
                dialog.dismiss();
            }
        });
        builder.setTitle( getString(R.string.wind_speed));
        builder.create().show();
        // The flag is raised after show(), so it is true while the dialog is on screen and gets
        // saved if the fragment is recreated.
        windSpeedDialogOpen = true;
    }


    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled. In that case no
            // email is stored and only the status code is logged.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // The email is available because the sign-in options built in onOptionsItemSelected
            // call requestEmail().
            AppSettings.getInstance().setGoogleDriveUser(account.getEmail());
            DebugLog.debug("account: " + account);
        } catch (ApiException e) {
            DebugLog.debug("signInResult:failed code=" + e.getStatusCode());

        }
    }

    /**
     * The move runs as a UI-less child fragment tagged "PHOTO_STORAGE_TASK". The new storage
     * option is saved only when onMoveSuccess is called back.
     */
    private void startPhotoStorageTask(String currentPath, String newPath, int selectedOption) {
        // The arguments are the source directory, the destination directory and the storage option
        // index that onMoveSuccess will later save.
        PhotoStorageTask photoStorageTask = PhotoStorageTask.newInstance(currentPath, newPath, selectedOption);

        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.add(photoStorageTask, "PHOTO_STORAGE_TASK");
        t.commit();
    }

    /**
     * Maps a key from AppUtils.photoStorageKeys to its directory. Any key other than the two named
     * ones falls back to the gallery directory, so only two distinct paths can come out.
     */
    private String getPhotoStoragePath(String optionValue) {
        switch (optionValue) {
            case "PHOTO_STORAGE_APP":
                return AppUtils.appPhotoDir.getPath();
            case "PHOTO_STORAGE_GALLERY":
                return AppUtils.galleryDir.getPath();
            default:
                return AppUtils.galleryDir.getPath();


        }
    }

    /**
     * Creates the fragment with no arguments. All of its state comes from AppSettings and the
     * saved-instance bundle.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    private void openRateApp() {
        // Delegates to MainActivity.rateApp.
        activity.rateApp();
    }


    /**
     * The else-if chain re-shows at most one dialog, taking the first raised flag in this order.
     * For example, if both the map type and temperature flags are true, only the map type dialog
     * reopens.
     */
    private void restoreOpenDialogs() {
        if (mapTypeDialogOpen) {
            showMapTypeDialog();
        } else if (temperatureDialogOpen) {
            showTemperatureDialog();
        } else if (languageDialogOpen) {
            showLanguageDialog();
        } else if (distanceDialogOpen) {
            showDistanceDialog();
        } else if (weightDialogOpen) {
            showWeightDialog();
        } else if (lengthDialogOpen) {
            showLengthDialog();
        } else if (windSpeedDialogOpen) {
            showWindSpeedDialog();
        } else if (travelingSpeedDialogOpen) {
            showTravelingSpeedDialog();
        } else if (photoStorageDialogOpen) {
            showPhotoStorageDialog();
        } else if (autoBackupDialogOpen) {
            showAutoBackupIntervalDialog();
        }
    }

    private void setupPreferenceListeners() {
        // Each checkbox listener copies the checkbox's current checked state into AppSettings, so
        // the rest of the app reads it from there. The dialog-based preferences only open their
        // picker.
        routeTrackingPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Stores the auto-start route tracking choice.
                AppSettings.getInstance().setAutoStartTracking(routeTrackingPref.isChecked());
                return true;
            }
        });

        mapTypePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showMapTypeDialog();
                return true;
            }
        });

        temperaturePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTemperatureDialog();
                return true;
            }
        });

        distancePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDistanceDialog();
                return true;
            }
        });

        weightPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showWeightDialog();
                return true;
            }
        });


        lengthPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showLengthDialog();
                return true;
            }
        });

        windSpeedPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showWindSpeedDialog();
                return true;
            }
        });

        travelingSpeedPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTravelingSpeedDialog();
                return true;
            }
        });

        // Returns false unlike most listeners here. A false return tells the preference framework
        // the click was not fully handled, so its default click handling still runs.
        languagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showLanguageDialog();
                return false;
            }
        });

        autoBackupPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppSettings.getInstance().setAutoBackups(autoBackupPref.isChecked());
                return true;
            }
        });

        autoBackupIntervalPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                showAutoBackupIntervalDialog();
                return true;
            }
        });

        includePhotosPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppSettings.getInstance().setAbIncludePhotos(includePhotosPref.isChecked());
                return true;
            }
        });

        photoStoragePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showPhotoStorageDialog();
                return true;
            }
        });

        // The rate, change log and about entries open other screens and do not change any setting.
        ratePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                openRateApp();
                return false;
            }
        });

        changeLogPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens ChangeLogActivity with the host activity as context.
                startActivity(new Intent(activity,ChangeLogActivity.class));
                return false;
            }
        });

        aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens AboutActivity with the host activity as context.
                startActivity(new Intent(activity,AboutActivity.class));
                return false;
            }
        });

    }


    /**
     * Auto backup interval picker. Its entries come from AppUtils.intervalLabels, and the
     * stored value is a position in that array.
     */
    private void showAutoBackupIntervalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                autoBackupDialogOpen = false;
            }
        });
        // The checked item is the stored interval index, so it must be a valid position in
        // AppUtils.intervalLabels.
        builder.setSingleChoiceItems(AppUtils.intervalLabels, AppSettings.getInstance().getAbInterval(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A different choice stores the new index and updates the summary with the
                // matching label. Either way, the dialog is then dismissed and its flag is cleared
                // below.
                if (AppSettings.getInstance().getAbInterval() != which) {
                    AppSettings.getInstance().setAbInterval(which);
                    autoBackupIntervalPref.setSummary(AppUtils.intervalLabels[which]);
                    dialog.dismiss();
                    travelingSpeedDialogOpen = false;
                }
                dialog.dismiss();
                // Cleared on every item click, whether or not the value changed.
                autoBackupDialogOpen = false;
            }
        });
        builder.setTitle(getString(R.string.auto_backup_interval));
        builder.create().show();
        autoBackupDialogOpen = true;

    }

    private void showDistanceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                distanceDialogOpen = false;
            }
        });
        // The checked item is the stored distance unit index, which is a position in
        // R.array.distance_units.
        builder.setSingleChoiceItems(R.array.distance_units, AppSettings.getInstance().getDistanceUnit(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes and refreshes the summary only when the chosen position differs from the
                // stored one.
                if (AppSettings.getInstance().getDistanceUnit() != which) {
                    AppSettings.getInstance().setDistanceUnit(which);
                    // The summary entry comes from the same array position that was just stored.
                    distancePref.setSummary(getResources().getStringArray(R.array.distance_units)[which]);
                    dialog.dismiss();
                    distanceDialogOpen = false;
                }
                dialog.dismiss();
            }
        });
        builder.setTitle(getString(R.string.distance));
        builder.create().show();
        distanceDialogOpen = true;

    }

    private void showLanguageDialog() {
        // R.array.locales is treated as parallel to R.array.languages: position i in one matches
        // position i in the other. Both the stored language index and the stored locale refer to
        // the same row.
        final String[] locales = getResources().getStringArray(R.array.locales);

        // getLanguage(-1) returns the given default, -1, when no language index has been saved.
        // The code then derives the index from the saved locale string, using "en_US" if none is
        // saved. For example, if "en_US" is found at position 0 of the locales array,
        // setLanguage(0) is stored so the dialog can check that row. If no entry matches, the
        // index stays unset.
        if (AppSettings.getInstance().getLanguage(-1) == -1) {
            DebugLog.debug("language pref not set");
            String defLocale = AppSettings.getInstance().getLocale("en_US");
            for (int i = 0; i < locales.length; i++) {
                DebugLog.debug("locale:" + locales[i]);
                if (defLocale.equals(locales[i])) {
                    AppSettings.getInstance().setLanguage(i);
                    DebugLog.debug("Setting language pref: " + locales[i]);
                    break;
                }
            }
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                languageDialogOpen = false;
            }
        });
        // The checked row comes from the no-argument getLanguage, which reads the index possibly
        // just set above.
        builder.setSingleChoiceItems(R.array.languages, AppSettings.getInstance().getLanguage(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Compares against the raw stored index, so on a fresh install (-1) any choice
                // counts as a change.
                if (AppSettings.getInstance().getLanguage(-1) != which) {
                    languagePref.setSummary(getResources().getStringArray(R.array.languages)[which]);
                    AppSettings.getInstance().setLanguage(which);
                    // The locale string is saved alongside the index because the restarted app
                    // reads the locale, not the list position.
                    AppSettings.getInstance().setLocale(locales[which]);
                    Intent startActivity = activity.getPackageManager().getLaunchIntentForPackage(activity
                            .getPackageName());
                    // FLAG_ACTIVITY_CLEAR_TOP relaunches the app's launch activity, clearing
                    // activities above it if it is already in the task.
                    startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    dialog.dismiss();
                    languageDialogOpen = false;
                    // Finishes the current activity and starts the launch intent. The new locale
                    // was stored first, so the relaunched activity comes up with it.
                    activity.finish();
                    startActivity(startActivity);
                }
            }
        });
        builder.setTitle(getString(R.string.choose_language));

        languageDialog = builder.create();
        languageDialog.show();
        languageDialogOpen = true;
    }

    private void showLengthDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                lengthDialogOpen = false;
            }
        });
        // The checked item is the stored length unit index, a position in R.array.length_units.
        builder.setSingleChoiceItems(R.array.length_units, AppSettings.getInstance().getLengthUnit(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unchanged choices write nothing and only dismiss the dialog.
                if (AppSettings.getInstance().getLengthUnit() != which) {
                    AppSettings.getInstance().setLengthUnit(which);
                    lengthPref.setSummary(getResources().getStringArray(R.array.length_units)[which]);
                    dialog.dismiss();
                    lengthDialogOpen = false;
                }
                dialog.dismiss();
            }
        });
        builder.setTitle(getString(R.string.length));
        builder.create().show();
        lengthDialogOpen = true;
    }

    private void showMapTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mapTypeDialogOpen = false;
            }
        });
        // The checked item is the stored map type index, a position in R.array.map_types.
        builder.setSingleChoiceItems(R.array.map_types, AppSettings.getInstance().getMapType(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike the unit dialogs, this one stores the choice and closes on every click,
                // even when the same map type is picked again.
                mapTypePref.setSummary(getResources().getStringArray(R.array.map_types)[which]);
                AppSettings.getInstance().setMapType(which);
                dialog.dismiss();
                mapTypeDialogOpen = false;
            }
        });
        builder.setTitle(getString(R.string.overflow_map_type_title));
        builder.create().show();
        mapTypeDialogOpen = true;

    }


    private void showPhotoStorageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                photoStorageDialogOpen = false;
            }
        });
        // Labels and keys come from the parallel arrays AppUtils.photoStorageLabels and
        // AppUtils.photoStorageKeys. The stored value is a position in both arrays.
        builder.setSingleChoiceItems(AppUtils.photoStorageLabels, AppSettings.getInstance().getPhotoStorage(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Both paths are resolved through getPhotoStoragePath. For example, going from the
                // gallery key to the app key gives two different directories, so a move task
                // starts; picking the current option gives equal paths and nothing happens.
                String currentPath = getPhotoStoragePath(AppUtils.photoStorageKeys[AppSettings
                        .getInstance().getPhotoStorage()]);
                String newPath = getPhotoStoragePath(AppUtils.photoStorageKeys[which]);

                if (!currentPath.equals(newPath)) {
                    // The storage setting is not written here. It is saved only when the move
                    // reports success, so a failed move leaves the old location in effect.
                    startPhotoStorageTask(currentPath, newPath, which);
                }
                dialog.dismiss();
                photoStorageDialogOpen = false;
            }
        });
        builder.setTitle(getString(R.string.choose_photo_storage));
        builder.create().show();
        photoStorageDialogOpen = true;

    }

    private void showTemperatureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                temperatureDialogOpen = false;
            }
        });
        // The checked item is the stored temperature unit index, a position in
        // R.array.temperature_units.
        builder.setSingleChoiceItems(R.array.temperature_units, AppSettings.getInstance().getTemperatureUnit(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes the new unit and updates the summary only when it differs from the stored
                // one.
                if (AppSettings.getInstance().getTemperatureUnit() != which) {
                    AppSettings.getInstance().setTemperatureUnit(which);
                    temperaturePref.setSummary(getResources().getStringArray(R.array.temperature_units)[which]);
                    dialog.dismiss();
                    temperatureDialogOpen = false;
                }
                dialog.dismiss();
            }
        });
        builder.setTitle(getString(R.string.temperature));
        builder.create().show();
        temperatureDialogOpen = true;
    }

    private void showTravelingSpeedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                travelingSpeedDialogOpen = false;
            }
        });
        // The checked item is the stored traveling speed unit index, a position in
        // R.array.traveling_speed_units.
        builder.setSingleChoiceItems(R.array.traveling_speed_units, AppSettings.getInstance().getTravelingSpeedUnit(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An unchanged choice just closes the dialog without writing.
                if (AppSettings.getInstance().getTravelingSpeedUnit() != which) {
                    AppSettings.getInstance().setTravelingSpeedUnit(which);
                    travelingSpeedPref.setSummary(getResources().getStringArray(R.array.traveling_speed_units)[which]);
                    dialog.dismiss();
                    travelingSpeedDialogOpen = false;
                }
                dialog.dismiss();
            }
        });
        builder.setTitle(getString(R.string.traveling_speed));
        builder.create().show();
        travelingSpeedDialogOpen = true;
    }

    private void showWeightDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                weightDialogOpen = false;
            }
        });
        // The checked item is the stored weight unit index, a position in R.array.weight_units.
        builder.setSingleChoiceItems(R.array.weight_units, AppSettings.getInstance().getWeightUnit(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes the new unit and its summary only when the choice differs from the stored
                // unit.
                if (AppSettings.getInstance().getWeightUnit() != which) {
                    AppSettings.getInstance().setWeightUnit(which);
                    weightPref.setSummary(getResources().getStringArray(R.array.weight_units)[which]);
                    dialog.dismiss();
                    weightDialogOpen = false;
                }
                dialog.dismiss();
            }
        });
        builder.setTitle(getString(R.string.weight));
        builder.create().show();
        weightDialogOpen = true;
    }


    @Override
    public void onMoveSuccess(int selectedOption) {
        // Called after the photo move succeeds. Only at this point is the new option index stored
        // and shown, so the setting always names the directory the photos were moved to.
        AppSettings.getInstance().setPhotoStorage(selectedOption);
        photoStoragePref.setSummary(AppUtils.photoStorageLabels[selectedOption]);
        Toast.makeText(getContext(), getString(R.string.done), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMoveError(String msg) {
        // The setting is left as it was. The failure message from the task is appended to the
        // localized error text and shown as a long toast.
        Toast.makeText(getContext(), getString(R.string.failed_to_change_storage) + ": " +
                msg, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides MainActivity's tab layout and floating action button while settings are on screen.
        // clearAnimation stops any animation running on the button before it is set to GONE.
        activity.tabLayout.setVisibility(View.GONE);
        activity.fab.clearAnimation();
        activity.fab.setVisibility(View.GONE);


        // Unlike the other checkboxes, route tracking is passed an explicit default of false when
        // nothing is stored.
        routeTrackingPref.setChecked(AppSettings.getInstance().getAutoStartTracking(false));

        //map types
        mapTypePref.setSummary(getResources().getStringArray(R.array.map_types)[AppSettings.getInstance().getMapType()]);

        //photo storage
        photoStoragePref.setSummary(AppUtils.photoStorageLabels[AppSettings.getInstance().getPhotoStorage()]);

        //units
        temperaturePref.setSummary(getResources().getStringArray(R.array.temperature_units)[AppSettings.getInstance().getTemperatureUnit()]);
        // The unit summaries use the same array-position mapping as their dialogs, so this screen
        // and the dialogs always show the same label for a stored index.
        distancePref.setSummary(getResources().getStringArray(R.array.distance_units)[AppSettings.getInstance().getDistanceUnit()]);
        weightPref.setSummary(getResources().getStringArray(R.array.weight_units)[AppSettings.getInstance().getWeightUnit()]);
        lengthPref.setSummary(getResources().getStringArray(R.array.length_units)[AppSettings.getInstance().getLengthUnit()]);
        windSpeedPref.setSummary(getResources().getStringArray(R.array.wind_speed_units)[AppSettings.getInstance().getWindSpeedUnit()]);
        travelingSpeedPref.setSummary(getResources().getStringArray(R.array.traveling_speed_units)[AppSettings.getInstance().getTravelingSpeedUnit()]);


        //Language
        if (AppSettings.getInstance().getLanguage(-1) == -1) {
            String[] language = getResources().getStringArray(R.array.languages);
            String[] locales = getResources().getStringArray(R.array.locales);
            String defLocale = AppSettings.getInstance().getLocale(locales[0]);
            for (int i = 0; i < locales.length; i++) {
                if (defLocale.equals(locales[i])) {
                    languagePref.setSummary(language[i]);
                    break;
                }
            }
        } else {
            // A saved index is used directly as a position in R.array.languages.
            languagePref.setSummary(getResources().getStringArray(R.array.languages)[AppSettings.getInstance().getLanguage()]);
        }


        autoBackupPref.setChecked(AppSettings.getInstance().isAutoBackups());
        // The interval summary uses the same index into AppUtils.intervalLabels that the interval
        // dialog stores.
        autoBackupIntervalPref.setSummary(AppUtils.intervalLabels[AppSettings.getInstance().getAbInterval()]);

        //include photos option
        includePhotosPref.setChecked(AppSettings.getInstance().getAbIncludePhotos(false));


        //restore open dialogs
        if (savedInstanceState != null) {
            mapTypeDialogOpen = savedInstanceState.getBoolean("mapTypeDialog", false);
            temperatureDialogOpen = savedInstanceState.getBoolean("unitsDialogOpen", false);
            languageDialogOpen = savedInstanceState.getBoolean("languageDialogOpen", false);
            distanceDialogOpen = savedInstanceState.getBoolean("distanceDialog", false);
            weightDialogOpen = savedInstanceState.getBoolean("weightDialog", false);
            lengthDialogOpen = savedInstanceState.getBoolean("lengthDialog", false);
            windSpeedDialogOpen = savedInstanceState.getBoolean("windSpeedDialog", false);
            travelingSpeedDialogOpen = savedInstanceState.getBoolean("travelingSpeedDialog", false);
            photoStorageDialogOpen = savedInstanceState.getBoolean("photoStorageDialog", false);
            autoBackupDialogOpen = savedInstanceState.getBoolean("abIntevalDialog", false);

            restoreOpenDialogs();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 111 is the request code passed to startActivityForResult in onOptionsItemSelected.
        if (requestCode == 111) {
            // Builds the sign-in task from the returned intent. handleSignInResult then decides
            // between success and failure.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting fails with ClassCastException if the host is not MainActivity. The title is set
        // to the settings menu entry as soon as the fragment attaches.
        this.activity = ((MainActivity) activity);
        this.activity.updateTitleForMenu(R.id.settings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without setHasOptionsMenu(true), onCreateOptionsMenu and onOptionsItemSelected would not
        // be called for this fragment.
        setHasOptionsMenu(true);


        preferenceManager = getPreferenceManager();

        // Must run before the findPreference calls below, which otherwise find nothing.
        addPreferencesFromResource(R.xml.settings);

        // The three checkbox entries are cast to the material CheckBoxPreference, so the XML must
        // declare them with that type.
        routeTrackingPref = (CheckBoxPreference) preferenceManager.findPreference(getString(R.string.route_tracking));
        mapTypePref = preferenceManager.findPreference(getString(R.string.overflow_map_type));
        temperaturePref = preferenceManager.findPreference(getString(R.string.temperature));
        distancePref = preferenceManager.findPreference(getString(R.string.distance));
        weightPref = preferenceManager.findPreference(getString(R.string.weight));
        lengthPref = preferenceManager.findPreference(getString(R.string.length));
        windSpeedPref = preferenceManager.findPreference(getString(R.string.wind_speed));
        travelingSpeedPref = preferenceManager.findPreference(getString(R.string.traveling_speed));
        languagePref = preferenceManager.findPreference(getString(R.string.settings_language));
        autoBackupPref = (CheckBoxPreference) preferenceManager.findPreference(getString(R.string.enable_auto_backups));
        autoBackupIntervalPref = preferenceManager.findPreference(getString(R.string.auto_backup_interval));
        includePhotosPref = (CheckBoxPreference) preferenceManager.findPreference(getString(R.string.include_photos));
        photoStoragePref = preferenceManager.findPreference(getString(R.string.photo_storage));
        ratePref = preferenceManager.findPreference(getString(R.string.settings_rate));
        changeLogPref = preferenceManager.findPreference(getString(R.string.settings_change_log));
        aboutPref = preferenceManager.findPreference(getString(R.string.settings_about));

        // Listeners are attached only after every preference field has been looked up.
        setupPreferenceListeners();


        // If no Drive user is saved yet, the account already signed in on the device is reused, so
        // the user need not link it again. If there is none, nothing is stored.
        if (AppSettings.getInstance().getGoogleDriveUser(null) == null) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
            if (account != null) {
                AppSettings.getInstance().setGoogleDriveUser(account.getEmail());
            }
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the host activity's menu items before inflating the settings menu, so only the
        // settings actions appear.
        menu.clear();
        inflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    public void onDestroy() {
        // Only calls super. The fragment holds no resources that need releasing.
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sign-in result comes back to onActivityResult with request code 111.
        if (item.getItemId() == R.id.action_link_account) {
            // The Google Sign-In client is built with default options plus requestEmail. Its
            // intent is started for a result so the account comes back to this fragment.
            startActivityForResult(GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()).getSignInIntent(), 111);
            return true;
        }
        // Other menu items fall through to the default handling.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each dialog flag is saved under a fixed key. onActivityCreated reads the same keys back,
        // so renaming one side alone would stop that dialog from reopening.
        outState.putBoolean("mapTypeDialog", mapTypeDialogOpen);
        outState.putBoolean("unitsDialogOpen", temperatureDialogOpen);
        outState.putBoolean("languageDialogOpen", languageDialogOpen);
        outState.putBoolean("distanceDialog", distanceDialogOpen);
        outState.putBoolean("weightDialog", weightDialogOpen);
        outState.putBoolean("lengthDialog", lengthDialogOpen);
        outState.putBoolean("windSpeedDialog", windSpeedDialogOpen);
        outState.putBoolean("travelingSpeedDialog", travelingSpeedDialogOpen);
        outState.putBoolean("photoStorageDialog", photoStorageDialogOpen);
        outState.putBoolean("abIntevalDialog", autoBackupDialogOpen);
    }


}
