package com.TalviMex.android.Bank.adapters;

import android.content.Context;
import android.graphics.Color;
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

/**
 * Adapter for an expandable list. Groups are plain strings, and each child is a list of strings
 * whose element 0 is its name.
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {
	private Context mContext;

	private ArrayList<String> groups;

	/**
	 * Indexed as children[group][child][0] for the name. childids has the same shape, with the id
	 * at element 0.
	 */
	private ArrayList<ArrayList<ArrayList<String>>> children;
	private ArrayList<ArrayList<ArrayList<String>>> childids;
	LayoutInflater infalInflater;
	private boolean hideResumeButton=false;

    boolean sec_const = false;
    /**
     * This form leaves childids unset, so getChildAlertId is usable only with the other
     * constructors.
     */
    public ExpandableAdapter(Context mContext,
                             ArrayList<String> grpCode, List<ArrayList<ArrayList<String>>> catCode) {
        sec_const = false;
        this.mContext = mContext;
        this.groups = grpCode;
        // The cast requires an ArrayList. Any other List implementation throws ClassCastException
        // here.
        this.children = (ArrayList<ArrayList<ArrayList<String>>>) catCode;
        infalInflater = LayoutInflater.from(mContext);
    }

    public ExpandableAdapter(Context mContext,
                             ArrayList<String> grpCode, List<ArrayList<ArrayList<String>>> catCode,
                             List<ArrayList<ArrayList<String>>> Childids) {
        sec_const = true;
        this.mContext = mContext;
        this.groups = grpCode;
        this.children = (ArrayList<ArrayList<ArrayList<String>>>) catCode;
        this.childids = (ArrayList<ArrayList<ArrayList<String>>>) Childids;
        infalInflater = LayoutInflater.from(mContext);
    }
	/**
	 * Same as the three-argument form, and also records hideResume.
	 */
	public ExpandableAdapter(Context mContext,
                             ArrayList<String> grpCode, List<ArrayList<ArrayList<String>>> catCode,
                             List<ArrayList<ArrayList<String>>> Childids, boolean hideResume) {
		sec_const = true;
		this.mContext = mContext;
		this.groups = grpCode;
		this.children = (ArrayList<ArrayList<ArrayList<String>>>) catCode;
		this.childids = (ArrayList<ArrayList<ArrayList<String>>>) Childids;
		infalInflater = LayoutInflater.from(mContext);
		this.hideResumeButton=hideResume;
	}

    @Override
    public boolean areAllItemsEnabled() {

        return true;
    }

    public ArrayList<String> getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    /**
     * The child id is the child index, so it is unique only within its group. Group ids are
     * likewise the group index.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * getChildAlertId and getChildAlertName both read element 0 of the child's list.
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

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        HoldViews HV;
        final String text = getGroup(groupPosition);
        View row;
        // Group rows are recycled, and their views are cached in a HoldViews tag.
        if (convertView == null) {
            HV = new HoldViews();
            row = infalInflater.inflate(R.layout.group_parent, null);

            HV.catGroup = (LinearLayout) row.findViewById(R.id.catgroup);
            HV.groupText = (CustomTextviews) row.findViewById(R.id.TextViewGroup);
            row.setTag(HV);
        }else{
            HV=(HoldViews) convertView.getTag();
            row=convertView;
        }
	
        // Background, text colour and arrow are set on every bind, because a recycled row may last
        // have shown a group in the other expanded state.
        CommonUtilities.setTypeface(mContext, HV.groupText,CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        HV.groupText.setText(text);
        if (isExpanded) {
        	HV.catGroup.setBackgroundColor(Color.parseColor("#039bd6"));
        	HV.groupText.setTextColor(Color.WHITE);
        	HV.groupText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expand_arrow, 0);
        } else {
        	HV.catGroup.setBackgroundColor(00000000);
            if (sec_const) {
            	HV.groupText
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cate_arrow, 0);
            } else {
            	HV.groupText
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cate_arrow, 0);
            }
            HV.groupText.setTextColor(Color.BLACK);
            HV.groupText.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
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
            // An out-of-range position makes getChild throw. The catch returns null for any
            // exception in this method.
            final String childText = getChild(groupPosition, childPosition).get(0);
            ChildViewHolder holder;
            if(convertView == null) {
            holder = new ChildViewHolder();
			convertView = infalInflater.inflate(R.layout.child, null);

		    holder.childText = (TextView) convertView.findViewById(R.id.textViewChild);
			holder.resumeButton=(Button) convertView.findViewById(R.id.resume_test_tp);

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
