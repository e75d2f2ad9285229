/*
 * Holds the fields of a catch being edited, writes them through FishingDataStore and reports back
 * to the screen through CatchView. The screen fills the presenter from text views, a restored
 * Bundle or a photo's EXIF data, then calls submit. trySave supplies a missing location from the
 * log's place. It then either creates a new catch, possibly scheduling an immediate weather fetch,
 * or updates the existing one. Weights are converted to kilograms and lengths to storage units
 * only at save time. Mode 1 suppresses the time text and per-unit weight that get saved.
 */
package com.syrelix.fishmemo.catchedit;

import android.media.ExifInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.syrelix.fishmemo.FishingDataStore;
import com.syrelix.fishmemo.FishingLog;
import com.syrelix.fishmemo.MyApp;
import com.syrelix.fishmemo.Places;
import com.syrelix.fishmemo.R;
import com.syrelix.fishmemo.WeatherUpdateAlarm;
import com.syrelix.fishmemo.utils.AppSettings;
import com.syrelix.fishmemo.utils.AppUtils;
import com.syrelix.fishmemo.utils.DebugLog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

public class CatchEditPresenter  {
    /**
     * Uids refer to records in FishingDataStore; fishUid and logUid come from the constructor or
     * from a restored Bundle.
     */
    private String speciesUid, baitUid, methodUid, placeName, timeText, note, fishUid, logUid;
    /**
     * Weight and length stay in the user's display units until a save converts them; zoomLevel
     * defaults to 10 and is stored with the catch's location.
     */
    private float weight = 0f, weightPerUnit = 0, length = 0f, zoomLevel = 10.0f;
    private DateTime catchTime, catchEndTime;
    private LatLng location;
    /**
     * mode starts at 1, in which getTimeText and getWeightPerUnit report null and 0; status is
     * compared with 4 in trySave to decide whether a new catch is created.
     */
    private int mode = 1, status;
    private CatchView view;

    public CatchEditPresenter(CatchView view, int status, String fishUid, String logUid) {
        this.view = view;
        this.status = status;
        this.fishUid = fishUid;
        this.logUid = logUid;
    }

    /**
     * Creates the catch record, then writes mode, time text and per-unit weight in a second call;
     * location must be non-null, which trySave ensures before calling.
     */
    private void saveCatch() {
        FishingDataStore.addFishCatch(getFishUid(), getLogUid(), getSpeciesUid(), AppUtils.convertWeightToKg(getWeight()), AppUtils.convertLengthToStorage(getLength()),
                getBaitUid(), getMethodUid(), getPlaceName(), getLocation().latitude, getLocation().longitude, getZoomLevel(), getNote());
        FishingDataStore.updateFishCatch(getFishUid(), getMode(), getTimeText(), AppUtils.convertWeightToKg(getWeightPerUnit()));
    }

    /**
     * Only for an ongoing log: if the catch time falls in the current clock hour (same year,
     * month, day and hour as now) and no weather record exists for this hour, a weather update is
     * scheduled right away. For example, a catch at 14:05 saved at 14:40 the same day qualifies,
     * while one at 13:55 does not. catchTime must be set before this runs.
     */
    private void scheduleWeatherUpdate() {
        FishingLog log = FishingDataStore.getLog(getLogUid());
        if (log != null && log.onGoing) {
            AbstractDateTime now = DateTime.now();
            if (getCatchTime().getYear() == now.getYear() && getCatchTime().getMonthOfYear() == now.getMonthOfYear() && getCatchTime().getDayOfMonth() == now.getDayOfMonth()
                    && getCatchTime().getHourOfDay() == now.getHourOfDay() && !FishingDataStore.hasWeatherRecordThisHour(getLogUid())) {
                DebugLog.debug("set weather update now");
                WeatherUpdateAlarm.scheduleNow(MyApp.getInstance());
            }
        }
    }

    /**
     * Writes the same values as saveCatch, but updates the existing catch record instead of
     * creating one.
     */
    private void saveDraft() {
        FishingDataStore.updateCatchDetails(getFishUid(), getSpeciesUid(), AppUtils.convertWeightToKg(getWeight()), AppUtils.convertLengthToStorage(getLength()),
                getBaitUid(), getMethodUid(), getPlaceName(), getLocation().latitude, getLocation().longitude, getZoomLevel(), getNote());
        FishingDataStore.updateFishCatch(getFishUid(), getMode(), getTimeText(), AppUtils.convertWeightToKg(getWeightPerUnit()));
    }

