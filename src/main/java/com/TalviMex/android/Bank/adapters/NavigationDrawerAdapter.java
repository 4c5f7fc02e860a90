/*
 * Builds the drawer's fixed four-entry menu: the constructor fills the labels and a parallel icon
 * array in the same order. getView inflates a row only when no recycled view is given, caches its
 * two views in a ViewHolder tag, and binds the label and icon found at the same position.
 */
package com.TalviMex.android.Bank.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.customviews.CustomTextviews;

import java.util.ArrayList;

public class NavigationDrawerAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<String> nav_items;
	int item_icons[];

	public NavigationDrawerAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		nav_items = new ArrayList<String>();
		nav_items.add("Feedback");
		nav_items.add("Contact Us");
		nav_items.add("Settings");
		nav_items.add("Logout");
		
		// Icons line up with nav_items by index, so a new label needs an icon at the same index or
		// getView fails with an index error.
		item_icons = new int[]{R.drawable.feedback_icon,R.drawable.contact_us,R.drawable.settings_icon,R.drawable.logout_icon};
	}

	@Override
	public int getCount() {
		return nav_items.size();
	}

	@Override
	public Object getItem(int position) {
		return nav_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Kept as the row view's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		CustomTextviews nav_item_name;
		ImageView nav_item_icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.navigation_drawer_row,
					null);
			holder = new ViewHolder();
			holder.nav_item_name = convertView.findViewById(R.id.item_name);
			holder.nav_item_icon = convertView.findViewById(R.id.item_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Forces every row, recycled or new, to be visible before binding.
		convertView.setVisibility(View.VISIBLE);
		holder.nav_item_name.setText(nav_items.get(position));
		holder.nav_item_icon.setImageResource(item_icons[position]);
		return convertView;
	}
}
