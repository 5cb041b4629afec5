/*
 * Shows the available localizations as rows with a name and a checkmark. It marks the one whose
 * ISO3 code matches the LanguageHandler's current localization and prefixes languages whose app
 * status is beta.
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
import com.pelrodor.pelrodor.model.Localization;
import com.pelrodor.pelrodor.util.LanguageHandler;

import java.util.ArrayList;

public class LanguagesAdapter extends ArrayAdapter<Localization> {
    private Context mContext;
    private LanguageHandler mLanguageHandler;

    public LanguagesAdapter(Context context, ArrayList<Localization> users) {
        super(context, 0, users);

        mContext = context;

        // Read on every bind to find the active localization.
        mLanguageHandler = LanguageHandler.getInstance(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_checkmark, parent, false);
        }
        // Lookup view for data population
        TextView langName = (TextView) convertView.findViewById(R.id.tv_checkmark_text);
        ImageView checkmarkImage = (ImageView) convertView.findViewById(R.id.iv_checkmark_checkmark);
        // Cleared on every bind because rows are recycled; otherwise a reused row could keep the
        // checkmark of the language it showed before.
        checkmarkImage.setImageResource(0);

        // Populate the data into the template view using the data object
        Localization localization = getItem(position);

        if (mLanguageHandler != null && mLanguageHandler.getLocalization() != null) {
            // The match ignores case, so "eng" and "ENG" count as the same language.
            if (localization.getIso3().equalsIgnoreCase(mLanguageHandler.getLocalization().getIso3())) {
                checkmarkImage.setImageResource(R.drawable.checkmark_red);
            }
        }

        String langNameString = "";
        // App status "beta" in any case adds the prefix. Example: status "BETA" and name X show
        // "Beta: X".
        if (localization != null && localization.getAppStatus() != null && localization.getAppStatus().equalsIgnoreCase("beta")) {
            langNameString = "Beta: ";
        }
        langNameString += localization.getName();

        langName.setText(langNameString);
        // Return the completed view to render on screen
        return convertView;
    }

}
