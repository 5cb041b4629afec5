/*
 * Shows the localizations stored in the local database as a list and lets the user pick one.
 * Picking an entry saves its iso3 code in preferences, empties the LanguageHandler singleton's
 * localization list, tells it the setting changed, and closes the screen. The menu's sync item
 * asks the LanguageHandler to download languages. A local broadcast named languagesDidUpdate then
 * reloads the list from the database and shows a toast. The receiver is registered in onCreate and
 * removed in onDestroy, so updates are only handled while the activity exists.
 */
package com.pelrodor.pelrodor.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.adapter.LanguagesAdapter;
import com.pelrodor.pelrodor.db.LocalizationDataSource;
import com.pelrodor.pelrodor.model.Localization;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;

public class LanguageListActivity extends Activity {

    /**
     * Computed per instance from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    private ListView mLanguageList; /**< List of languages */
    
    /**
     * Always the same list the current adapter was built from, so a click position indexes
     * straight into it; each reload replaces both together.
     */
    private ArrayList<Localization> mLocalizations; /**< Localizations shown in the list */
    
    /**
     * Runs on every local broadcast that passes the filter set in onCreate. The action check below
     * is case-insensitive, but the filter itself matches the exact action string.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG , "BroadcastReceiver:mMessageReceiver");
            
            //--------------- Unpack Intent ---------------//
            String action = intent.getAction();
            
            // Log
            Log.w("receiver", "Got event ------------------------> " + action);
            
            // Parse Actions
            if (action.equalsIgnoreCase("languagesDidUpdate"))
            {
                // The list is reloaded from the database before the toast, so the new entries are
                // already shown when the message appears.
                reactToLanguageUpdate();
                
                LanguageHandler langHandler = LanguageHandler.getInstance(LanguageListActivity.this);
                
                // The toast text is looked up through the LanguageHandler under the key
                // certification_parsing_finished.
                Toast.makeText(LanguageListActivity.this, langHandler.getStringForKey("certification_parsing_finished"), Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initViews, because findViewById searches it.
		setContentView(R.layout.activity_language_list);
		
		// Initiate the action Bar back
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Register for Broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter("languagesDidUpdate"));
        
        // Init Variables
        initViews();
        
        // Setup View
        populateViews();
		
	}
	
	
	
	/**
	 * The receiver is unregistered before super.onDestroy so no broadcast reaches an activity that
	 * is being torn down.
	 */
	@Override
	protected void onDestroy() {
	    Log.d(TAG , "onDestroy");
	    
	    // Unregister for Broadcast
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	    
		super.onDestroy();
	}
	
	/**
	 * initiates all variables in the views
	 */
	private void initViews()
	{
	    Log.d(TAG , "initViews");
	    
		mLanguageList = (ListView)findViewById(R.id.lv_language_list);
	}


	/**
	 * fills in all variables in the views
	 */
	private void populateViews()
	{
	    Log.d(TAG , "populateViews");
	    
	    // Get Localizations from SQL
	    LocalizationDataSource lds = new LocalizationDataSource(this);
	    // The data source is opened only for the getAll call and closed right after.
	    lds.open();
	    final ArrayList<Localization> localizations = lds.getAll();
        lds.close();
        // Stored so the click listener reads the same list the adapter shows.
        mLocalizations = localizations;
        
        Log.d(TAG , "populateViews  "+localizations.size());
        // Setup List
		LanguagesAdapter adapter = new LanguagesAdapter(this, localizations);
		
		mLanguageList.setAdapter(adapter);
		Log.d(TAG , "populateViews LanguageHandler "+LanguageHandler.getInstance(LanguageListActivity.this).getLocalizations().size());
		
		mLanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			    // position comes from the adapter, which was built from mLocalizations, so
			    // get(position) returns the tapped entry.
			    Log.e(TAG, "onItemClick");
			    // Get the tapped localization
			    Localization l = mLocalizations.get(position);
			    
			    // Save If Valid
			    if (l != null)
			    {
			        
			        // Get the Language Identifier
			        String s = l.getIso3();
			        
			        // Log
			        Log.e(TAG, "onItemClick - "+s);
			        
			        // Store the language, if iso3 is valid
			        if (s != null && !s.isEmpty())
			        {
			            
			            // save to preferences
			            Util.setPrefString(LanguageListActivity.this, "user_setted_language", s);
			            
			            // Tell the LanguageHandler
			            Log.d(TAG , "onItemClick LanguageHandler "+LanguageHandler.getInstance(LanguageListActivity.this).getLocalizations().size());
			            // The handler's localization list is replaced with an empty one before
			            // languageSettingChanged, so that call starts from no cached
			            // localizations, not the old language's.
			            LanguageHandler.getInstance(LanguageListActivity.this).setLocalizations(new ArrayList<com.pelrodor.pelrodor.model.Localization>());
			            // Runs only when iso3 is non-null and not empty; an entry without it is
			            // just logged, and the screen stays open.
			            LanguageHandler.getInstance(LanguageListActivity.this).languageSettingChanged();
			            
			            // Go Back
			            finish();
			            
			        } else {
			            
			            // Log
			            Log.e(TAG, "malformed iso3 in "+l.getName() );
			        }
			        
			    } else {
			        
			        // Log
			        Log.e(TAG, "no localization");
			    }

			}
		});
	    
	}
	
    /**
     * updates the languages displayed
     */
    public void reactToLanguageUpdate()
    {
        Log.d(TAG , "reactToLanguageUpdate");
        
        // Get Localizations from SQL
        LocalizationDataSource lds = new LocalizationDataSource(this);
        // Same load as in populateViews, but the click listener is not set again: the existing one
        // reads mLocalizations, which is replaced below.
        lds.open();
        final ArrayList<Localization> localizations = lds.getAll();
        lds.close();
        mLocalizations = localizations;
        
        // Setup List
        LanguagesAdapter adapter = new LanguagesAdapter(this, localizations);
        
        // Setting a new adapter replaces the whole list content, not just the changed rows.
        mLanguageList.setAdapter(adapter);
    }
    
    /**
     * syncs the languages from server
     */
    public void syncLang(boolean force)
    {
        Log.d(TAG , "syncLang");
        
        LanguageHandler langHandler = LanguageHandler.getInstance(LanguageListActivity.this);
        
        if (langHandler != null)
        {
            Log.d(TAG, "syncLang - downloadLanguages with forch");
            
            // The force flag is passed through unchanged; the menu's sync item always passes true.
            langHandler.downloadLanguages(force);
        }
        
        // Toast
        Toast.makeText(LanguageListActivity.this, langHandler.getStringForKey("languages_updating"), Toast.LENGTH_SHORT).show();
    }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    Log.d(TAG , "onCreateOptionsMenu");
	    
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.language_list, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG , "onOptionsItemSelected");
        
        // What Action shall be performed.
        boolean b = true;
        // The home item closes the screen, the sync item starts a forced download, and any other
        // item is passed to the superclass.
        switch (item.getItemId()) {
        
            // go back
            case android.R.id.home:
                finish();
                break;
            
            case R.id.action_sync_lang:
                // sync with server
                syncLang(true);
                break;
                
            default:
                // Only this branch can return false, when the superclass does not handle the item.
                b = super.onOptionsItemSelected(item);
        }
        
        return b;
    }
	
	
}
