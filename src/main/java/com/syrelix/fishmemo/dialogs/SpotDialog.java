/*
 * Edits one map spot: its title, its note, one of five icons, one of six colors and, for spots
 * tied to a log, whether the spot is linked to a place. The caller passes the spot and place uid
 * through setSpot, optionally sets a SpotListener and the navigable flag, and then shows the
 * dialog. onCreateDialog fills the views from the spot or from saved state, and the icon and color
 * grids record the choice in selectedIcon and selectedColor through each view's tag. Done copies
 * the fields back into the spot, saves it only if the store already holds it, and tells the
 * listener. Delete asks for confirmation, Cancel resets the place link from the stored copy, and
 * dismissing drops the listener.
 */
package com.syrelix.fishmemo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.models.Spot;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;
import com.syrelix.fishmemo.utils.DrawableTinter;

public class SpotDialog extends DialogFragment {

    private AlertDialog dialog;
    /**
     * Checked means the spot carries placeUid; unchecked means its place uid is null.
     */
    private CheckBox visibilitySwitch;

    private EditText titleField, notesField;
    /**
     * Each view's tag holds its index (icons 0 to 4, colors 0 to 5), which the select methods
     * match against.
     */
    private ImageView[] iconViews, colorViews;

    /**
     * Cleared in onDismiss, so it must be set again before each show.
     */
    private SpotListener listener;

    private boolean showing = false;
    /**
     * Both start at 0; the select methods update them, Done writes them into the spot, and they
     * are saved across recreation.
     */
    private int selectedIcon = 0, selectedColor = 0;

    /**
     * Edited in place: the visibility switch changes it at once, before Done, which is why Cancel
     * reverts the place link.
     */
    private Spot spot;
    private String placeUid;

    /**
     * Read only in onCreateDialog, so set it before the dialog is created.
     */
    private boolean navigable = false;

