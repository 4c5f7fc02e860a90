/*
 * Backs an expandable list of named groups, each with child rows whose first string is shown as
 * the row label. The caller supplies the group names and a parallel nested list of children,
 * indexed as children[group][child][field]. It can also supply a matching nested list of child
 * ids, which getChildAlertId reads. getGroupView and getChildView reuse inflated rows through
 * holders stored as tags, and group headers are restyled on every bind to show whether the group
 * is expanded.
 */
package com.TalviMex.android.Bank.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	private Context mContext;

	private ArrayList<String> groups;

	/**
	 * One entry per group, each a list of children, each child a list of strings whose element 0
	 * is its display name. Its outer size must be at least groups.size(), because getChildrenCount
	 * indexes it by group position.
	 */
	private ArrayList<ArrayList<ArrayList<String>>> children;
	/**
	 * Same shape as children, with the child's id at element 0. Only the constructors that take
	 * child ids assign it, so it is null after the three-argument constructor.
	 */
	private ArrayList<ArrayList<ArrayList<String>>> childids;
	LayoutInflater inflater;
	private boolean hideResumeButton=false;

    boolean hasChildIds = false;
    public ExpandableAdapter(Context mContext,
                             ArrayList<String> groupNames, List<ArrayList<ArrayList<String>>> childNames) {
        hasChildIds = false;
        this.mContext = mContext;
        this.groups = groupNames;
        // The casts require the caller to pass ArrayList instances; any other List implementation
        // fails here with a ClassCastException.
        this.children = (ArrayList<ArrayList<ArrayList<String>>>) childNames;
        inflater = LayoutInflater.from(mContext);
    }

    public ExpandableAdapter(Context mContext,
                             ArrayList<String> groupNames, List<ArrayList<ArrayList<String>>> childNames,
                             List<ArrayList<ArrayList<String>>> childIds) {
        hasChildIds = true;
        this.mContext = mContext;
        this.groups = groupNames;
        this.children = (ArrayList<ArrayList<ArrayList<String>>>) childNames;
        this.childids = (ArrayList<ArrayList<ArrayList<String>>>) childIds;
        inflater = LayoutInflater.from(mContext);
    }
	public ExpandableAdapter(Context mContext,
                             ArrayList<String> groupNames, List<ArrayList<ArrayList<String>>> childNames,
                             List<ArrayList<ArrayList<String>>> childIds, boolean hideResume) {
		hasChildIds = true;
		this.mContext = mContext;
		this.groups = groupNames;
		this.children = (ArrayList<ArrayList<ArrayList<String>>>) childNames;
		this.childids = (ArrayList<ArrayList<ArrayList<String>>>) childIds;
		inflater = LayoutInflater.from(mContext);
		this.hideResumeButton=hideResume;
	}

    @Override
    public boolean areAllItemsEnabled() {

        return true;
    }

    public ArrayList<String> getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Only usable when child ids were supplied, since childids is otherwise null; returns element
     * 0 of the child's id list.
     */
    public String getChildAlertId(int groupPosition, int childPosition) {
        return childids.get(groupPosition).get(childPosition).get(0);
    }

    public String getChildAlertName(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition).get(0);
    }

    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Group and child ids are their positions, which hasStableIds declares stable; this holds only
     * while the lists are not reordered.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        HoldViews groupHolder;
        final String text = getGroup(groupPosition);
        View row;
        if (convertView == null) {
            groupHolder = new HoldViews();
            row = inflater.inflate(R.layout.group_parent, null);

            groupHolder.catGroup = row.findViewById(R.id.catgroup);
            groupHolder.groupText = row.findViewById(R.id.TextViewGroup);
            row.setTag(groupHolder);
        }else{
            groupHolder=(HoldViews) convertView.getTag();
            row=convertView;
        }
	
        // Colours and the arrow drawable are set in both branches below, because a recycled header
        // may last have been drawn in the other state.
        CommonUtilities.setTypeface(mContext, groupHolder.groupText,CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        groupHolder.groupText.setText(text);
        // Expanded headers get a blue background, white text and expand_arrow; collapsed ones
        // return to a transparent background with black text and cate_arrow.
        if (isExpanded) {
        	groupHolder.catGroup.setBackgroundColor(Color.parseColor("#039bd6"));
        	groupHolder.groupText.setTextColor(Color.WHITE);
        	groupHolder.groupText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expand_arrow, 0);
        } else {
        	groupHolder.catGroup.setBackgroundColor(Color.TRANSPARENT);
            if (hasChildIds) {
            	groupHolder.groupText
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cate_arrow, 0);
            } else {
            	groupHolder.groupText
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cate_arrow, 0);
            }
            groupHolder.groupText.setTextColor(Color.BLACK);
            groupHolder.groupText.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.NORMAL);
        }
        return(row);
    }

    public boolean hasStableIds() {
        return true;
    }
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             final boolean isLastChild, View convertView, ViewGroup parent) {

        try{
            // Element 0 of the child's string list is the label. Any failure in this block, such
            // as an out-of-range index, is caught, and null is returned instead of a row.
            final String childText = getChild(groupPosition, childPosition).get(0);
            ChildViewHolder holder;
            if(convertView == null) {
            holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.child, null);

		    holder.childText = convertView.findViewById(R.id.textViewChild);
			holder.resumeButton=convertView.findViewById(R.id.resume_test_tp);

			// Storing the holder as the tag lets a recycled convertView skip the findViewById
			// lookups.
			convertView.setTag(holder);} else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            holder.childText.setText(childText);

            return (convertView);
        }catch(Exception e){
            return null;
        }


    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    class HoldViews {
        public CustomTextviews groupText;
        public LinearLayout catGroup;
    }
    
    class ChildViewHolder{
    	public TextView childText;
    	public Button resumeButton;
    }
}
