/*
 * Inflates the given layout for each side-menu entry and reuses recycled rows. Each row gets the
 * icon from the entry's drawable id and the text from LanguageHandler, using the entry's text as
 * the key.
 */
package com.pelrodor.pelrodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.model.SideMenuEntry;
import com.pelrodor.pelrodor.util.LanguageHandler;

import java.util.List;

/**
 * Rows of the side menu: the entry's icon and its translated label. The label is looked up on
 * every bind, so notifyDataSetChanged after a language update shows the new texts.
 */
public class SideMenuAdapter extends ArrayAdapter<SideMenuEntry> {
    private final String TAG = getClass().getSimpleName();

    private int mLayoutResource;
    private LanguageHandler mLanguageHandler;

    public SideMenuAdapter(Context context, int layoutResource, List<SideMenuEntry> entries) {
        super(context, layoutResource, entries);
        mLayoutResource = layoutResource;
        // One LanguageHandler instance is kept for the adapter's lifetime.
        mLanguageHandler = LanguageHandler.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; the icon and text are both overwritten below, so
        // no old entry's content remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutResource, parent, false);
        }
        // The layout resource passed in must contain both of these ids.
        ImageView icon = (ImageView) convertView.findViewById(R.id.side_menu_row_icon);
        TextView text = (TextView) convertView.findViewById(R.id.side_menu_row_text);

        SideMenuEntry entry = getItem(position);
        icon.setImageResource(entry.icon);
        text.setText(mLanguageHandler.getStringForKey(entry.text));

        return convertView;
    }

}
