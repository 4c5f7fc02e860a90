/*
 * Feeds a list view with menu rows taken from either a string list or a string array, chosen by
 * the constructor used, with optional left icons and a color strip behind each row. In checkbox
 * mode, each box's changes are mirrored into two parallel lists, the checked text and the row
 * position at the same index, which callers read back through the checked-item getters. getView
 * inflates a row once, stores its views in a Holder tag and rebinds text, icon and color on every
 * call.
 */
package com.TalviMex.android.Bank.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.util.ArrayList;

public class MenuList extends BaseAdapter{

	Context mContext;
	LayoutInflater inflater;
	int drawable=0;
	int[] images;
	String[] menuItems;
	boolean list=false;
	boolean listcat=false;
	ArrayList<String> menuItemsList,menuItemsListFiltered;
	int color;
	ArrayList<String> checkedItems;
	ArrayList<Integer> checkedItemPosition;
	
	int sdk = android.os.Build.VERSION.SDK_INT;
	/**
	 * Row strip colors, picked by position modulo six, so this array must keep exactly six
	 * entries.
	 */
	int[] colors= new int[] {
	        R.color.strip1,R.color.strip2,R.color.strip3,R.color.strip4,R.color.strip5,R.color.strip6
	};
	
	public MenuList(Context context, int[] images, ArrayList<String> menuItemsList, int drawable, int color) {
		list=true;
		this.menuItemsList = menuItemsList;
		// Both fields point at the same list object, not a copy.
		this.menuItemsListFiltered = menuItemsList;
		inflater=LayoutInflater.from(context);
		this.mContext=context;
		this.images=images;
		this.drawable=drawable;
		this.color =color;
	}
	
	public MenuList(Context context, int[] images, String[] menuItems, int drawable, int color, boolean listcat) {
		list=false;
		inflater=LayoutInflater.from(context);
		this.mContext=context;
		this.images=images;
		this.menuItems = menuItems;
		this.drawable=drawable;
		this.color =color;
		this.listcat = listcat;
		// The checked lists are created only in this constructor, so the checked-item getters work
		// only on adapters built this way.
		checkedItems = new ArrayList<String>(); 
		checkedItemPosition = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return list ? menuItemsList.size() : menuItems.length;
	}

	/**
	 * The argument is an index into the checked lists, not a row position. It returns the row
	 * position stored at that index, which pairs with getCheckedValue at the same index.
	 */
	public int getCheckedItemPosition(int position) {
		return checkedItemPosition.get(position);
	}
	
	public int totalCheckedItems() {
		return checkedItems.size();
	}
	
	public String getCheckedValue(int position) {
		return checkedItems.get(position);
	}
	
	/**
	 * Reads the array only, so it needs the array constructor.
	 */
	public String getItemText(int position) {
		return menuItems[position];
	}
	
	@Override
	public Object getItem(int position) {
		return list ?  menuItemsList.get(position): menuItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		Typeface.createFromAsset(mContext.getAssets(),"fonts/webly.ttf");
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.menurow, null);
			holder=new Holder();
			holder.relParent = convertView.findViewById(R.id.relRowParent);
			holder.item=convertView.findViewById(R.id.menuite);
			holder.cBox=convertView.findViewById(R.id.itemCheck);
			holder.navy_arrow = convertView.findViewById(R.id.navy_arrow);
			
			// Checkbox or arrow is decided only when a row is inflated, and the listener is
			// attached once per row view.
			if(listcat) {
				holder.cBox.setVisibility(View.VISIBLE);
				holder.navy_arrow.setVisibility(View.INVISIBLE);
				holder.cBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The row this box shows now: a recycled row moves to another position.
						int position = (Integer) buttonView.getTag();
						if(isChecked){
							checkedItemPosition.add(position);
							checkedItems.add(menuItems[position]);
						} else {
							// Walks backwards so removing an entry does not shift the ones still
							// to visit. It drops every checked entry whose text matches, ignoring
							// case, from both lists at the same index to keep them aligned. For
							// example, with ["A","B","a"], unchecking "A" removes index 2 then
							// index 0, leaving ["B"].
							for(int i = checkedItems.size()-1 ; i>=0; --i){
								if(menuItems[position].equalsIgnoreCase(checkedItems.get(i))){
									checkedItems.remove(i);
									checkedItemPosition.remove(i);
								}
							}
							checkedItems.trimToSize();
							checkedItemPosition.trimToSize();
						}
					}
				});
			} else {	
				holder.cBox.setVisibility(View.INVISIBLE);
				holder.navy_arrow.setVisibility(View.VISIBLE);
				holder.navy_arrow.setText(mContext.getString(R.string.navigation_icon));
				holder.navy_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
		
			}
			// Zero keeps the layout's own text color.
			if (color!=0) {
				holder.item.setTextColor(color);
			}
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		// Set on every bind, including recycled rows, so the check listener reads the row's
		// current position.
		holder.cBox.setTag(position);
		if (images!=null) {
			// images needs an entry for every position shown.
			holder.item.setCompoundDrawablesWithIntrinsicBounds(images[position], 0, 0,
						0);
			holder.item.setCompoundDrawablePadding(5);
		}
		holder.item.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		// A null list means the adapter was built from the array.
		if (menuItemsList!=null) {
			holder.item.setText(menuItemsList.get(position));
		}else{
			holder.item.setText(menuItems[position]);
		}
		
		holder.item.setGravity(Gravity.CENTER_VERTICAL);
		
		if (drawable>0) {
			holder.relParent.setBackgroundResource(drawable);
		}
		convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		//Adding different color code entities
		holder.relParent.setBackgroundColor(ContextCompat.getColor(mContext, colors[position%6]));
		return convertView;
	}

	static class Holder{
		CustomTextviews navy_arrow;
		CustomTextviews item;
		RelativeLayout relParent;
		CheckBox cBox;
	}
	
}
