/*
 * Holds one expense and carries it between screens as a Parcelable. getShareBy(personCount) turns
 * a stored list that names as many people as the trip has back into "all"; the plain getShareBy
 * returns the stored text unchanged.
 */
package com.ellarex.tripexpmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One expense. shareBy is "all" or the names sharing it joined with commas. A value above 0 marks
 * an expense in another currency (index curr) with amount = value x the amount in that currency.
 */
public class ExpDetail implements Parcelable {

    private String id;
    private String desc;
    private float amount;
    private String date;
    private String expenseBy;
    private String category;
    private String shareBy;
    private long dateValue;
    public float value;
    public int curr;

    public ExpDetail() {
    }

    /**
     * Fields are read back in the exact order writeToParcel writes them. A mismatch would silently
     * move values between fields of the same type, for example desc into id, because both are
     * strings.
     */
    protected ExpDetail(Parcel in) {
        id = in.readString();
        desc = in.readString();
        amount = in.readFloat();
        date = in.readString();
        expenseBy = in.readString();
        category = in.readString();
        shareBy = in.readString();
        dateValue = in.readLong();
        value = in.readFloat();
        curr = in.readInt();
    }

    /**
     * Lets Intent extras and Bundles rebuild single expenses and arrays of them.
     */
    public static final Creator<ExpDetail> CREATOR = new Creator<ExpDetail>() {
        @Override
        public ExpDetail createFromParcel(Parcel in) {
            return new ExpDetail(in);
        }

        @Override
        public ExpDetail[] newArray(int size) {
            return new ExpDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must stay in step with the Parcel constructor, field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(desc);
        dest.writeFloat(amount);
        dest.writeString(date);
        dest.writeString(expenseBy);
        dest.writeString(category);
        dest.writeString(shareBy);
        dest.writeLong(dateValue);
        dest.writeFloat(value);
        dest.writeInt(curr);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExpenseBy() {
        return expenseBy;
    }

    public void setExpenseBy(String expenseBy) {
        this.expenseBy = expenseBy;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getShareBy() {
        return shareBy;
    }

    /**
     * Gives "all" when the stored names count equals personCount, so every person is named;
     * otherwise the stored value. Example: "A,B,C" with 3 persons gives "all", with 4 "A,B,C".
     */
    public String getShareBy(int personCount) {
        // Null and "all" come back unchanged, in whatever letter case they were stored.
        if (shareBy == null || shareBy.equalsIgnoreCase("all")) {
            return shareBy;
        }
        int count = 0;
        // Empty pieces left by doubled commas are not counted. For example, "A,,B," splits into
        // "A", "" and "B", so the count is 2.
        for (String name : shareBy.split(",")) {
            if (!name.trim().isEmpty()) {
                count++;
            }
        }
        // Each name counts every time it appears, so "A,A" with 2 persons also gives "all".
        if (count == personCount) {
            return "all";
        }
        return shareBy;
    }

    public void setShareBy(String shareBy) {
        this.shareBy = shareBy;
    }

    public long getDateValue() {
        return dateValue;
    }

    public void setDateValue(long dateValue) {
        this.dateValue = dateValue;
    }
}
