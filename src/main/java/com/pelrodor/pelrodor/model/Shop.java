/*
 * Holds one shop's type, location, address, contact and link data, and writes it to and reads it
 * from an Android Parcel. writeToParcel and the private Parcel constructor handle the fields in
 * the same order with matching calls, so any field added or moved must change in both at the same
 * place. Strings use writeString and readString, boxed numbers use writeValue and readValue, and
 * the type flags use a string list. CREATOR is the Parcelable factory Android uses to rebuild
 * instances and arrays.
 */
package com.pelrodor.pelrodor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Shop implements Parcelable {
    private String mType;
    private String mTypeTitle;
    /**
     * May be null after the all-fields constructor or setTypeFlags; getTypeFlags replaces null
     * with an empty list.
     */
    private ArrayList<String> mTypeFlags;
    private Long mDcId;
    private Double mLatitude;
    private Double mLongitude;
    private Double mDistance;
    private String mName;
    private String mStreet;
    private String mZip;
    private String mCity;
    private String mState;
    private String mCountry;
    private String mCountryLong;
    private String mTel;
    private String mEmail;
    private String mCountryFlagURL;
    private String mLogoURL;
    private String mMoreURL;
    private String mWeb;

    public Shop() {
    }

    /**
     * Stores every argument as given, including the flags list reference, with no checks, so nulls
     * are kept.
     */
    public Shop(String type, String typeTitle, ArrayList<String> typeFlags, Long dcId, Double latitude, Double longitude, Double distance, String name, String street, String zip, String city, String state, String country, String countryLong, String tel, String email, String countryFlagURL, String logoURL, String moreURL, String web) {
        mType = type;
        mTypeTitle = typeTitle;
        mTypeFlags = typeFlags;
        mDcId = dcId;
        mLatitude = latitude;
        mLongitude = longitude;
        mDistance = distance;
        mName = name;
        mStreet = street;
        mZip = zip;
        mCity = city;
        mState = state;
        mCountry = country;
        mCountryLong = countryLong;
        mTel = tel;
        mEmail = email;
        mCountryFlagURL = countryFlagURL;
        mLogoURL = logoURL;
        mMoreURL = moreURL;
        mWeb = web;
    }

    public String getType() {
        return mType;
    }

    public void setType(String _type) {
        mType = _type;
    }

    public String getTypeTitle() {
        return mTypeTitle;
    }

    public void setTypeTitle(String _typeTitle) {
        mTypeTitle = _typeTitle;
    }

    /**
     * Creates an empty list on first access when none is set, so callers and writeToParcel always
     * get a non-null list.
     */
    public ArrayList<String> getTypeFlags() {
        if (mTypeFlags == null) {
            mTypeFlags = new ArrayList<>();
        }
        return mTypeFlags;
    }

    public void setTypeFlags(ArrayList<String> _typeFlags) {
        mTypeFlags = _typeFlags;
    }

    public Long getDcId() {
        return mDcId;
    }

    public void setDcId(Long _dcId) {
        mDcId = _dcId;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double _latitude) {
        mLatitude = _latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double _longitude) {
        mLongitude = _longitude;
    }

    public Double getDistance() {
        return mDistance;
    }

    public void setDistance(Double _distance) {
        mDistance = _distance;
    }

    public String getName() {
        return mName;
    }

    public void setName(String _name) {
        mName = _name;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String _street) {
        mStreet = _street;
    }

    public String getZip() {
        return mZip;
    }

    public void setZip(String _zip) {
        mZip = _zip;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String _city) {
        mCity = _city;
    }

    public String getState() {
        return mState;
    }

    public void setState(String _state) {
        mState = _state;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String _country) {
        mCountry = _country;
    }

    public String getCountryLong() {
        return mCountryLong;
    }

    public void setCountryLong(String _countryLong) {
        mCountryLong = _countryLong;
    }

    public String getTel() {
        return mTel;
    }

    public void setTel(String _tel) {
        mTel = _tel;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String _email) {
        mEmail = _email;
    }

    public String getCountryFlagURL() {
        return mCountryFlagURL;
    }

    public void setCountryFlagURL(String _countryFlagURL) {
        mCountryFlagURL = _countryFlagURL;
    }

    public String getLogoURL() {
        return mLogoURL;
    }

    public void setLogoURL(String _logoURL) {
        mLogoURL = _logoURL;
    }

    public String getMoreURL() {
        return mMoreURL;
    }

    public void setMoreURL(String _moreURL) {
        mMoreURL = _moreURL;
    }

    public String getWeb() {
        return mWeb;
    }

    public void setWeb(String web) {
        mWeb = web;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getType());
        dest.writeString(getTypeTitle());
        // getTypeFlags is used rather than the field so a null flags list is written as an empty
        // one.
        dest.writeStringList(getTypeFlags());
        // writeValue records the boxed type along with the value, which lets the reader cast it
        // back to Long or Double.
        dest.writeValue(getDcId());
        dest.writeValue(getLatitude());
        dest.writeValue(getLongitude());
        dest.writeValue(getDistance());
        dest.writeString(getName());
        dest.writeString(getStreet());
        dest.writeString(getZip());
        dest.writeString(getCity());
        dest.writeString(getState());
        dest.writeString(getCountry());
        dest.writeString(getCountryLong());
        dest.writeString(getTel());
        dest.writeString(getEmail());
        dest.writeString(getCountryFlagURL());
        dest.writeString(getLogoURL());
        dest.writeString(getMoreURL());
        dest.writeString(getWeb());
    }

    /**
     * Numeric fields are written as values, so a field that was null in memory comes back null.
     */
    private Shop(Parcel in) {
        setType(in.readString());
        setTypeTitle(in.readString());
        // On a new instance mTypeFlags is null, so getTypeFlags creates a fresh list that
        // readStringList then fills.
        in.readStringList(getTypeFlags());
        // Cast must match what writeToParcel wrote in this slot; reading in a different order
        // would cast the wrong value.
        setDcId((Long) in.readValue(Long.class.getClassLoader()));
        setLatitude((Double) in.readValue(Double.class.getClassLoader()));
        setLongitude((Double) in.readValue(Double.class.getClassLoader()));
        setDistance((Double) in.readValue(Double.class.getClassLoader()));
        // From here on, twelve strings are read in exactly the order writeToParcel wrote them.
        setName(in.readString());
        setStreet(in.readString());
        setZip(in.readString());
        setCity(in.readString());
        setState(in.readString());
        setCountry(in.readString());
        setCountryLong(in.readString());
        setTel(in.readString());
        setEmail(in.readString());
        setCountryFlagURL(in.readString());
        setLogoURL(in.readString());
        setMoreURL(in.readString());
        setWeb(in.readString());
    }

    /**
     * Android requires this public static field named CREATOR to unparcel Shop objects.
     */
    public static final Creator<Shop> CREATOR = new Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel source) {
            return new Shop(source);
        }

        @Override
        public Shop[] newArray(int size) {
            // Returns an array of the given size with every slot null, for parcelling arrays of
            // Shop.
            return new Shop[size];
        }
    };
}
