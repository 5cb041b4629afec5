/*
 * Callbacks for showing, advancing, resizing and hiding a progress display, and for reporting a
 * refresh outcome as an AsyncTaskResponseType.
 */
package com.pelrodor.pelrodor.fragments;

import com.pelrodor.pelrodor.tasks.AsyncTaskResult;

public interface ProgressInterface {
    void onItemsRefreshed(AsyncTaskResult.AsyncTaskResponseType inSuccess);
    void showProgress(final int prgMax, final String title);
    void hideProgress();
    void setProgressBar(int num);
    void setProgressMax(final int max);
}
