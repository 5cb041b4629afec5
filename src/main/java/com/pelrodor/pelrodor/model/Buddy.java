/*
 * Models a dive buddy and converts it to and from JSON and Parcel forms. Identity comes from
 * several ids: a master id, a server id, a random temporary id set at construction, and a local
 * id. getBestAvailableId and isAlreadyAdded pick among these, with 0 treated as no id for the
 * master and server ids. toJson and fromJSON use the same key names, except that fromJSON also
 * reads "added", "image" and "image_timestamp". writeToParcel and the Parcel constructor must keep
 * exactly the same field order.
 */
package com.pelrodor.pelrodor.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.util.JSONHelper;
import com.pelrodor.pelrodor.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Buddy implements Parcelable {

    private Long mId;
    private Long mMasterId;
    private Long mLeaderNr;
    private Long mServerId;
    /**
     * Random value from newTempId, assigned by the no-arg constructor, that identifies a buddy
     * before any server or master id exists.
     */
    private Long mTempId;
    private String mFirstName;
    /**
     * Integer flag sent as "deleted"; new buddies start at 0.
     */
    private Integer mIsDeleted;
    private Date mDateCreated;
    private Date mLastUpdated;
    private Date mImageTimestamp;
    private Date mImageTimestampLocal;
    private String mImageURL;
    private byte[] mImage;
    private String mNickname;
    private String mLastName;
    private String mEmail;
    private String mPhone;
    private String mAddress;
    private Date mDob;
    private Integer mAge;
    private Integer mGender;
    private String mComment;
    /**
     * Goes into neither the JSON nor the Parcel, so it is lost on any round trip.
     */
    private boolean isErrorBuddy;


    /**
     * A master id of 0 means none, so getBestAvailableId and toJson skip it until a real one is
     * set. The Parcel constructor does not run this, so unparceled buddies keep their written
     * values.
     */
    public Buddy() {
        setDateCreated(new Date());
        setLastUpdated(new Date());
        setIsDeleted(0);
        setMasterId(0L);
        setTempId(newTempId());
    }

    /**
     * nextDouble is in [0, 1), so the result ranges from 0 to 1234566; for example, 0.5 gives
     * 617283. A new Random is created on each call.
     */
    public long newTempId() {
        long range = 1234567L;
        Random r = new Random();
        long number = (long)( r.nextDouble()*range);

        return number;
    }

    public Long getServerId() {
        return mServerId;
    }

    public void setServerId(Long mServerId) {
        this.mServerId = mServerId;
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long mId) {
        this.mId = mId;
    }

    public Long getMasterId() {
        return mMasterId;
    }
    /**
     * Priority is a nonzero master id, then a nonzero server id, then any non-null temp id, then
     * mId. Example: master 0, server 42 and temp 777 give 42. The constructor always sets a temp
     * id, so mId is reached only when the temp id was cleared or replaced with null.
     */
    public Long getBestAvailableId() {
        if (mMasterId != null && mMasterId != 0L)
        {
            return mMasterId;
        }
        else if (mServerId != null && mServerId != 0L)
        {
            return  mServerId;
        } else if (mTempId != null)
        {
            return  mTempId;
        }
        return mId;
    }
    /**
     * Unlike getBestAvailableId, this ignores the master id and accepts a server id of 0. Example:
     * server 0 and temp 777 give 0.
     */
    public Long getServerOrTempID() {
        if (mServerId != null)
        {
            return  mServerId;
        } else if (mTempId != null)
        {
            return  mTempId;
        }
        return mId;
    }
    public void setMasterId(Long mMasterId) {
        this.mMasterId = mMasterId;
    }

    public Long getLeaderNr() {
        return mLeaderNr;
    }

    public void setLeaderNr(Long mLeaderNr) {
        this.mLeaderNr = mLeaderNr;
    }

    public Long getTempId() {
        return mTempId;
    }

    public void setTempId(Long mTempId) {
        this.mTempId = mTempId;
    }

    public Integer getIsDeleted() {
        return mIsDeleted;
    }

    public void setIsDeleted(Integer mIsDeleted) {
        this.mIsDeleted = mIsDeleted;
    }

    public Date getDateCreated() {
        return mDateCreated;
    }

    public void setDateCreated(Date mDateCreated) {
        this.mDateCreated = mDateCreated;
    }

    public Date getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(Date mLastUpdated) {
        this.mLastUpdated = mLastUpdated;
    }

    public Date getImageTimestamp() {
        return mImageTimestamp;
    }

    public void setImageTimestamp(Date mImageTimestamp) {
        this.mImageTimestamp = mImageTimestamp;
    }

    public Date getImageTimestampLocal() {
        return mImageTimestampLocal;
    }

    public void setImageTimestampLocal(Date mImageTimestampLocal) {
        this.mImageTimestampLocal = mImageTimestampLocal;
    }

    public String getImageURL() {
        return mImageURL;
    }

    public void setImageURL(String mImageURL) {
        this.mImageURL = mImageURL;
    }

    public byte[] getImage() {
        return mImage;
    }

    public void setImage(byte[] mImage) {
        this.mImage = mImage;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String mNickname) {
        this.mNickname = mNickname;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public Date getDob() {
        return mDob;
    }

    public void setDob(Date mDob) {
        this.mDob = mDob;
    }

    public Integer getAge() {
        return mAge;
    }

    public void setAge(Integer mAge) {
        this.mAge = mAge;
    }

    public Integer getGender() {
        return mGender;
    }

    public void setGender(Integer mGender) {
        this.mGender = mGender;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String mComment) {
        this.mComment = mComment;
    }

    public void setErrorBuddy(boolean isErrorBuddy) {
        this.isErrorBuddy = isErrorBuddy;
    }

    public boolean isErrorBuddy() {
        return isErrorBuddy;
    }

    /**
     * Joins the first name, nickname and last name with single spaces, skipping null or empty
     * parts. Without a first name the result starts with a space: an empty first name, "Bubbles"
     * and "Lee" give " Bubbles Lee". It returns "" when all three are missing.
     */
    public String getMainText(Context _context) {

        String returnstring = "";

        if (getFirstName() != null && getFirstName().isEmpty() == false) {
            returnstring += getFirstName();
        }

        if (getNickname() != null && getNickname().isEmpty() == false) {
            returnstring += " " + getNickname();
        }

        if (getLastName() != null && getLastName().isEmpty() == false) {
            returnstring += " " + getLastName();
        }
        return returnstring;
    }

    /**
     * Returns the localized "created" label followed by the creation date formatted by Util, or ""
     * if the creation date is null.
     */
    public String getDetailsText(Context _context) {

        String returnstring = "";

        if (getDateCreated() != null) {
            returnstring += _context.getResources().getString(R.string.created_colon) + " " + Util.getDateForHuman(_context,getDateCreated());
        }

        return returnstring;
    }

    /**
     * True when the first name, last name, nickname or email is non-null and non-empty; phone and
     * address do not count. Each call logs the full toString, image bytes included.
     */
    public boolean isNameAvailable() {

        Log.d("TAG", this.toString());
        return  (mFirstName!= null && mFirstName.equals("") == false)
                ||
                (mLastName!= null && mLastName.equals("") == false)
                ||
                (mNickname!= null && mNickname.equals("") == false)
                ||
                (mEmail!= null && mEmail.equals("") == false)
        ;
    }

    /**
     * Returns the matching element from the list, not the argument, or null. A list entry with a
     * nonzero master id matches only on the master id. Otherwise, an entry with a nonzero server
     * id matches on the server id, and an entry with neither id never matches. Example: an entry
     * with master 0 and server 9 matches an argument with server 9, whatever the argument's master
     * id. A null buddy returns null without reading the list.
     */
    public static Buddy isAlreadyAdded(ArrayList<Buddy> mBuddyList, Buddy _buddy) {

        if (_buddy != null) {
            for (Buddy bud: mBuddyList) {
                if (bud.getMasterId() != null && bud.getMasterId() != 0) {
                    if (bud.getMasterId().equals(_buddy.getMasterId())) {
                        return bud;
                    }
                }
                else
                {
                    if (bud.getServerId() != null && bud.getServerId() != 0) {
                        if (bud.getServerId().equals(_buddy.getServerId())) {
                            return bud;
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * master_id and id are written only when nonzero, and id carries the server id. Dates use
     * "yyyy-MM-dd HH:mm:ss", so dob also includes a time. On Android, putting a null value removes
     * the key, so null fields are omitted rather than sent as null.
     */
    public JSONObject toJson() throws JSONException {
        // A new formatter per call means concurrent callers share no SimpleDateFormat state.
        // Locale.getDefault affects the digits it produces.
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        JSONObject jo = new JSONObject();


        if (getMasterId()!= null && getMasterId() != 0) {
            jo.put("master_id", getMasterId());
        }
        if (getServerId()!= null && getServerId() != 0) {
            jo.put("id", getServerId());
        }
        jo.put("firstname", getFirstName());
        jo.put("lastname", getLastName());
        jo.put("dob", getDob() != null ? dff.format(getDob()) : null);
        jo.put("email", getEmail());
        jo.put("phone", getPhone());
        jo.put("address", getAddress());
        jo.put("comment", getComment());
        jo.put("nickname", getNickname());
        jo.put("deleted", getIsDeleted());
        jo.put("temp_id", getTempId());
        jo.put("last_changed", getLastUpdated() != null ? dff.format(getLastUpdated()) : null);

        return jo;
    }

    /**
     * Fills this instance in place and returns it for chaining. "id" sets both mId and the server
     * id, and "added" sets the creation date. Every setter runs unconditionally, so absent keys
     * take whatever JSONHelper returns and replace constructor defaults such as the random temp
     * id. The last-updated date is not read.
     */
    public Buddy fromJSON(JSONObject item) throws JSONException {

        setDateCreated(JSONHelper.getItemAsDateTime(item, "added"));
        setAddress(JSONHelper.getItemAsString(item, "address"));
        setComment(JSONHelper.getItemAsString(item, "comment"));
        setIsDeleted(JSONHelper.getItemAsInteger(item, "deleted"));
        setEmail(JSONHelper.getItemAsString(item, "email"));
        setFirstName(JSONHelper.getItemAsString(item, "firstname"));
        setId(JSONHelper.getItemAsLong(item, "id"));
        setServerId(JSONHelper.getItemAsLong(item, "id"));
        setTempId(JSONHelper.getItemAsLong(item, "temp_id"));
        setImageURL(JSONHelper.getItemAsString(item, "image"));
        setImageTimestamp(JSONHelper.getItemAsDateTime(item, "image_timestamp"));
        setLastName(JSONHelper.getItemAsString(item, "lastname"));
        setMasterId(JSONHelper.getItemAsLong(item, "master_id"));
        setNickname(JSONHelper.getItemAsString(item, "nickname"));
        setPhone(JSONHelper.getItemAsString(item, "phone"));

        // dob is set only when the string is present and is not "0000-00-00"; otherwise any
        // earlier dob stays.
        if ((JSONHelper.getItemAsString(item, "dob") != null) && JSONHelper.getItemAsString(item, "dob").equals("0000-00-00") == false)
        setDob(JSONHelper.getItemAsDate(item, "dob"));

        return this;
    }

    /**
     * Includes every field except isErrorBuddy, and prints the image array byte by byte.
     */
    @Override
    public String toString() {
        return "Buddy{" +
                "mId=" + mId +
                ", mMasterId=" + mMasterId +
                ", mLeaderNr=" + mLeaderNr +
                ", mServerId=" + mServerId +
                ", mTempId=" + mTempId +
                ", mFirstName='" + mFirstName + '\'' +
                ", mIsDeleted=" + mIsDeleted +
                ", mDateCreated=" + mDateCreated +
                ", mLastUpdated=" + mLastUpdated +
                ", mImageTimestamp=" + mImageTimestamp +
                ", mImageTimestampLocal=" + mImageTimestampLocal +
                ", mImageURL='" + mImageURL + '\'' +
                ", mImage=" + Arrays.toString(mImage) +
                ", mNickname='" + mNickname + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mPhone='" + mPhone + '\'' +
                ", mAddress='" + mAddress + '\'' +
                ", mDob=" + mDob +
                ", mAge=" + mAge +
                ", mGender=" + mGender +
                ", mComment='" + mComment + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Boxed numbers go through writeValue so that nulls survive. Dates are written as epoch
     * milliseconds, with -1 standing for null. Reordering any write here requires the same
     * reordering in Buddy(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.mId);
        dest.writeValue(this.mMasterId);
        dest.writeValue(this.mLeaderNr);
        dest.writeValue(this.mServerId);
        dest.writeValue(this.mTempId);
        dest.writeValue(this.mIsDeleted);
        dest.writeLong(this.mDateCreated != null ? this.mDateCreated.getTime() : -1);
        dest.writeLong(this.mLastUpdated != null ? this.mLastUpdated.getTime() : -1);
        dest.writeLong(this.mImageTimestamp != null ? this.mImageTimestamp.getTime() : -1);
        dest.writeLong(this.mImageTimestampLocal != null ? this.mImageTimestampLocal.getTime() : -1);
        dest.writeString(this.mImageURL);
        dest.writeByteArray(this.mImage);
        dest.writeString(this.mFirstName);
        dest.writeString(this.mNickname);
        dest.writeString(this.mLastName);
        dest.writeString(this.mEmail);
        dest.writeString(this.mPhone);
        dest.writeString(this.mAddress);
        dest.writeLong(this.mDob != null ? this.mDob.getTime() : -1);
        dest.writeValue(this.mAge);
        dest.writeValue(this.mGender);
        dest.writeString(this.mComment);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, turning -1 back into a null
     * Date. isErrorBuddy keeps its default of false.
     */
    protected Buddy(Parcel in) {
        this.mId = (Long) in.readValue(Long.class.getClassLoader());
        this.mMasterId = (Long) in.readValue(Long.class.getClassLoader());
        this.mLeaderNr = (Long) in.readValue(Long.class.getClassLoader());
        this.mServerId = (Long) in.readValue(Long.class.getClassLoader());
        this.mTempId = (Long) in.readValue(Long.class.getClassLoader());
        this.mIsDeleted = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpMDateCreated = in.readLong();
        this.mDateCreated = tmpMDateCreated == -1 ? null : new Date(tmpMDateCreated);
        long tmpMLastUpdated = in.readLong();
        this.mLastUpdated = tmpMLastUpdated == -1 ? null : new Date(tmpMLastUpdated);
        long tmpMImageTimestamp = in.readLong();
        this.mImageTimestamp = tmpMImageTimestamp == -1 ? null : new Date(tmpMImageTimestamp);
        long tmpMImageTimestampLocal = in.readLong();
        this.mImageTimestampLocal = tmpMImageTimestampLocal == -1 ? null : new Date(tmpMImageTimestampLocal);
        this.mImageURL = in.readString();
        this.mImage = in.createByteArray();
        this.mFirstName = in.readString();
        this.mNickname = in.readString();
        this.mLastName = in.readString();
        this.mEmail = in.readString();
        this.mPhone = in.readString();
        this.mAddress = in.readString();
        long tmpMDob = in.readLong();
        this.mDob = tmpMDob == -1 ? null : new Date(tmpMDob);
        this.mAge = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mGender = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mComment = in.readString();
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild Buddy objects and arrays
     * from a Parcel.
     */
    public static final Creator<Buddy> CREATOR = new Creator<Buddy>() {
        @Override
        public Buddy createFromParcel(Parcel source) {
            return new Buddy(source);
        }

        @Override
        public Buddy[] newArray(int size) {
            return new Buddy[size];
        }
    };
}
