/*
 * Spot holds one dive site: its local, server and temporary ids, position, address parts, personal
 * and global dive statistics, and flags, each exposed through a getter and setter. The no-arg
 * constructor stamps both dates, draws a random temporary id and marks the spot not deleted, while
 * the full constructor copies every given value as is. getBestAvailableId and toJson both prefer
 * the server id over the temporary id when one is set. getDetailsText and getMainText build
 * display strings from the position and the address fields, and toJson turns the spot into the
 * flat key set sent as JSON.
 */
package com.pelrodor.pelrodor.model;

import android.content.Context;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Spot {

    //#### TAG
    public  final String TAG = getClass().getSimpleName();

    //#### INSTANCE VARIABLES
    private Long mId;
    /**
     * When set, this wins over mTempId in getBestAvailableId and replaces it in toJson.
     */
    private Long mServerId;
    /**
     * The no-arg constructor fills this from newTempId, so it lies in 0..1234566 there.
     */
    private Long mTempId;
    private Date mDateCreated;
    private Integer mGeoLocked;
    private Date mLastUpdated;
    private String mName;
    private Integer mAltitude;
    private String mComment;
    private Integer mDiveType;
    private Integer mFavorite;
    /**
     * toString prints every byte of this array, so a large image makes a long string.
     */
    private byte[] mImage;
    private Double mLatitude;
    private Double mLongitude;
    private String mMetaAddress;
    private String mMetaArea;
    private String mMetaCountry;
    private String mMetaRegion;

    private Integer mMyAverageDiveTime;
    private Integer mMyAverageMaxDepth;
    private Double mMyAverageRating;
    private Integer mMyLoggedDives;

    private Integer mGlobalAverageDiveTime;
    @SuppressWarnings("FieldCanBeLocal")
    private Integer mGlobalAverageMaxDepth;
    @SuppressWarnings("FieldCanBeLocal")
    private String mGlobalDescription;
    @SuppressWarnings("FieldCanBeLocal")
    private Double mGlobalAverageRating;
    @SuppressWarnings("FieldCanBeLocal")
    private Integer mGlobalLoggedDives;

    private Double mTempWaterMax;
    private Double mTempWaterMin;
    private Integer mTimezone;
    /**
     * Kept as a String; toJson sends it unchanged, or the boolean false when it is null.
     */
    private String mIsPrivate;
    /**
     * 0 after the no-arg constructor but null after the full constructor, which never sets it.
     */
    private Integer mIsDeleted;

    /**
     * Neither constructor sets this, so it is false until setMine is called; toString leaves it
     * out.
     */
    private boolean isMine;


    /**
     * Two separate new Date() calls, so the created and updated stamps can differ by a
     * millisecond.
     */
    public Spot() {
        setDateCreated(new Date());
        setLastUpdated(new Date());
        setTempId(newTempId());
        setIsDeleted(0);
    }

    /**
     * Array and Date arguments are stored by reference, and mIsDeleted, mGeoLocked and isMine are
     * left at null or false.
     */
    public Spot(Long id, Date dateCreated, Date lastUpdated, String name,
                Integer altitude, String comment, Integer diveType, Integer favorite,
                byte[] image, Double latitude, Double longitude,
                String metaAddress, String metaArea, String metaCountry, String metaRegion,
                Integer myAverageDiveTime, Integer myAverageMaxDepth, Double myAverageRating, Integer myLoggedDives,
                Integer globalAverageDiveTime, Integer globalAverageMaxDepth, Double globalAverageRating,
                String globalDescription, Integer globalLoggedDives, Long tempId, Long serverId,
                Double mTempWaterMax, Double mTempWaterMin, Integer mTimezone, String isPrivate) {
        mId = id;
        mDateCreated = dateCreated;
        mLastUpdated = lastUpdated;
        mName = name;
        mAltitude = altitude;
        mComment = comment;
        mDiveType = diveType;
        mFavorite = favorite;
        mImage = image;
        mLatitude = latitude;
        mLongitude = longitude;
        mMetaAddress = metaAddress;
        mMetaArea = metaArea;
        mMetaCountry = metaCountry;
        mMetaRegion = metaRegion;
        mMyAverageDiveTime = myAverageDiveTime;
        mMyAverageMaxDepth = myAverageMaxDepth;
        mMyAverageRating = myAverageRating;
        mMyLoggedDives = myLoggedDives;
        mGlobalAverageDiveTime = globalAverageDiveTime;
        mGlobalAverageMaxDepth = globalAverageMaxDepth;
        mGlobalAverageRating = globalAverageRating;
        mGlobalDescription = globalDescription;
        mGlobalLoggedDives = globalLoggedDives;
        mTempId = tempId;
        mServerId = serverId;
        this.mTempWaterMax = mTempWaterMax;
        this.mTempWaterMin = mTempWaterMin;
        this.mTimezone =mTimezone;
        this.mIsPrivate = isPrivate;
    }

    //#### GETTER AND SETTER

    public Integer getIsDeleted() {
        return mIsDeleted;
    }

    public void setIsDeleted(Integer isDeleted) {
        mIsDeleted = isDeleted;
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public Date getDateCreated() {
        return mDateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        mDateCreated = dateCreated;
    }

    public Date getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        mLastUpdated = lastUpdated;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Integer getAltitude() {
        return mAltitude;
    }

    public void setAltitude(Integer altitude) {
        mAltitude = altitude;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public Integer getDiveType() {
        return mDiveType;
    }

    public void setDiveType(Integer diveType) {
        mDiveType = diveType;
    }

    public Integer getFavorite() {
        return mFavorite;
    }

    public void setFavorite(Integer favorite) {
        mFavorite = favorite;
    }

    public byte[] getImage() {
        return mImage;
    }

    public void setImage(byte[] image) {
        mImage = image;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    public String getMetaArea() {
        return mMetaArea;
    }

    public void setMetaArea(String metaArea) {
        mMetaArea = metaArea;
    }

    public String getMetaAddress() {
        return mMetaAddress;
    }

    public void setMetaAddress(String address) {
        mMetaAddress = address;
    }

    public String getMetaCountry() {
        return mMetaCountry;
    }

    public void setMetaCountry(String country) {
        mMetaCountry = country;
    }

    public String getMetaRegion() {
        return mMetaRegion;
    }

    public void setMetaRegion(String region) {
        mMetaRegion = region;
    }

    /**
     * Joins area, region and country with ", ", skipping null or empty parts; area "Bay" and
     * country "Egypt" give "Bay, Egypt", area "Bay" alone gives "Bay, ", and no parts give "".
     */
    public String getDescriptiveAddress() {
        String temp = "";
        if (mMetaArea != null && !mMetaArea.equals("")) {
            temp += mMetaArea + ", ";
        }
        if (mMetaRegion != null && !mMetaRegion.equals("")) {
            temp += mMetaRegion + ", ";
        }
        if (mMetaCountry != null && !mMetaCountry.equals("")) {
            temp += mMetaCountry;
        }
        return temp;
    }

    public Integer getMyAverageDiveTime() {
        return mMyAverageDiveTime;
    }

    public void setMyAverageDiveTime(Integer myAverageDiveTime) {
        mMyAverageDiveTime = myAverageDiveTime;
    }

    public Integer getMyAverageMaxDepth() {
        return mMyAverageMaxDepth;
    }

    public void setMyAverageMaxDepth(Integer myAverageMaxDepth) {
        mMyAverageMaxDepth = myAverageMaxDepth;
    }

    public Double getMyAverageRating() {
        return mMyAverageRating;
    }

    public void setMyAverageRating(Double myAverageRating) {
        mMyAverageRating = myAverageRating;
    }

    public Integer getMyLoggedDives() {
        return mMyLoggedDives;
    }

    public void setMyLoggedDives(Integer myLoggedDives) {
        mMyLoggedDives = myLoggedDives;
    }

    public Integer getGlobalAverageDiveTime() {
        return mGlobalAverageDiveTime;
    }

    public void setGlobalAverageDiveTime(Integer globalAverageDiveTime) {
        mGlobalAverageDiveTime = globalAverageDiveTime;
    }

    public Integer getGlobalAverageMaxDepth() {
        return mGlobalAverageMaxDepth;
    }

    public void setGlobalAverageMaxDepth(Integer globalAverageMaxDepth) {
        mGlobalAverageMaxDepth = globalAverageMaxDepth;
    }

    public Double getGlobalAverageRating() {
        return mGlobalAverageRating;
    }

    public void setGlobalAverageRating(Double globalAverageRating) {
        mGlobalAverageRating = globalAverageRating;
    }

    public String getGlobalDescription() {
        return mGlobalDescription;
    }

    public void setGlobalDescription(String globalDescription) {
        mGlobalDescription = globalDescription;
    }

    public Integer getGlobalLoggedDives() {
        return mGlobalLoggedDives;
    }

    public void setGlobalLoggedDives(Integer globalLoggedDives) {
        mGlobalLoggedDives = globalLoggedDives;
    }

    public Long getTempId() {
        return mTempId;
    }

    public void setTempId(Long tempId) {
        mTempId = tempId;
    }

    public Double getTempWaterMax() {
        return mTempWaterMax;
    }

    public void setTempWaterMax(Double tempWaterMax) {
        mTempWaterMax = tempWaterMax;
    }

    public Double getTempWaterMin() {
        return mTempWaterMin;
    }

    public void setTempWaterMin(Double tempWaterMin) {
        mTempWaterMin = tempWaterMin;
    }

    public Integer getTimezone() {
        return mTimezone;
    }

    public void setIsPrivate(String isPrivate) {
        mIsPrivate = isPrivate;
    }

    public String getIsPrivate() {
        return mIsPrivate;
    }

    public Integer getmGeoLocked() {
        return mGeoLocked;
    }

    public void setmGeoLocked(Integer mGeoLocked) {
        this.mGeoLocked = mGeoLocked;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }

    public void setTimezone(Integer timezone) {
        mTimezone = timezone;
    }

    public String getDetailsText(Context _context, Location currentLocation)
    {
        // Stays empty unless both the spot and the current location have usable coordinates.
        String distanceAwayText = "";
        if(getLatitude() != null && getLongitude() != null)//If not empty and current location is available
        {
            // A current location at exactly 0.0 latitude or longitude counts as unavailable.
            if(currentLocation != null && currentLocation.getLatitude() != 0.0d && currentLocation.getLongitude() != 0.0d)
            {
                Location location2 = new Location("");
                location2.setLatitude(getLatitude());
                location2.setLongitude(getLongitude());
                // Location.distanceTo gives metres along the earth's surface between the two
                // points.
                double distanceAway = location2.distanceTo(currentLocation); //distance in m, convert to km

                // Under 1000 m prints whole metres, so 950.4 m gives "950 m", but 999.6 m gives
                // "1000 m" because rounding happens after the test; from 1000 m on it prints
                // rounded kilometres, so 2499 m gives "2 km".
                if(distanceAway/1000 < 1)
                {
                    //Round to full meters
                    distanceAwayText = String.format("%.0f", distanceAway) + " m";
                }
                else
                {
                    //Round to full kilometers
                    distanceAwayText = String.format("%.0f", distanceAway/1000) + " km";
                }
            }
        }

        return distanceAwayText;
    }

    public Long getServerId() {
        return mServerId;
    }

    public void setServerId(Long serverId) {
        mServerId = serverId;
    }

    /**
     * Order is server id, then temporary id, then local id, and the result is null only when all
     * three are null; a spot from the no-arg constructor yields its temporary id until a server id
     * is set.
     */
    public Long getBestAvailableId()
    {
        if(mServerId != null)
            return mServerId;
        else if(mTempId != null)
            return mTempId;
        else
            return mId;
    }

    //Builds the display text for the main field
    public String getMainText(Context _context)
    {
        // The bracket test trims the name, but the full untrimmed name is still appended, so
        // "(Reef)" becomes "Reef (Reef)".
        String popupText = "";

        if(getName() != null && getName().trim().startsWith("(")) //If old technique with brackets exists
        {
            popupText += getName().trim().substring(1,getName().trim().length()-1) + " ";
        }

        popupText += getName();

        // Each non-empty part goes on its own line with a leading space, in the order address,
        // country, region, unlike getDescriptiveAddress.
        if(getMetaAddress() != null && getMetaAddress().length() > 0)
        {
            popupText += "\n " + getMetaAddress();
        }
        if(getMetaCountry() != null && getMetaCountry().length() > 0)
        {
            popupText += "\n " + getMetaCountry();
        }
        if(getMetaRegion() != null && getMetaRegion().length() > 0)
        {
            popupText += "\n " + getMetaRegion();
        }
        return popupText;
    }

    //#### CONVERSION METHODS
    public JSONObject toJson() throws JSONException {
        // Uses the device's default locale and time zone, so the timestamp string has no zone
        // marker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        JSONObject jo = new JSONObject();

        // Exactly one of the two id keys carries a value and the other is sent as an empty string.
        if(getServerId() != null) {
            jo.put("odin_dive_sites_id", getServerId());
            jo.put("odin_dive_sites_temp_id", "");
        }
        else {
            jo.put("odin_dive_sites_id", "");
            jo.put("odin_dive_sites_temp_id", getTempId());
        }
        // Brackets are stripped only for a name wrapped whole in them, matching
        // getNameWithoutBrackets.
        jo.put("odin_dive_sites_name", getNameWithoutBrackets());
        jo.put("odin_dive_sites_meta_address", getMetaAddress());
        jo.put("odin_dive_sites_meta_country", getMetaCountry());
        jo.put("odin_dive_sites_meta_region", getMetaRegion());
        jo.put("odin_dive_sites_meta_area", getMetaArea());
        // These calls bind to put(String, Object), and org.json removes the key when the value is
        // null, so a missing coordinate leaves its key out.
        jo.put("odin_dive_sites_lat", getLatitude());
        jo.put("odin_dive_sites_lon", getLongitude());
        // A fixed text is sent here; mComment is never written to the JSON.
        jo.put("odin_dive_sites_comment", "added by APP");
        if(getLastUpdated() != null) {
            jo.put("odin_dive_sites_timestamp", simpleDateFormat.format(getLastUpdated()));
        }
        else {
            // Passing null to put removes the key, so a spot without a last-updated date has no
            // timestamp key at all.
            jo.put("odin_dive_sites_timestamp", null);
        }

        if(getIsPrivate() != null) {
            jo.put("odin_dive_sites_is_private", getIsPrivate());
        }
        else {
            jo.put("odin_dive_sites_is_private", false);
        }

        // Null here, as after the full constructor, drops the key for the same reason as the
        // timestamp.
        jo.put("odin_dive_sites_deleted", getIsDeleted());
        jo.put("odin_dive_sites_geo_locked", getmGeoLocked());

        return jo;
    }

    /**
     * A name wrapped whole in brackets loses them: "(Reef)" gives "Reef". Any other name, such as
     * "Reef (North)", is returned unchanged, and null stays null.
     */
    public String getNameWithoutBrackets()
    {
        // The name is not trimmed here, so " (Reef)" keeps its brackets, unlike in getMainText.
        String name;
        //If old technique with brackets exists
        if(getName() != null && getName().startsWith("(") && getName().endsWith(")"))
        {
            name = getName().substring(1, getName().length() - 1);
        }
        else
            name = getName();

        return name;
    }

    @Override
    public String toString() {
        // Lists every field but TAG and isMine.
        return "Spot{" +
                "mId=" + mId +
                ", mServerId=" + mServerId +
                ", mTempId=" + mTempId +
                ", mDateCreated=" + mDateCreated +
                ", mGeoLocked=" + mGeoLocked +
                ", mLastUpdated=" + mLastUpdated +
                ", mName='" + mName + '\'' +
                ", mAltitude=" + mAltitude +
                ", mComment='" + mComment + '\'' +
                ", mDiveType=" + mDiveType +
                ", mFavorite=" + mFavorite +
                ", mImage=" + Arrays.toString(mImage) +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mMetaAddress='" + mMetaAddress + '\'' +
                ", mMetaArea='" + mMetaArea + '\'' +
                ", mMetaCountry='" + mMetaCountry + '\'' +
                ", mMetaRegion='" + mMetaRegion + '\'' +
                ", mMyAverageDiveTime=" + mMyAverageDiveTime +
                ", mMyAverageMaxDepth=" + mMyAverageMaxDepth +
                ", mMyAverageRating=" + mMyAverageRating +
                ", mMyLoggedDives=" + mMyLoggedDives +
                ", mGlobalAverageDiveTime=" + mGlobalAverageDiveTime +
                ", mGlobalAverageMaxDepth=" + mGlobalAverageMaxDepth +
                ", mGlobalDescription='" + mGlobalDescription + '\'' +
                ", mGlobalLoggedDives=" + mGlobalLoggedDives +
                ", mTempWaterMax=" + mTempWaterMax +
                ", mTempWaterMin=" + mTempWaterMin +
                ", mTimezone=" + mTimezone +
                ", mIsPrivate=" + mIsPrivate +
                ", mIsDeleted=" + mIsDeleted +
                '}';
    }


    //#### HELPER METHODS

    public long newTempId()
    {
        // nextDouble lies in [0, 1), so the cast truncates to 0..1234566; a draw of 0.5 gives
        // 617283.
        long range = 1234567;
        Random r = new Random();
        return (long)(r.nextDouble()*range);
    }
}
