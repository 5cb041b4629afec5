/*
 * Checks internet access off the UI thread by running one system ping and passes the boolean to an
 * optional listener. The listener hears at start and, unless the task was cancelled, at finish.
 */
package com.pelrodor.pelrodor.tasks;

import android.os.AsyncTask;

import com.pelrodor.pelrodor.listeners.IInternetStateTaskListener;

import java.io.IOException;

public class GetInternetStateTask extends AsyncTask< Void, Void, Boolean > {

    /**
     * The pelrodor.ping.host system property can replace the host.
     */
    private static final String[] ADDRESSES = {
            System.getProperty("pelrodor.ping.host", "8.8.8.8") // Google by default
    };

    private IInternetStateTaskListener mListener;

    public GetInternetStateTask( IInternetStateTaskListener listener ) {
        this.mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... unused) {

        for ( String address : ADDRESSES ) {
            Runtime runtime = Runtime.getRuntime();
            try {
                // Exit value 0 means a reply came back. A non-zero exit returns false at once and
                // does not try further addresses.
                Process ipProcess = runtime.exec("/system/bin/ping -c 1 "+address);
                int     exitValue = ipProcess.waitFor();

                return (exitValue == 0); // will stop for loop
                // here if process was executed
            } catch (IOException | InterruptedException e) { // checking next address
            }
        }

        // Reached only when ping could not be started or was interrupted for every address.
        return false;
    }

    @Override
    protected void onPreExecute() {
        if ( mListener != null ) {
            this.mListener.onGetInternetStateStart();
        }
    }

    @Override
    protected void onPostExecute( Boolean result ) {
        if ( !this.isCancelled() && mListener != null ) {
            this.mListener.onGetInternetStateFinished(result);
        }
    }

}
