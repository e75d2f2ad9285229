/*
 * A marked point (waypoint) on the map, kept for a fishing log, for a place, or for both. The
 * icon is 0-4 (default, flag, circle, feeding, important) and iconColor 0-5. It is stored by
 * Sugar and passed between dialogs as a Parcelable.
 */
package com.syrelix.fishmemo.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Spot extends com.orm.SugarRecord<Spot> implements Parcelable {

    String uId;
    double latitude;
    double longitude;
    String logUid;
    String placeUid;
    String timeStamp;
    String title;
    String note;
    int icon;
    int iconColor;

    /**
     * createFromParcel builds its copy through this empty constructor, and Sugar ORM also needs
     * one to create records when it reads rows.
     */
    public Spot() {
    }

    /**
     * Every other field keeps its Java default, so icon and iconColor start at 0 and the log,
     * place, title and note are null until set.
     */
    public Spot(String uId, double latitude, double longitude) {
        this.uId = uId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getUid() { return uId; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getLogUid() { return logUid; }
    public void setLogUid(String logUid) { this.logUid = logUid; }
    public String getPlaceUid() { return placeUid; }
    public void setPlaceUid(String placeUid) { this.placeUid = placeUid; }
    /**
     * timeStamp has a setter but no getter; besides Sugar, only the parcel reads it back.
     */
    public void setTimeStamp(String timeStamp) { this.timeStamp = timeStamp; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public int getIconColor() { return iconColor; }
    public void setIconColor(int iconColor) { this.iconColor = iconColor; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeValue is used for the id because a spot not yet saved has a null Sugar id, which
        // writeInt or writeLong could not carry. The order of the writes below must match the
        // reads in createFromParcel field by field, or each later value lands in the wrong field.
        out.writeValue(getId());
        out.writeString(uId);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeString(logUid);
        out.writeString(placeUid);
        out.writeString(timeStamp);
        out.writeString(title);
        out.writeString(note);
        out.writeInt(icon);
        out.writeInt(iconColor);
    }

    public static final Creator<Spot> CREATOR = new Creator<Spot>() {
        @Override
        public Spot createFromParcel(Parcel in) {
            Spot spot = new Spot();
            // readValue gives back the Long written above, or null for an unsaved spot, so the
            // copy keeps the same database row as the original.
            spot.setId((Long) in.readValue(Long.class.getClassLoader()));
            spot.uId = in.readString();
            spot.latitude = in.readDouble();
            spot.longitude = in.readDouble();
            spot.logUid = in.readString();
            spot.placeUid = in.readString();
            spot.timeStamp = in.readString();
            spot.title = in.readString();
            spot.note = in.readString();
            spot.icon = in.readInt();
            spot.iconColor = in.readInt();
            return spot;
        }

        @Override
        public Spot[] newArray(int size) {
            // Called by the parcel framework when it unpacks arrays or lists of spots.
            return new Spot[size];
        }
    };
}
