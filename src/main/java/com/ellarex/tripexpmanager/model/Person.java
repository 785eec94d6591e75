/*
 * Holds one member of a trip and passes it between screens as a Parcelable. The Parcel constructor
 * reads name, email, mobile, depositAmt, admin and amount in the same order writeToParcel writes
 * them, so the two must change together.
 */
package com.ellarex.tripexpmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One person of a trip. admin is 1 for the trip's admin and 0 otherwise; amount is what the
 * person spent.
 */
public class Person implements Parcelable {

    private String name;
    // Email and mobile start as "" because callers call equals and toLowerCase on them, and an
    // imported person may carry neither.
    private String email = "";
    private String mobile = "";
    /**
     * The money this person put in. Utils.getAllDeposit adds it to the total only for persons
     * whose admin is 0.
     */
    private float depositAmt;
    private int admin;
    private float amount;

    public Person() {
    }

    protected Person(Parcel in) {
        name = in.readString();
        // An email or mobile written to the Parcel as null is read back as null. The "" defaults
        // therefore hold only for persons made with the empty constructor and never set to null.
        email = in.readString();
        mobile = in.readString();
        depositAmt = in.readFloat();
        admin = in.readInt();
        amount = in.readFloat();
    }

    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeFloat(depositAmt);
        dest.writeInt(admin);
        dest.writeFloat(amount);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public float getDepositAmt() {
        return depositAmt;
    }

    public void setDepositAmt(float depositAmt) {
        this.depositAmt = depositAmt;
    }

    public int getAdmin() {
        return admin;
    }

    /**
     * Any int is stored; Utils.getAllDeposit treats only 0 as a non-admin.
     */
    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
