/*
 * Turns a mixed list of ListItem into rows and picks a layout for each item. Section headers show
 * their title and are disabled for clicks. Menu entries use their own colour and are bold for
 * nodes, and bookmarks take their title from the optional course tree. Every bind inflates a new
 * view, so convertView is never reused for a non-null item.
 */
package com.pelrodor.pelrodor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.model.Bookmark;
import com.pelrodor.pelrodor.model.ListItem;
import com.pelrodor.pelrodor.model.ListSectionItem;
import com.pelrodor.pelrodor.model.MenuEntry;
import com.pelrodor.pelrodor.model.SSILeaf;
import com.pelrodor.pelrodor.model.SSITree;

import java.util.ArrayList;

/**
 * Rows of the course viewer's menu and bookmark lists: section headers, menu entries (nodes and
 * leaves in their colour) and bookmarks, titled by the page they point to.
 */
public class CourseMenuAdapter extends ArrayAdapter<ListItem> {

	private ArrayList<ListItem> items;
	private SSITree tree;
	private LayoutInflater vi;

	public CourseMenuAdapter(Context context, ArrayList<ListItem> items) {
		// Without a tree, bookmark rows show an empty title.
		this(context, items, null);
	}

	public CourseMenuAdapter(Context context, ArrayList<ListItem> items, SSITree tree) {
		// Resource 0 is passed because getView inflates its own layouts instead of relying on
		// ArrayAdapter's.
		super(context, 0, items);
		// This is the same list object the ArrayAdapter holds, so getCount and getView see changes
		// made to it.
		this.items = items;
		this.tree = tree;

		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows take no clicks.
		return !items.get(position).isSection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ListItem i = items.get(position);

		if (i != null) {
			if (i.isSection()) {
				ListSectionItem si = (ListSectionItem) i;
				// Sections and entries use different layouts, so a new view is inflated each time
				// rather than reusing one that might be of the other kind.
				v = vi.inflate(R.layout.list_item_section, null);

				final TextView listSectionTitle = (TextView) v.findViewById(R.id.list_item_section_text);

				if (listSectionTitle != null) {
					listSectionTitle.setText(si.getTitle());
				}

			} else {
				v = vi.inflate(R.layout.list_row_course_menu, null);
				final TextView listItemTitle = (TextView) v.findViewById(R.id.course_menu_row_text);

				if (i instanceof MenuEntry) {
					MenuEntry entry = (MenuEntry) i;
					listItemTitle.setText(entry.getTitle());
					listItemTitle.setTextColor(entry.getColor());
					// Only NODE entries are bold; every other entry type is drawn in normal
					// weight.
					listItemTitle.setTypeface(null, entry.getEntryType() == MenuEntry.MenuEntryType.NODE ? Typeface.BOLD : Typeface.NORMAL);
				} else if (i instanceof Bookmark) {
					Bookmark bookmark = (Bookmark) i;
					// The bookmark holds only the page id; the title comes from the course tree.
					SSILeaf leaf = null;
					if (tree != null) {
						leaf = tree.getLeaf(bookmark.getPageId());
					}
					listItemTitle.setText(leaf != null ? leaf.getTitle() : "");
					listItemTitle.setTextColor(Color.BLACK);
				}
			}
		}
		return v;
	}
}