    /**
     * Returns false, after showing an error, only when no location is set and either the log or
     * its place cannot be found; otherwise it saves and returns true.
     */
    private boolean trySave() {
        DebugLog.debug("weight: "+getWeight()+" length: "+getLength());
        if (getLocation() == null) {
            FishingLog log = FishingDataStore.getLog(getLogUid());
            if (log == null) { view.showError(); return false; }
            Places place = FishingDataStore.getPlace(log.place);
            DebugLog.debug("place: "+place);
            if (place == null) { view.showError(); return false; }
            // Falls back to the coordinates of the log's place, so every save carries a location.
            setLocation(new LatLng(place.lati, place.longi));
        }
        DebugLog.debug(""+getLocation());
        // Status 4 with no stored fish under this uid means a new catch; any other case, including
        // status 4 with an existing record, updates it as a draft.
        if (getStatus() == 4 && FishingDataStore.getFish(getFishUid()) == null) {
            saveCatch();
            // onSaved is signalled only while some log is ongoing; the same rule applies in
            // delete.
            if (FishingDataStore.isAnyLogOngoing()) view.onSaved();
            scheduleWeatherUpdate();
        } else {
            saveDraft();
        }
        return true;
    }

    public void delete() {
        FishingDataStore.deleteCatch(getFishUid(), getLogUid());
        if (FishingDataStore.isAnyLogOngoing()) view.onSaved();
        view.close();
    }

    /**
     * Restores state written under these keys. Missing keys give null uids, zero zoom and a
     * catchTime at the epoch, since Bundle's defaults are null and 0. A zero or missing
     * catchEndTime is skipped, and the location is read as a two-element latitude, longitude
     * array.
     */
    public void loadFromBundle(Bundle b) {
        setFishUid(b.getString("fishUid"));
        setSpeciesUid(b.getString("speciesUid"));
        setBaitUid(b.getString("baitUid"));
        setMethodUid(b.getString("methodUid"));
        setZoomLevel(b.getFloat("zoomLevel"));
        setCatchTime(new DateTime(b.getLong("catchTime")));
        if (b.getLong("catchEndTime", 0) != 0) setCatchEndTime(new DateTime(b.getLong("catchEndTime")));
        double[] locationArray = b.getDoubleArray("location");
        if (locationArray != null) setLocation(new LatLng(locationArray[0], locationArray[1]));
    }

