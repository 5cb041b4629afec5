/*
 * Lists the stored certifications, each row showing the course name and a human-readable issue
 * date. The list starts empty and is filled only by refetchItems. Tapping a row asks MainActivity
 * to show that certification, which happens only when the adapter's context is a MainActivity.
 */
package com.pelrodor.pelrodor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.activity.MainActivity;
import com.pelrodor.pelrodor.db.CertificationDataSource;
import com.pelrodor.pelrodor.model.Certification;
import com.pelrodor.pelrodor.util.Util;

import java.util.ArrayList;

public class CertificationAdapter extends BaseAdapter {

    private final String TAG = getClass().getSimpleName();


    /**
     * getItems hands out this same list object.
     */
    ArrayList<Certification> mItems;

    Context mContext;
    LayoutInflater mInflater;

    public CertificationAdapter(Context context) {
        mItems = new ArrayList<Certification>();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Reloads all certifications from the database, opened and closed around the read. The
     * adapter is not notified, so the caller must call notifyDataSetChanged.
     */
    public void refetchItems() {
        // The list is cleared and refilled in place, so a reference obtained from getItems still
        // shows the reloaded items.
        mItems.clear();
        CertificationDataSource cds = new CertificationDataSource(mContext);
        cds.open();
        mItems.addAll(cds.getAllCertifications());
        cds.close();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Certification getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the certification's database id rather than its position.
        return mItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder mViewHolder;

        if (convertView == null) {
            // The parent supplies layout params, but the row is not attached here; the list view
            // adds it itself.
            convertView = mInflater.inflate(R.layout.list_item_detailed_description, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        final Certification currentCertification = getItem(position);
        mViewHolder.tvTitle.setText(currentCertification.getCourseName());
        mViewHolder.tvDesc.setText(Util.getDateForHuman(mContext, currentCertification.getIssuedDate()));

        // Set on every bind so a recycled row opens its current card.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick " + currentCertification.getId());
                // With any other context, the tap is only logged.
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).loadCertShow(currentCertification.getId());
                }
            }
        });

        return convertView;
    }

    /**
     * Returns the live list, so changes made through it show after notifyDataSetChanged.
     */
    public ArrayList<Certification> getItems() {
        return mItems;
    }

    private class MyViewHolder {
        TextView tvTitle, tvDesc;

        public MyViewHolder(View item) {
            tvTitle = (TextView) item.findViewById(R.id.tv_main);
            tvDesc = (TextView) item.findViewById(R.id.tv_sub);
        }
    }

}
