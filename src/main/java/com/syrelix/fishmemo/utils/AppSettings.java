/*
 * Stores and reads the app's persisted settings (map position, sort orders, unit choices, one-time
 * hint flags, backup options) as typed key/value pairs in the SharedPreferences supplied by MyApp.
 * Callers reach one shared object through getInstance and use paired getters and setters, each
 * bound to a fixed key string. The private read and write helpers are the only code that touches
 * the preferences. Renaming a key string makes values saved under the old key unreadable.
 */
package com.syrelix.fishmemo.utils;

import android.content.SharedPreferences;

import com.syrelix.fishmemo.MyApp;

public class AppSettings {
    /**
     * Shared object returned by getInstance; it is also overwritten by every constructor call.
     */
    private static AppSettings instance;

    /**
     * Makes the newly built object the shared one. By the time this body runs, prefs is already
     * assigned, because instance initializers run before the constructor body.
     */
    public AppSettings() {
        instance = this;
    }

    /**
     * Backing store for every read and write in this class; package-private, so same-package code
     * can use it directly.
     */
    SharedPreferences prefs;

    {
        // Runs on each construction, so MyApp must be able to hand out its preferences before the
        // first AppSettings is created.
        prefs = MyApp.getInstance().getPreferences();
    }

    /**
     * Returns defValue only when the key has never been written; a stored value always wins.
     */
    private int readInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    private String readString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Each write helper opens its own editor and calls apply(), which updates the in-memory
     * preferences at once and writes to disk in the background. Every setter is therefore a
     * separate write.
     */
    private void writeFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    private void writeLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private boolean readBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    private void writeInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void writeString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void writeBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * The OrZero readers use 0 as the default, so a key that was never set and a key explicitly
     * set to 0 read the same.
     */
    private float readFloatOrZero(String key) {
        return prefs.getFloat(key, 0f);
    }

    private int readIntOrZero(String key) {
        return prefs.getInt(key, 0);
    }

    private long readLongOrZero(String key) {
        return prefs.getLong(key, 0l);
    }

    /*GETTERS|SETTERS*/

    public static AppSettings getInstance() {
        // Creates the object on the first call; later calls return it unless a constructor call
        // has replaced it.
        if (instance == null) instance = new AppSettings();
        return instance;
    }

    /**
     * Reads as 0 until a zoom level has been saved.
     */
    public float getMapZoomLevel() {
        return readFloatOrZero("mapZoomLevel");
    }

    public void setMapZoomLevel(float value) {
        writeFloat("mapZoomLevel", value);
    }

    /**
     * Coordinates are stored as floats under two separate keys. Before the first save, both read
     * as 0.
     */
    public float getLastLongitude() {
        return readFloatOrZero("lastLongitude");
    }

    public void setLastLongitude(float value) {
        writeFloat("lastLongitude", value);
    }


    public float getLastLatitude() {
        return readFloatOrZero("lastLatitude");
    }

    public void setLastLatitude(float value) {
        writeFloat("lastLatitude", value);
    }

    /**
     * Stored as a long; 0 means no value has been recorded yet.
     */
    public long getLastAutoBackup() {
        return readLongOrZero("lastAutoBackup");
    }

    public void setLastAutoBackup(long value) {
        writeLong("lastAutoBackup", value);
    }

    /**
     * Shares the "catchesSort" key with getCatchesSort(int), which lets the caller choose the
     * default instead of 0.
     */
    public int getCatchesSort() {
        return readIntOrZero("catchesSort");
    }

    public void setCatchesSort(int value) {
        writeInt("catchesSort", value);
    }

    /**
     * Stored as a plain int. Nothing here keeps it in step with the actual number of places.
     */
    public int getPlacesCount() {
        return readIntOrZero("placesCount");
    }

    public void setPlacesCount(int value) {
        writeInt("placesCount", value);
    }

    public void setPlacesSort(int value) {
        writeInt("placesSort", value);
    }

    public int getPlacesSort() {
        return readIntOrZero("placesSort");
    }

    /**
     * Saved list position, read back with 0 as the fallback when nothing was stored.
     */
    public void setPlacesAdapterPosition(int placesAdapterPosition) {
        writeInt("placesAdapterPosition", placesAdapterPosition);
    }

    public int getPlacesAdapterPosition() {
        return readIntOrZero("placesAdapterPosition");
    }

    /**
     * Each unit setting is an int index that defaults to 0; the meaning of each index is fixed by
     * the code that reads it.
     */
    public int getDistanceUnit() {
        return readIntOrZero("distanceUnit");
    }

    public void setDistanceUnit(int value) {
        writeInt("distanceUnit", value);
    }

    public int getTemperatureUnit() {
        return readIntOrZero("temperatureUnit");
    }

    public void setTemperatureUnit(int value) {
        writeInt("temperatureUnit", value);
    }

    public int getWindSpeedUnit() {
        return readIntOrZero("windSpeedUnit");
    }

    public void setWindSpeedUnit(int value) {
        writeInt("windSpeedUnit", value);
    }

    public int getWeightUnit() {
        return readIntOrZero("weightUnit");
    }

    public void setWeightUnit(int value) {
        writeInt("weightUnit", value);
    }

    public int getLengthUnit() {
        return readIntOrZero("lengthUnit");
    }

    public void setLengthUnit(int value) {
        writeInt("lengthUnit", value);
    }

    public int getTravelingSpeedUnit() {
        return readIntOrZero("travelingSpeedUnit");
    }

    public void setTravelingSpeedUnit(int value) {
        writeInt("travelingSpeedUnit", value);
    }

    public int getTripsSort() {
        return readIntOrZero("tripsSort");
    }

    public void setTripsSort(int tripsSort) {
        writeInt("tripsSort", tripsSort);
    }

