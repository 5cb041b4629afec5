package com.pelrodor.pelrodor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.model.Signal;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;

/**
 * Adapter responsible for retrieving Views capable of displaying Hand Signals.
 *
 */
public class SignalsAdapter extends BaseAdapter{
    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    private ArrayList<Signal> mSignals;

    /**
     * Creates a new instance of SignalsAdapter for the given list of
     * Signal objects
     *
     * @param _context Context of the running Activity
     * @param _signals Signal array
     */
    public SignalsAdapter(Context _context, ArrayList<Signal> _signals) {
        mContext = _context;
        mSignals = _signals;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView==null) {
            // The row is inflated without a parent.
            grid = inflater.inflate(R.layout.grid_item_hand_signals, null);
        } else {
            grid = convertView;
        }

        TextView title	= (TextView)(grid.findViewById(R.id.title));
        // getSignals never returns null, and this position is always below its size.
        Signal currentSignal = getSignals().get(position);
        // A null entry leaves the row's image and title as they were.
        if (currentSignal != null) {
            ImageView signalThumbnail = (ImageView)(grid.findViewById(R.id.image));
            // Without thumbnail bytes the ImageView is cleared, so a recycled row
            // does not keep the image from the earlier row.
            if ((currentSignal.getThumb() != null) && (currentSignal.getThumb().length > 0)) {
                Bitmap backgroundBitmap = Util.getBitmap(currentSignal.getThumb());
                signalThumbnail.setImageBitmap(backgroundBitmap);
            } else {
                signalThumbnail.setImageDrawable(null);
            }

            LanguageHandler langHandler = LanguageHandler.getInstance(mContext);
            // The signal's title is a key for LanguageHandler, not display text.
            title.setText(langHandler.getStringForKey(currentSignal.getTitle()));

        }

        return grid;
    }

    @Override
    public int getCount() {
        return getSignals().size();
    }

    @Override
    public Object getItem(int position) {
        return getSignals().get(position) != null ? getSignals().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the array of Signal objects for this adapter
     * @return Signal array
     */
    public final ArrayList<Signal> getSignals() {
        // Lazily replaces a null list, so the adapter works even when constructed with null.
        if (mSignals == null) {
            mSignals = new ArrayList<>();
        }

        return mSignals;
    }

    /**
     * Interface to be implemented so that this Adapter can perform callbacks when clicked
     */
    public interface SignalClickHandler {

        /**
         * Conveys that a click has happened
         *
         * @param position Which item was clicked
         */
        void signalClicked(int position);
    }
}
