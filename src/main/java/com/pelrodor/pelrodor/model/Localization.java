package com.pelrodor.pelrodor.model;

import java.util.Date;
import java.util.HashMap;

/**
 * Class, which holds information about localisations.
 *
 */
public class Localization {

    private Long mId;
    private Date mDateCreated;
    private Date mLastUpdated;
    private String mIso2;
    private String mIso3;
    private String mName;
    private String mPortalCulturesName;
    private String mCulturesName;
    private String mAppStatus;
    /**
     * Keys and values are plain strings. Read through getTranslations it is never null, even after
     * setTranslations(null).
     */
    private HashMap<String, String> mTranslations;

    /**
     * Constructor
     * @param uid - unique identifier (Long)
     * @param dateCreated - creation date (Date)
     * @param lastUpdated - last update date (Date)
     * @param iso2 - two-letter ISO code (String)
     * @param iso3 - three-letter ISO code (String)
     * @param name - native localization name (String)
     * @param portalCulturesName - portal localization name (String)
     * @param culturesName - human readable representation (String)
     * @param appStatus - localization status in app (String)
     * @param translations - list of translations in localization (HashMap)
     */
    public Localization(Long uid,
                        Date dateCreated,
                        Date lastUpdated,
                        String iso2,
                        String iso3,
                        String name,
                        String portalCulturesName,
                        String culturesName,
                        String appStatus,
                        HashMap<String, String> translations){

        this.mId = uid;
        // A null creation or update date is replaced by the time of construction, so both getters
        // return non-null right after construction. The setters apply no such default and store
        // null as given.
        this.mDateCreated = dateCreated == null ? new Date() : dateCreated;
        this.mLastUpdated = lastUpdated == null ? new Date() : lastUpdated;
        this.mIso2 = iso2;
        this.mIso3 = iso3;
        this.mName = name;
        this.mPortalCulturesName = portalCulturesName;
        this.mCulturesName = culturesName;
        this.mAppStatus = appStatus;
        // A null map becomes an empty one. A given map is kept by reference, so later changes by
        // the caller show up here and the other way round.
        this.mTranslations = (translations == null ? new HashMap<String, String>() : translations);
    }

    /**
     * Getter method for class attribute
     * @return unique identifier (Long)
     */
    public Long getId() {
        return mId;
    }

    /**
     * Setter method for class attribute
     * @param id - new unique identifier (Long)
     */
    public void setId(Long id) {
        this.mId = id;
    }

    /**
     * Getter method for class attribute
     * @return creation date (Date)
     */
    public Date getDateCreated() {
        return mDateCreated;
    }

    /**
     * Setter method for class attribute
     * @param dateCreated - new cration date (Date)
     */
    public void setDateCreated(Date dateCreated) {
        this.mDateCreated = dateCreated;
    }

    /**
     * Getter method for class attribute
     * @return last update date (Date)
     */
    public Date getLastUpdated() {
        return mLastUpdated;
    }

    /**
     * Setter method for class attribute
     * @param lastUpdated - new last update date (Date)
     */
    public void setLastUpdated(Date lastUpdated) {
        this.mLastUpdated = lastUpdated;
    }

    /**
     * Getter method for class attribute
     * @return two-letter ISO code (String)
     */
    public String getIso2() {
        return mIso2;
    }

    /**
     * Setter method for class attribute
     * @param iso2 - new two-letter ISo code (String)
     */
    public void setIso2(String iso2) {
        this.mIso2 = iso2;
    }

    /**
     * Getter method for class attribute
     * @return three-letter ISO code (String)
     */
    public String getIso3() {
        return mIso3;
    }

    /**
     * Setter method for class attribute
     * @param iso3 - new three-letter ISO code (String)
     */
    public void setIso3(String iso3) {
        this.mIso3 = iso3;
    }

    /**
     * Getter method for class attribute
     * @return native localisation name (String)
     */
    public String getName() {
        return mName;
    }

    /**
     * Setter method for class attribute
     * @param name - new native localisation name (String)
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Getter method for class attribute
     * @return portal localisation name (String)
     */
    public String getPortalCulturesName() {
        return mPortalCulturesName;
    }

    /**
     * Setter method for class attribute
     * @param portalCulturesName - new portal localisation name
     */
    public void setPortalCulturesName(String portalCulturesName) {
        this.mPortalCulturesName = portalCulturesName;
    }

    /**
     * Getter method for class attribute
     * @return human readable representation of localisation (String)
     */
    public String getCulturesName() {
        return mCulturesName;
    }

    /**
     * Setter method for class attribute
     * @param culturesName - new human readable representation (String)
     */
    public void setCulturesName(String culturesName) {
        this.mCulturesName = culturesName;
    }

    /**
     * Getter method for class attribute
     * @return localisation status in app (String)
     */
    public String getAppStatus() {
        return mAppStatus;
    }

    /**
     * Setter method for class attribute
     * @param appStatus - new localisation status in app (String)
     */
    public void setAppStatus(String appStatus) {
        this.mAppStatus = appStatus;
    }

    /**
     * Getter method for class attribute
     * @return list of available translations in localisation (HashMap)
     */
    public HashMap<String, String> getTranslations() {

        // Recreates an empty map if setTranslations stored null, so callers can always put into
        // the result. The returned map is the field itself, so changes to it change this object.
        if(mTranslations == null) this.mTranslations = new HashMap<String, String>();

        return mTranslations;
    }

    /**
     * Setter method for class attribute
     * @param translations - new list of available translations in localisation
     */
    public void setTranslations(HashMap<String, String> translations) {
        this.mTranslations = translations;
    }
}
