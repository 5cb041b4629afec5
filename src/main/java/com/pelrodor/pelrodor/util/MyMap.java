/*
 * Google Maps fragment whose view is wrapped in a TouchableWrapper, so touches on the map can be
 * reported as drags and blocked while an animation runs. The wrapper exists only after
 * onCreateView. setOnDragListener and setAnimationInAction must therefore be called after the view
 * is created, because mTouchView is null before that.
 */
package com.pelrodor.pelrodor.util;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class MyMap extends SupportMapFragment {

    private static final String TAG = "Studio_MyMap";
    public View mOriginalContentView;
    public TouchableWrapper mTouchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    public void setOnDragListener(TouchableWrapper.OnDragListener onDragListener) {
        Log.d(TAG, "setOnDragListener");
        mTouchView.setOnDragListener(onDragListener);
    }

    public void setAnimationInAction(boolean animationInAction) {
        mTouchView.setAnimationInAction(animationInAction);
    }

    @Override
    public View getView() {
        return mOriginalContentView;
    }

    public static MyMap newInstance() {
        Log.d(TAG, "newInstance");
        MyMap myFragment = new MyMap();
        return myFragment;
    }
}
