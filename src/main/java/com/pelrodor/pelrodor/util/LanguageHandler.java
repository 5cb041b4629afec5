/*
 * Holds the app's translation tables and resolves UI strings against the chosen language. One
 * lazily built instance caches localizations loaded from the local database and picks the current
 * one from user preferences or the device language. Lookups fall back to Android string resources
 * and then to the key itself. downloadLanguages fetches all languages at most once a day unless
 * forced. The response is parsed into localizations that are cached, saved to the database in
 * background tasks and reselected, and a "languagesDidUpdate" local broadcast then tells listeners
 * to refresh.
 */
package com.pelrodor.pelrodor.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.pelrodor.pelrodor.db.LocalizationDataSource;
import com.pelrodor.pelrodor.model.Localization;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult.AsyncTaskResponseType;
import com.pelrodor.pelrodor.tasks.JSONRequestTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageHandler implements JSONRequestTask.JSONResponse {

    private final String TAG = getClass().getSimpleName();

    private static LanguageHandler mInstance = null;
    private Context context;

    /**
     * The cache is filled from the database on the first lookup and appended to by parseJson, so
     * after a download it can hold several entries for one language.
     */
    private ArrayList<Localization> localizations;
    private Localization currentLocalization;
    /**
     * Blocks overlapping downloads: it is set when a request starts and cleared when its response
     * arrives, whether the request succeeded or failed.
     */
    private Boolean isUpdating = false;
    private Long start = 0L;
    /**
     * Each key with no translation in the current localization is recorded once here for
     * logMissingKeys; the list only grows.
     */
    public ArrayList<String> missingKeys = new ArrayList<String>();

    private LanguageHandler( Context _context) {
        this.context = _context;
        this.localizations = new ArrayList<Localization>();
    }

    /**
     * Only the first call's context is kept; later calls ignore their argument, and setContext is
     * how to replace it. The first call also picks the current localization, which reads the
     * database while the cache is empty.
     */
    public static LanguageHandler getInstance(Context _context) {
        if(mInstance == null) {
            mInstance = new LanguageHandler( _context);
            mInstance.setCurrentLocalization( mInstance.getLocalization());
        }
        return mInstance;
    }

    public void logMissingKeys() {
        for ( String key : this.missingKeys) {
            Log.d("MISSIN_KEY " , key);
        }
    }

    public void languageSettingChanged() {
        Log.d(TAG, "languageSettingChanged " + mInstance.getLocalization());
        mInstance.setCurrentLocalization(mInstance.getLocalization());
        tellEverybodyLangsDidUpdate();
    }

    /**
     * Selects by ISO3 code and bypasses the preferences. An unknown code sets the current
     * localization to null, after which getStringForKey uses only Android resources.
     */
    public void languageSettingChanged(String isoCode) {
        Log.d(TAG, "languageSettingChanged isoCode " + isoCode);
        mInstance.setCurrentLocalization(mInstance.getLocalization(isoCode));
        tellEverybodyLangsDidUpdate();
    }

    /**
     * With a current localization the order is: exact key, lowercased key, an Android string
     * resource of the same name, then the key itself, and only the last two steps record the key
     * as missing. For example, "Save_Button" stored only as "save_button" resolves through the
     * second step and is not recorded. With no localization only the resource lookup runs.
     */
    public String getStringForKey(String _key) {

        String result = _key;

        if ( this.getCurrentLocalization() != null) {
            result = this.getCurrentLocalization().getTranslations().get( _key);
            if (result == null) {
                result = this.getCurrentLocalization().getTranslations().get( _key.toLowerCase());
                if (result == null) {

                    if ( this.missingKeys.contains( _key) == false) {
                        this.missingKeys.add( _key);
                    }

                    // getIdentifier returns 0 when no resource matches, which selects the fallback
                    // to the key.
                    int stringId = context.getResources().getIdentifier(_key,
                            "string", context.getPackageName());
                    if (stringId != 0) {
                        result = context.getString(stringId);
                    } else {
                        result = _key;
                    }
                }
            }
        } else {
            try {
                int stringId = context.getResources().getIdentifier(_key,
                        "string", context.getPackageName());
                if (stringId != 0) {
                    result = context.getString(stringId);
                } else {
                    Log.e(TAG, "NO LOCALIZATION " + _key);
                }
            } catch (Resources.NotFoundException nfe) {
                nfe.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Preference order is the language set in the app's settings, then the one from the user
     * profile, then the three-letter code of the device locale. The result is null when the chosen
     * code has no cached or stored localization; no further fallback is tried.
     */
    public Localization getLocalization() {

        String userSetLocalizationIso3 = Util.getPrefString(context, "user_setted_language");
        String userProfileLocalizationIso3 = Util.getPrefString(context, "user_language");
        Localization localization;

        if (userSetLocalizationIso3 != null && !userSetLocalizationIso3.isEmpty()) {
            Log.v(TAG, "getLocalization: from mySettings" + " - " + userSetLocalizationIso3);
            localization = this.getLocalization(userSetLocalizationIso3);
        } else if (userProfileLocalizationIso3 != null && !userProfileLocalizationIso3.isEmpty()) {
            Log.v(TAG, "getLocalization: from myProfile");
            localization = this.getLocalization(userProfileLocalizationIso3);
        } else {
            final String deviceLanguage = Locale.getDefault().getISO3Language();
            localization = this.getLocalization(deviceLanguage);
            Log.v(TAG, "getLocalization: from device");
        }
        return localization;
    }

    /**
     * The database is read only while the cache is empty, and all its rows are added to it, so a
     * later switch finds its language there too. With several matches the last one wins.
     */
    private Localization getLocalization(String _iso3) {
        Log.d(TAG, "getLocalization " + _iso3 + " size " + getLocalizations().size());
        Localization result = null;

        if (getLocalizations().size() < 1) {

            LocalizationDataSource lds = new LocalizationDataSource( this.context);
            lds.open();
            List<Localization> locs = lds.getAll();
            for ( Localization localization : locs) {
                Log.d(TAG, "getLocalization 1 ->  " + localization.getIso3() );
                if (localization.getIso3().equalsIgnoreCase( _iso3)) {
                    result = localization;
                }
                this.getLocalizations().add( localization);
            }
            lds.close();

        } else {
            for (Localization localization : getLocalizations()) {
                Log.d(TAG, "getLocalization -> " + localization.getIso3()  );
                if (localization.getIso3().equalsIgnoreCase( _iso3)) {
                    result = localization;
                }
            }
        }

        Log.d(TAG, "getLocalization result " + result );

        return result;
    }

    /**
     * Nothing happens while a request is in flight. Otherwise a download runs when forced, when no
     * update time is stored (0), or when more than 86,400,000 ms have passed since the last one.
     * For example, a stored time 90,000,000 ms old triggers a request and one 3,600,000 ms old
     * does not.
     */
    public void downloadLanguages(boolean force) {
        if (!isUpdating) {
            int oneDayAsSeconds = 24 * 60 * 60;
            if (force || Util.getPrefLong(context, "lastLanguageUpdateKey") == 0L
                    || ((System.currentTimeMillis() - Util.getPrefLong(context, "lastLanguageUpdateKey")) > oneDayAsSeconds * 1000L)) {
                isUpdating = true;

                JSONRequestTask jrt = new JSONRequestTask(this, AsyncTaskResponseType.NONE);
                // start request
                jrt.execute(Util.getLanguagesURI());
            }
        }
    }
    /**
     * The data must be a String array whose first element is the JSON text; any other type is
     * caught and printed. A failure message is shown as a short toast. The update time is stored
     * after both success and failure, so a failed download also waits a day before the next
     * unforced attempt.
     */
    @Override
    public void processJSONResponse(AsyncTaskResult _response) {
        if (_response.isSuccess()) {
            if (_response.getData() != null) {

                try {
                    String json = ((String[]) _response.getData())[0];
                    parseJson(json);
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (_response.getMessage() != null && !_response.getMessage().isEmpty()) {
                Toast.makeText(context, _response.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        isUpdating = false;
        Util.setPrefLong(context, "lastLanguageUpdateKey", System.currentTimeMillis());
    }

    /**
     * Each top-level key names a language and maps to five metadata fields, with the remaining
     * members holding its translations. A missing metadata field throws JSONException and stops
     * the loop, and the languages already handled stay in the cache. The finally block reselects
     * the current language and broadcasts in every case.
     */
    private void parseJson(String json) {

        try {
            JSONObject localizationsJSON = new JSONObject(json);

            Iterator<String> localizationsIterator = localizationsJSON.keys();
            while (localizationsIterator.hasNext()) {
                String localizationKey = localizationsIterator.next();
                JSONObject localizationJSON = localizationsJSON.getJSONObject(localizationKey);

                String languageName = localizationJSON.getString("languageName");
                String iso2 = localizationJSON.getString("iso2");
                String portalCulturesName = localizationJSON.getString("portal_cultures_name");
                String culturesName = localizationJSON.getString("cultures_name");
                String appStatus = localizationJSON.getString("app_status");

                Localization loc = new Localization(null, new Date(), new Date(), iso2, localizationKey, languageName, portalCulturesName, culturesName, appStatus, null);

                Iterator<String> translationsIterator = localizationJSON.keys();
                while (translationsIterator.hasNext()) {
                    String translationKey = translationsIterator.next();
                    if (isTranslationKey(translationKey)) {
                        loc.getTranslations().put(translationKey, localizationJSON.getString(translationKey));
                    }
                }
                // The new entry is appended after any older entry for the same language, so
                // getLocalization, where the last match wins, picks the fresh one.
                this.getLocalizations().add( loc);
                // The database write may finish after the reselection in the finally block; that
                // reselection reads the cache, which already holds this entry.
                new PersistLocalizationTask().execute(loc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            languageSettingChanged();
        }
    }

    private void tellEverybodyLangsDidUpdate() {
        Intent intent = new Intent("languagesDidUpdate");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    private boolean isTranslationKey(String translationKey) {
        return (
                !translationKey.equalsIgnoreCase("languageName") &&
                        !translationKey.equalsIgnoreCase("iso2") &&
                        !translationKey.equalsIgnoreCase("portal_cultures_name") &&
                        !translationKey.equalsIgnoreCase("cultures_name") &&
                        !translationKey.equalsIgnoreCase("app_status"));
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ArrayList<Localization> getLocalizations() {
        if ( this.localizations == null) {
            this.localizations = new ArrayList<Localization>();
        }
        return localizations;
    }

    public void setLocalizations(ArrayList<Localization> localizations) {
        this.localizations = localizations;
    }

    public Localization getCurrentLocalization() {
        return currentLocalization;
    }

    public void setCurrentLocalization( Localization currentLocalization) {
        Log.d(TAG , "setCurrentLocalization: " + currentLocalization);
        this.currentLocalization = currentLocalization;
    }

    /**
     * Inserts the localization when no stored row has the same ISO3 code. Otherwise it copies the
     * name, codes, status and the whole translation map onto the stored row, so stored keys
     * missing from the download are dropped. A null argument gives a failed result and no write.
     */
    private class PersistLocalizationTask extends AsyncTask<Localization, Void, AsyncTaskResult> {

        @Override
        protected AsyncTaskResult doInBackground(Localization... params) {

            AsyncTaskResult result;
            Localization loc = params[0];
            if (loc != null) {

                LocalizationDataSource lds = new LocalizationDataSource( LanguageHandler.this.context);
                lds.open();
                Localization oldLoc = lds.getByIso3( loc.getIso3());
                if ( oldLoc == null) {
                    lds.create( loc);
                } else {
                    oldLoc.setName( loc.getName());
                    oldLoc.setIso2(loc.getIso2());
                    oldLoc.setPortalCulturesName( loc.getPortalCulturesName());
                    oldLoc.setCulturesName( loc.getCulturesName());
                    oldLoc.setAppStatus( loc.getAppStatus());
                    oldLoc.getTranslations().clear();
                    oldLoc.getTranslations().putAll( loc.getTranslations());
                    lds.update( oldLoc);
                }
                lds.close();

                result = new AsyncTaskResult(true, null, null);
            } else {
                result = new AsyncTaskResult(false, "Lacking Localization to store...", null);
            }

            return result;
        }
    }
}