    /**
     * Only spots with a log uid get the switch. For other spots the container is left as the
     * layout sets it, and the switch gets no listeners.
     */
    private void setupVisibility(View switchContainer) {
        if (spot.getLogUid() != null) {
            switchContainer.setVisibility(View.VISIBLE);
            DebugLog.debug("mSpot.getPlaceUid: "+ spot.getPlaceUid());
            // The initial check state mirrors whether the spot already has a place uid.
            if(spot.getPlaceUid() != null) {
                visibilitySwitch.setChecked(true);
            } else {
                visibilitySwitch.setChecked(false);
            }
            // Until the help dialog's "got it" stores the flag, the first click shows help and
            // then removes its own listener.
            if(!AppSettings.getInstance().getUserLearnedSpotVisibility(false)) {
                // the first click shows the help message
                visibilitySwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showVisibilityHelp();
                        visibilitySwitch.setOnClickListener(null);
                    }
                });
            }
            // Attached after the initial setChecked, so that call does not write back to the spot.
            // Later changes, including the restore call in onCreateDialog, set placeUid or null on
            // the spot.
            visibilitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b) {
                        spot.setPlaceUid(placeUid);
                    } else {
                        spot.setPlaceUid(null);
                    }
                }
            });
        }
    }

    /**
     * The tag set here is the index that selectIcon and the click handlers read back.
     */
    private void setIconImage(ImageView imageView, int iconIndex) {
        imageView.setImageResource(AppUtils.spotIconRes(iconIndex));
        imageView.setTag(iconIndex);
    }

    /**
     * Picks the view whose tag equals the index. If none matches (for example index 7),
     * selectedIcon keeps its previous value.
     */
    private void selectIcon(int iconIndex) {
        for(ImageView image : iconViews) {
            if(((Integer) image.getTag()).intValue() == iconIndex) {
                AppUtils.applyRippleBackgrounds(iconViews, image);
                selectedIcon = (Integer) image.getTag();
                break;
            }
        }
    }

    private void setColorBackground(ImageView iconBackground, int colorIndex) {
        iconBackground.setBackground(AppUtils.ovalDrawableFor(colorIndex));
        iconBackground.setTag(colorIndex);
    }

    /**
     * Marks the matching view with a check and clears the image on all others. With no match,
     * every check is cleared but selectedColor keeps its previous value.
     */
    private void selectColor(int colorIndex) {
        for(ImageView imageView : colorViews) {
            if(((Integer) imageView.getTag()).intValue() == colorIndex) {
                imageView.setImageResource(R.drawable.ic_check_white_24dp);
                selectedColor = (Integer) imageView.getTag();
            } else {
                imageView.setImageResource(0);
            }
        }
    }

    /**
     * Tints all five icons with the chosen color so they preview it.
     */
    private void applyIconColor(int colorIndex) {
        for(ImageView image : iconViews) {
            DrawableTinter.tintImageView(image, AppUtils.colorResForIndex(colorIndex));
        }
    }

    public static SpotDialog newInstance() {
        SpotDialog dialog = new SpotDialog();
        return dialog;
    }

    private void bindIconClicks() {
        for(ImageView image : iconViews) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.applyRippleBackgrounds(iconViews, (ImageView) view);
                    selectIcon(((Integer) view.getTag()).intValue());
                }
            });
        }
    }

    /**
     * Tints the icons first and then moves the check mark, both driven by the clicked view's tag.
     */
    private void bindColorClicks() {
        for(ImageView image : colorViews) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applyIconColor(((Integer) view.getTag()).intValue());
                    selectColor(((Integer) view.getTag()).intValue());
                }
            });
        }
    }

    /**
     * The confirmation cannot be cancelled, so it closes only through Delete or Cancel.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is told before the store delete, and only if one is set.
                if(listener != null) {
                    listener.deleteSpot(spot);
                }

                // A spot the store does not hold is removed only through the listener.
                if(FishingDataStore.getSpot(spot.getUid()) != null) {
                    FishingDataStore.deleteSpot(spot);
                }

                // Closes this fragment and the confirmation dialog.
                dismiss();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.delete_point_title));
        builder.create().show();
    }

    /**
     * Cannot be cancelled, so only "got it" closes it, and that stores the flag that skips this
     * help on later openings.
     */
    private void showVisibilityHelp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppSettings.getInstance().setUserLearnedSpotVisibility(true);
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.point_visibility_help));
        builder.create().show();
    }

    public void setListener(SpotListener spotListener) {
        listener = spotListener;
    }

    /**
     * Must be called before onCreateDialog, which dereferences the spot straight away.
     */
    public void setSpot(Spot spot2, String placeUid) {
        this.spot = spot2;
        this.placeUid = placeUid;
    }

    public void setNavigable(boolean navigable) {
        this.navigable = navigable;
    }

    public boolean isNavigable() {
        return navigable;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The spot is restored from the parcel saved under "spotUid"; placeUid is null if it was
        // not saved.
        if(savedInstanceState != null) {
            Spot spot = savedInstanceState.getParcelable("spotUid");
            String placeUid = savedInstanceState.getString("placeUid");
            setSpot(spot, placeUid);
            // If no spot comes back from saved state, no dialog is built.
            if(spot == null) {
                return null;
            }
        }
        CustomDialogBuilder alertDialogBuilder = new CustomDialogBuilder(getActivity());
        alertDialogBuilder.setTitleText(getActivity().getResources().getString(R.string.edit_point));
        alertDialogBuilder.setTopPanelColor(AppUtils.colorToHex(R.color.primary));
        // The navigate button works only with a listener: with none, the tap does nothing and the
        // dialog stays open.
        if(isNavigable()) {
            alertDialogBuilder.setOptionalButtonIcon(R.drawable.ic_navigate_white_24dp);
            alertDialogBuilder.setOptionalButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.navigateToSpot(new LatLng(spot.getLatitude(), spot.getLongitude()));
                        dismiss();
                    }
                }
            });
        }

        alertDialogBuilder.addCustomView(R.layout.dialog_spot);
        View parentView = alertDialogBuilder.getCustomViewContainer();

        View visibilitySwitchContainer = parentView.findViewById(R.id.spot_visibility);
        visibilitySwitch = (CheckBox) parentView.findViewById(R.id.spot_visibility_switch);
        // Needs visibilitySwitch looked up first, because setupVisibility sets it and adds its
        // listeners.
        setupVisibility(visibilitySwitchContainer);
        titleField = (EditText) parentView.findViewById(R.id.spot_title);
        titleField.setText(spot.getTitle());

        notesField = (EditText) parentView.findViewById(R.id.spot_notes);
        notesField.setText(spot.getNote());

        ImageView iconView0 = (ImageView) parentView.findViewById(R.id.spot_icon1);
        setIconImage(iconView0, 0);

        ImageView iconView1 = (ImageView) parentView.findViewById(R.id.spot_icon2);
        setIconImage(iconView1, 1);
        ImageView iconView2 = (ImageView) parentView.findViewById(R.id.spot_icon3);
        setIconImage(iconView2, 2);
        ImageView iconView3 = (ImageView) parentView.findViewById(R.id.spot_icon4);
        setIconImage(iconView3, 3);
        ImageView iconView4 = (ImageView) parentView.findViewById(R.id.spot_icon5);
        setIconImage(iconView4, 4);
        // The arrays are filled after the tags are set, because selection matches on those tags.
        iconViews = new ImageView[] {iconView0, iconView1, iconView2, iconView3, iconView4};

        ImageView iconColor0 = (ImageView) parentView.findViewById(R.id.spot_icon_color1);
        setColorBackground(iconColor0, 0);
        ImageView iconColor1 = (ImageView) parentView.findViewById(R.id.spot_icon_color2);
        setColorBackground(iconColor1, 1);
        ImageView iconColor2 = (ImageView) parentView.findViewById(R.id.spot_icon_color3);
        setColorBackground(iconColor2, 2);
        ImageView iconColor3 = (ImageView) parentView.findViewById(R.id.spot_icon_color4);
        setColorBackground(iconColor3, 3);
        ImageView iconColor4 = (ImageView) parentView.findViewById(R.id.spot_icon_color5);
        setColorBackground(iconColor4, 4);
        ImageView iconColor5 = (ImageView) parentView.findViewById(R.id.spot_icon_color6);
        setColorBackground(iconColor5, 5);
        colorViews = new ImageView[] {iconColor0, iconColor1, iconColor2, iconColor3, iconColor4, iconColor5};
        // A fresh open takes the icon and color from the spot; a restore uses the saved selection
        // instead.
        if(savedInstanceState == null) {
            selectIcon(spot.getIcon());
            selectColor(spot.getIconColor());
            applyIconColor(spot.getIconColor());
        } else {
            selectIcon(savedInstanceState.getInt("selectedIcon"));
            selectColor(savedInstanceState.getInt("selectedIconColor"));
            applyIconColor(savedInstanceState.getInt("selectedIconColor"));
            // Defaults to false if the key is missing. Because the change listener is already
            // attached, this also writes placeUid or null into the spot.
            visibilitySwitch.setChecked(savedInstanceState.getBoolean("showVisibilitySwitch", false));
        }
        bindIconClicks();
        bindColorClicks();
        // Only the place link needs reverting, since the switch edits the spot directly while the
        // other fields are written only on Done. A spot missing from the store keeps the toggled
        // link.
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Spot spot1 = FishingDataStore.getSpot(spot.getUid());
                if(spot1 != null) {
                    spot.setPlaceUid(spot1.getPlaceUid());
                }
            }
        });
        // The listener is always told about the update, whether or not the spot was saved to the
        // store.
        alertDialogBuilder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                spot.setTitle(titleField.getText().toString());
                spot.setIcon(selectedIcon);
                spot.setIconColor(selectedColor);
                spot.setNote(notesField.getText().toString());
                if(FishingDataStore.getSpot(spot.getUid()) != null) {
                    FishingDataStore.saveSpot(spot);
                }

                if(listener != null) {
                    listener.updateSpot(spot);
                }
            }
        });
        // The null listener is replaced in onStart, so a tap on Delete opens the confirmation and
        // does not close this dialog.
        alertDialogBuilder.setNeutralButton(R.string.delete, null);
        dialog = alertDialogBuilder.create();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dropping the listener means a reused instance calls no one unless setListener is called
        // again.
        listener = null;
        showing = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole spot is stored as a parcel under this key, and onCreateDialog reads it back
        // from there.
        outState.putParcelable("spotUid", spot);
        // Skipped when null; getString then returns null on restore.
        if(placeUid != null) {
            outState.putString("placeUid", placeUid);
        }
        outState.putInt("selectedIcon", selectedIcon);
        outState.putInt("selectedIconColor", selectedColor);
        // Saved so the restore in onCreateDialog can set the link state back.
        outState.putBoolean("showVisibilitySwitch", visibilitySwitch.isChecked());
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart() shows the dialog, and only then does the button exist to fetch.
        Button deleteButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete();
            }
        });
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show(androidx.fragment.app.FragmentManager manager, String tag) {
        // A repeat call while the flag is set returns without adding a second fragment.
        if(showing) return;
        super.show(manager, tag);
        showing = true;
    }

    /**
     * Callbacks: updateSpot after Done, navigateToSpot with the spot's coordinates, and deleteSpot
     * before the store delete.
     */
    public interface SpotListener {
        void updateSpot(Spot updatedSpot);

        void navigateToSpot(LatLng destination);

        void deleteSpot(Spot deletedSpot);

    }
}