    /**
     * Parses the field into weightPerUnit. With weight unit 2, the text is expected as "<lb>
     * <pounds word> <oz> <ounces word>" using the localized unit strings. For example, 3 pounds 8
     * ounces gives 3 + 8/16 = 3.5. Text that fails to parse or lacks the pounds separator leaves
     * 0.
     */
    public void setWeightFromView(TextView weightView) {
        try {
            if (AppSettings.getInstance().getWeightUnit() != 2) {
                weightPerUnit = Float.parseFloat(weightView.getText().toString());
            } else {
                // pounds and ounces, combined into pounds
                String lb = weightView.getText().toString().split(" "+MyApp.getInstance().getString(R.string.pounds)+" ")[0];
                String oz = weightView.getText().toString().split(" "+MyApp.getInstance().getString(R.string.pounds)+" ")[1].split(" "+MyApp.getInstance().getString(R.string.ounces))[0];
                weightPerUnit = Float.parseFloat(lb) + (Float.parseFloat(oz) / 16);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) { weightPerUnit = 0f; }
    }

    public void setLocation(LatLng latLngLocation) {
        location = latLngLocation;
    }

    public void setBaitUid(String baitUid) {
        this.baitUid = baitUid;
    }

    /**
     * Also stores the end time's ISO string as the time text, which getTimeText returns only
     * outside mode 1.
     */
    public void setCatchEndTime(DateTime endTime) {
        this.catchEndTime = endTime;
        setTimeText(endTime.toString());
    }

    /**
     * The view is closed only when the save succeeded and the caller asked for closing.
     */
    public void submit(boolean closeView) {
        if (trySave() && closeView) view.close();
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getBaitUid() {
        return baitUid;
    }

    public void setCatchTime(DateTime dateTime) {
        catchTime = dateTime;
        setPlaceName(dateTime.toString());
    }
    public void setTimeText(String text) { this.timeText = text; }

    /**
     * Empty or unparseable input stores 0.
     */
    public void setLengthFromView(TextView lengthView) {
        try {
            length = Float.parseFloat(lengthView.getText().toString());
        } catch (NumberFormatException e) { length = 0f; }
    }

    public DateTime getCatchEndTime() {
        return catchEndTime;
    }

    /**
     * Uses the same pounds-and-ounces parsing as setWeightFromView, but stores the result in
     * weight, which saveCatch and saveDraft pass as the main weight.
     */
    public void setWeightPerUnitFromView(TextView weightPerUnitView) {
        try {
            if (AppSettings.getInstance().getWeightUnit() != 2) {
                weight = Float.parseFloat(weightPerUnitView.getText().toString());
            } else {
                // pounds and ounces, combined into pounds
                String lb = weightPerUnitView.getText().toString().split(" "+MyApp.getInstance().getString(R.string.pounds)+" ")[0];
                String oz = weightPerUnitView.getText().toString().split(" "+MyApp.getInstance().getString(R.string.pounds)+" ")[1].split(" "+MyApp.getInstance().getString(R.string.ounces))[0];
                weight = Float.parseFloat(lb) + (Float.parseFloat(oz) / 16);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) { weight = 0f; }
    }

    public void setPlaceName(String name) {
        this.placeName = name;
    }

    /**
     * In mode 1 no time text is exposed, so both save paths store null.
     */
    public String getTimeText() {
        if (mode == 1) {
            return null;
        } else {
            return timeText;
        }
    }

    /**
     * Opens the photo under the app's photo directory. A date tag is parsed with the EXIF pattern
     * "yyyy:MM:dd HH:mm:ss" and passed to the view without being stored here. GPS coordinates are
     * stored and shown only when all four latitude and longitude tags are present. I/O errors are
     * ignored silently.
     */
    public void readExif(String photoPath) {
        try {
            ExifInterface exifInterface = new ExifInterface(AppUtils.getPhotoDir().getPath() + "/" + photoPath);
            String dateStr = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            if (dateStr != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                view.showCatchTime(new DateTime(format.parse(dateStr)));
            }
            String lati = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String latiRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String longi = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String longiRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            DebugLog.debug("exif Attributes: dateTime: "+dateStr+" lati: "+lati+" lng: "+longi);
            if (lati == null || latiRef == null || longi == null || longiRef == null) return;
            // The hemisphere reference gives the sign: N and E are positive, any other value
            // negative. For example, a latitude parsed to 35.5 with reference "S" becomes -35.5.
            double lat = 0;
            if (latiRef.equals("N")) {
                lat = lat + AppUtils.parseCoordinate(lati);
            } else {
                lat = lat - AppUtils.parseCoordinate(lati);
            }
            double longit = 0;
            if (longiRef.equals("E")) {
                longit = longit + AppUtils.parseCoordinate(longi);
            } else {
                longit = longit - AppUtils.parseCoordinate(longi);
            }
            setLocation(new LatLng(lat, longit));
            view.showLocation(new LatLng(lat, longit));
        } catch (IOException e) {} catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public DateTime getCatchTime() {
        return catchTime;
    }

    public void setFishUid(String fishUid) {
        this.fishUid = fishUid;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setMethodUid(String uid) {
        this.methodUid = uid;
    }

    public int getMode() {
        return mode;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setSpeciesUid(String uid) {
        this.speciesUid = uid;
    }

    public String getFishUid() {
        return fishUid;
    }

    /**
     * Mode 1 stores no per-unit weight, so 0 is returned whatever was parsed.
     */
    public float getWeightPerUnit() {
        if (mode == 1) {
            return 0f;
        } else {
            return weightPerUnit;
        }
    }

    public float getLength() {
        return length;
    }

    public String getLogUid() { return logUid; }

    public String getMethodUid() {
        return methodUid;
    }

    public String getNote() { return note; }

    public int getStatus() { return status; }

    public String getSpeciesUid() {
        return speciesUid;
    }

    public float getWeight() {
        return weight;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Implemented by the editing screen; a single delete calls onSaved (when a log is ongoing) and
     * then close.
     */
    public interface CatchView {
        void onSaved();
        void showCatchTime(DateTime dateTime);
        void showLocation(LatLng location);
        void close();
        void showError();
    }
}
