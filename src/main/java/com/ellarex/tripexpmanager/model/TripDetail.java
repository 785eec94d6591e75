/*
 * Holds one trip and moves it between screens as a Parcelable; StatsActivity reads it from the
 * trip_details extra. The getters and setters add no checks, so callers keep the stored date form
 * and a valid currPos themselves.
 */
package com.ellarex.tripexpmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One trip. The date is kept in the stored form dd-MMM-yyyy; currPos is an index into CurrencyID.
 */
public class TripDetail implements Parcelable {

    private String id;
    private String name;
    private String desc;
    /**
     * Convert it with Utils.formatDate for display and with Utils.formatDateForDataBase before
     * storing it again.
     */
    private String date;
    private String places;
    /**
     * Must stay within the length of CurrencyID's arrays, because getCurrencyCode and
     * getCurrencySymbol index them without a bounds check.
     */
    private int currPos;
    private float amount;
    private long dateValue;

    public TripDetail() {
    }

    /**
     * Reads id, name, desc, date, places, currPos, amount and dateValue in the order writeToParcel
     * writes them. A mismatch would quietly swap values between the string fields.
     */
    protected TripDetail(Parcel in) {
        id = in.readString();
        name = in.readString();
        desc = in.readString();
        date = in.readString();
        places = in.readString();
        currPos = in.readInt();
        amount = in.readFloat();
        dateValue = in.readLong();
    }

    /**
     * getParcelableExtra uses this to rebuild the trip from an Intent.
     */
    public static final Creator<TripDetail> CREATOR = new Creator<TripDetail>() {
        @Override
        public TripDetail createFromParcel(Parcel in) {
            return new TripDetail(in);
        }

        @Override
        public TripDetail[] newArray(int size) {
            return new TripDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(date);
        dest.writeString(places);
        dest.writeInt(currPos);
        dest.writeFloat(amount);
        dest.writeLong(dateValue);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPlaces() {
        return places;
    }

    public void setPlaces(String places) {
        this.places = places;
    }

    public int getCurrPos() {
        return currPos;
    }

    public void setCurrPos(int currPos) {
        this.currPos = currPos;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public long getDateValue() {
        return dateValue;
    }

    public void setDateValue(long dateValue) {
        this.dateValue = dateValue;
    }
}
