/*
 * Lists every Table record from the local database, each as a row with its name and description.
 * refetchItems reloads the items from TableDataSource; getView and the item methods read the same
 * list, which is filled only when refetchItems is called.
 */
package com.pelrodor.pelrodor.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.db.TableDataSource;
import com.pelrodor.pelrodor.model.Table;

import java.util.ArrayList;

public class TableAdapter extends BaseAdapter {

    private final String TAG = getClass().getSimpleName();


    ArrayList<Table> mItems;

    Context mContext;
    LayoutInflater mInflater;

    public TableAdapter(Context context) {
        mItems = new ArrayList<Table>();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Clears first, then opens the data source, reads all tables and closes it; the adapter is not
     * notified, so the list only redraws once something else notifies it.
     */
    public void refetchItems() {
        mItems.clear();
        TableDataSource tds = new TableDataSource(mContext);
        tds.open();
        mItems.addAll(tds.getAllTables());
        tds.close();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Table getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the table's own id, so row ids stay stable across reloads.
        return mItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder mViewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_detailed_description, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        Table currentTable = getItem(position);
        // The name is rendered as HTML, while the description is shown as plain text.
        mViewHolder.tvTitle.setText(Html.fromHtml(currentTable.getName()));
        mViewHolder.tvDesc.setText(currentTable.getDescription());

        return convertView;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Table> getItems() {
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