    /**
     * The caller supplies the default, so the result for a first run is decided at the call site.
     */
    public boolean getFirstLaunch(boolean defaultValue) {
        return readBoolean("firstLaunch", defaultValue);
    }

    public void setFirstLaunch(boolean value) {
        writeBoolean("firstLaunch", value);
    }

    /**
     * The userLearned flags all follow the same pattern: read with a caller-supplied default,
     * written as a boolean under its own key.
     */
    public boolean getUserLearnedTripTracking(boolean defaultValue) {
        return readBoolean("userLearnedTripTracking", defaultValue);
    }

    public void setUserLearnedTripTracking(boolean value) {
        writeBoolean("userLearnedTripTracking", value);
    }

    public boolean getUserLearnedSpotsTrip(boolean defaultValue) {
        return readBoolean("userLearnedSpotsTrip", defaultValue);
    }

    public void setUserLearnedSpotsTrip(boolean value) {
        writeBoolean("userLearnedSpotsTrip", value);
    }

    public boolean getUserLearnedSpotsPlaces(boolean defaultValue) {
        return readBoolean("userLearnedSpotsPlaces", defaultValue);
    }

    public void setUserLearnedSpotsPlaces(boolean value) {
        writeBoolean("userLearnedSpotsPlaces", value);
    }

    public boolean getUserLearnedSpotVisibility(boolean defaultValue) {
        return readBoolean("userLearnedSpotVisibility", defaultValue);
    }

    public void setUserLearnedSpotVisibility(boolean value) {
        writeBoolean("userLearnedSpotVisibility", value);
    }


    /**
     * Two getters share the "remindToRate" key. This one returns the caller's default when the key
     * is absent; the no-argument form returns 0.
     */
    public int getRemindToRate(int defaultValue) {
        return readInt("remindToRate", defaultValue);
    }

    public int getRemindToRate() {
        return readIntOrZero("remindToRate");
    }

    public void setRemindToRate(int value) {
        writeInt("remindToRate", value);
    }

    /**
     * Boolean flag read with a caller-supplied default.
     */
    public boolean getAlreadyReminded(boolean defaultValue) {
        return readBoolean("alreadyReminded", defaultValue);
    }

    public void setAlreadyReminded(boolean value) {
        writeBoolean("alreadyReminded", value);
    }

    public boolean getCatchesToggle(boolean defaultValue) {
        return readBoolean("catchesToggle", defaultValue);
    }

    public void setCatchesToggle(boolean value) {
        writeBoolean("catchesToggle", value);
    }

    public boolean getRoutesToggle(boolean defaultValue) {
        return readBoolean("routesToggle", defaultValue);
    }

    public void setRoutesToggle(boolean value) {
        writeBoolean("routesToggle", value);
    }

    /**
     * Same two-getter pattern as remindToRate, for the "mapType" key.
     */
    public int getMapType(int defaultValue) {
        return readInt("mapType", defaultValue);
    }

    public int getMapType() {
        return readIntOrZero("mapType");
    }

    public void setMapType(int value) {
        writeInt("mapType", value);
    }

    public int getPhotoStorage() {
        return readIntOrZero("photoStorage");
    }

    public void setPhotoStorage(int value) {
        writeInt("photoStorage", value);
    }

    /**
     * Strings are read with a caller default, which may be null if the caller passes null.
     */
    public String getGoogleDriveUser(String defaultValue) {
        return readString("googleDriveUser", defaultValue);
    }

    public void setGoogleDriveUser(String value) {
        writeString("googleDriveUser", value);
    }

    public String getLocale(String defaultValue) {
        return readString("locale", defaultValue);
    }

    public void setLocale(String value) {
        writeString("locale", value);
    }

    /**
     * The "language" key is exposed both as an int with a caller default and as an int with a zero
     * default.
     */
    public int getLanguage(int defaultValue) {
        return readInt("language", defaultValue);
    }

    public int getLanguage() {
        return readIntOrZero("language");
    }

    public void setLanguage(int value) {
        writeInt("language", value);
    }

    /**
     * The only int setting with a built-in non-zero default: it reads 2 until a value is saved.
     */
    public int getAbInterval() {
        return readInt("abInterval", 2);
    }

    public void setAbInterval(int value) {
        writeInt("abInterval", value);
    }

    /**
     * Defaults to true, so automatic backups count as enabled until they are explicitly switched
     * off.
     */
    public boolean isAutoBackups() {
        return readBoolean("autoBackups", true);
    }

    public void setAutoBackups(boolean value) {
        writeBoolean("autoBackups", value);
    }

    public boolean getAutoStartTracking(boolean defaultValue) {
        return readBoolean("autoStartTracking", defaultValue);
    }

    public void setAutoStartTracking(boolean value) {
        writeBoolean("autoStartTracking", value);
    }

    /**
     * Stored as a String; the format of the value is set by the callers.
     */
    public String getSelectedHomePlace(String defaultValue) {
        return readString("selectedHomePlace", defaultValue);
    }

    public void setSelectedHomePlace(String value) {
        writeString("selectedHomePlace", value);
    }


    public String getPlaceNameForecast(String defaultValue) {
        return readString("placeNameForecast", defaultValue);
    }

    public void setPlaceNameForecast(String value) {
        writeString("placeNameForecast", value);
    }


    public boolean getAbIncludePhotos(boolean defaultValue) {
        return readBoolean("abIncludePhotos", defaultValue);
    }

    public void setAbIncludePhotos(boolean value) {
        writeBoolean("abIncludePhotos", value);
    }

    /**
     * Overload of getCatchesSort for callers that need a default other than 0.
     */
    public int getCatchesSort(int defaultValue) {
        return readInt("catchesSort", defaultValue);
    }

}
