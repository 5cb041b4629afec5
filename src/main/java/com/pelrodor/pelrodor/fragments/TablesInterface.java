/*
 * Callbacks for a table refresh: showing progress, starting an update, and reacting once tables
 * are refreshed.
 */
package com.pelrodor.pelrodor.fragments;

public interface TablesInterface {
    // ProgressBar
    public void showProgress();
    public void hideProgress();
    public void setProgress(int _pos);
    public void setProgressMax(int _max);
    public void startTablesUpdate();
    public void onTablesRefreshed();
}
