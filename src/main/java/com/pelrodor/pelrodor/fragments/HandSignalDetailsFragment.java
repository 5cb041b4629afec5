package com.pelrodor.pelrodor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.db.SignalDataSource;
import com.pelrodor.pelrodor.model.Signal;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;

/**
 * One page of the hand signal details: the signal's image, title and description. It gets only
 * its position and reads the signal at that position, in the order of the signals grid.
 */
public class HandSignalDetailsFragment extends Fragment {

    public static final String TAG = "HandSignalDetailsFragment";

    private static final String POSITION = "position";

    public HandSignalDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Kept in the arguments, so a page the system recreates shows the same signal.
     */
    public void setPosition(int position) {
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hand_signal_details, container, false);
        ImageView image = (ImageView) rootView.findViewById(R.id.hand_signal_details_image);
        TextView title = (TextView) rootView.findViewById(R.id.hand_signal_details_title);
        TextView description = (TextView) rootView.findViewById(R.id.hand_signal_details_description);

        int position = getArguments().getInt(POSITION);

        SignalDataSource sds = new SignalDataSource(getActivity());
        sds.open();
        ArrayList<Signal> signals = sds.getAll();
        sds.close();

        Signal signal = signals.get(position);
        Log.d(TAG, "onCreateView position " + position + " " + signal);
        // The list may hold null entries for rows without a key; such a page stays empty.
        if (signal != null) {
            byte[] bytes = signal.getImage() != null ? signal.getImage() : signal.getThumb();
            image.setImageBitmap(Util.getBitmap(bytes));

            LanguageHandler languageHandler = LanguageHandler.getInstance(getActivity());
            // Title and description are keys for LanguageHandler, like the grid's titles.
            title.setText(languageHandler.getStringForKey(signal.getTitle()));
            description.setText(languageHandler.getStringForKey(signal.getDescription()));
        }

        return rootView;
    }

}
