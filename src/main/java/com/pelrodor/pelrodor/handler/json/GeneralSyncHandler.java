/*
 * Runs a full data sync as a chain of steps: buddies, then logbook vars, then spots, then dives.
 * Each step handler is created with this object as its ProgressInterface, so its completion comes
 * back through onItemsRefreshed with a response type, and that type picks the next step. Progress
 * calls from every step are passed on to this object's own delegate, so the UI sees one continuous
 * progress stream. startSyncing starts the chain, and the delegate gets the final onItemsRefreshed
 * call.
 */
package com.pelrodor.pelrodor.handler.json;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.pelrodor.pelrodor.PelroDorApplication;
import com.pelrodor.pelrodor.fragments.ProgressInterface;
import com.pelrodor.pelrodor.model.Dive;
import com.pelrodor.pelrodor.tasks.AsyncTaskResult;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;

public class GeneralSyncHandler implements ProgressInterface {

    private String TAG = this.getClass().getSimpleName();
    private Activity activity;
    private ProgressInterface delegate;
    private ArrayList<Dive> dives = new ArrayList<Dive>();

    public GeneralSyncHandler(Activity _activity, ProgressInterface _delegate) {
        this.activity = _activity;
        this.delegate = _delegate;
    }


    /**
     * Runs only when getSyncedBlocks() is empty; with any recorded block the call does nothing.
     * Offline, it shows the sync_not_possible text, or an empty string when no LanguageHandler is
     * available, reports a null result type to the delegate and hides the progress 3000 ms later.
     * Online, it begins with the buddy sync, whose completion re-enters onItemsRefreshed.
     */
    public void startSyncing(){
        if(PelroDorApplication.getSyncedBlocks().size() == 0) {
            LanguageHandler languageHandler = LanguageHandler.getInstance(activity);

            Log.d(TAG, "startSyncing");
            if (!Util.isInternetAvailable(activity)) {
                String downloadOfflineString = "";
                if (languageHandler != null) {
                    downloadOfflineString = languageHandler.getStringForKey("sync_not_possible");
                }
                if (delegate != null) {
                    delegate.showProgress(0, downloadOfflineString);
                    delegate.onItemsRefreshed(null);

                    // hide text
                    Handler handler = new Handler();
                    // The Handler is bound to the calling thread's Looper, so startSyncing must
                    // run on a thread that has one, normally the main thread.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            delegate.hideProgress();
                        }
                    }, 3000);
                }
            } else {
                Log.d(TAG, "startSyncing startRefreshingBuddies ");

                // start syncing process
                BuddySyncHandler buddysyncHandler = new BuddySyncHandler(activity, this);
                buddysyncHandler.startRefreshingBuddies();
            }
        }
    }

    /**
     * Starts the next step based on the type of the step that just finished. Any type not named
     * below, null included, ends the chain by hiding progress and forwarding the type to the
     * delegate.
     */
    @Override
    public void onItemsRefreshed(AsyncTaskResult.AsyncTaskResponseType taskResponseType) {
        Log.d(TAG, "onItemsRefreshed taskResponseType " + taskResponseType);
        // after buddies, sync logbook vars; spots and dives
        if (taskResponseType == AsyncTaskResult.AsyncTaskResponseType.BUDDIESDOWN) {
            LogbookVarsSyncHandler logbookSyncHandler = new LogbookVarsSyncHandler(activity, this);
            logbookSyncHandler.startRefreshingLogbookVars();
        } else if (taskResponseType == AsyncTaskResult.AsyncTaskResponseType.LOGBOOKVARS) {
            // lets continue syncing spots after logbookvars are done
            SpotSyncHandler spotSyncHandler = new SpotSyncHandler(activity, this);
            spotSyncHandler.startRefreshingSpots();
        } else if (taskResponseType == AsyncTaskResult.AsyncTaskResponseType.SPOTSDOWN) {
            // lets sync dives
            DiveSyncHandler diveSyncHandler = new DiveSyncHandler(activity, this);
            diveSyncHandler.startRefreshingDives();
        } else if (taskResponseType == AsyncTaskResult.AsyncTaskResponseType.DIVESDOWN) {
            // Dives are the last step of the main chain, so the delegate is told here. The extra
            // spot download below runs afterwards, and its own callback lands back in this method.
            delegate.hideProgress();
            delegate.onItemsRefreshed(taskResponseType);
            // all done, fetch the missing spots but only if we have not gotten them already
            if (!PelroDorApplication.getSyncedBlocks().contains(AsyncTaskResult.AsyncTaskResponseType.SPOTSUP)) {
                // SPOTSUP is recorded before the download starts, so a later DIVESDOWN sees it
                // through the contains check and does not start the same download again while the
                // block stays recorded.
                PelroDorApplication.addSyncBlock(AsyncTaskResult.AsyncTaskResponseType.SPOTSUP);
                SpotSyncHandler spotSyncHandler = new SpotSyncHandler(activity, this);
                spotSyncHandler.downloadSpots(true);
            }
        } else {
            // all done&ready with whole process
            delegate.hideProgress();
            delegate.onItemsRefreshed(taskResponseType);
        }
    }

    /**
     * This method and the three below pass each call straight to the delegate and drop it when no
     * delegate was given.
     */
    @Override
    public void showProgress(int style, String title) {
        if (delegate != null) {
            delegate.showProgress(style, title);
        }
    }

    @Override
    public void hideProgress() {
        if (delegate != null) {
            delegate.hideProgress();
        }
    }

    @Override
    public void setProgressMax(int _max) {
        if (delegate != null) {
            delegate.setProgressMax(_max);
        }
    }

    @Override
    public void setProgressBar(int _progress) {
        if (delegate != null) {
            delegate.setProgressBar(_progress);
        }
    }
}
