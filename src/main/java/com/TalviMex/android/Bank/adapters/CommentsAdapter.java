/*
 * Shows a growing list of comments in an AdapterView. Callers append CommentDataSet entries
 * through addItem, which refreshes the list. getView then fills a recycled comment_list row with
 * each entry's author name, formatted date and time, trimmed text and picture. Row views are
 * cached in a Holder stored as the row's tag, and pictures go through one Loader created per
 * adapter.
 */
package com.TalviMex.android.Bank.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.customviews.RoundedImageView;
import com.TalviMex.android.Bank.handlers.CommentDataSet;
import com.TalviMex.android.Bank.loadImages.Loader;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter {
Context mContext;

ArrayList<CommentDataSet> dataSet;
/**
 * Holds whichever row's views getView last bound; it is reassigned on every call, so it only means
 * something inside getView.
 */
Holder holder;
Loader loader;
    public CommentsAdapter(Context context) {
	this.mContext=context;
	dataSet=new ArrayList<CommentDataSet>();
	loader=new Loader(context);
    }

    /**
     * Notifying right after the add makes the attached list re-read getCount and redraw, so
     * entries appear in the order they were added.
     */
    public void addItem(CommentDataSet comment) {
	dataSet.add(comment);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {

        return dataSet.size();
    }

    @Override
    public Object getItem(int position) {

        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	LayoutInflater inflater=LayoutInflater.from(mContext);
	if (convertView==null){
	    holder=new Holder();
	    convertView=inflater.inflate(R.layout.comment_list, parent, false);
	    holder.comment=convertView.findViewById(R.id.cmntr_comment);
	    holder.datePosted=convertView.findViewById(R.id.cmntr_date);
	    holder.uImage=convertView.findViewById(R.id.cmntr_image);
	    holder.uname=convertView.findViewById(R.id.cmntr_name);
	    convertView.setTag(holder);
	}else{
	    holder=(Holder) convertView.getTag();
	    
	}
	
	CommentDataSet comment=dataSet.get(position);
	holder.uname.setText(comment.getUname());
	CommonUtilities.setTypeface(mContext, holder.comment,CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
	CommonUtilities.setTypeface(mContext, holder.uname,CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
	CommonUtilities.setTypeface(mContext, holder.datePosted,CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
	// The raw date is split on spaces and the second token is taken as the time, so a value shaped
	// "<date> <time>" shows the formatted date followed by the unchanged time; a value with no
	// space throws at the index below.
	String[] datesplit=comment.getDate().split(" ");
	String strdate=CommonUtilities.dateFormatter(comment.getDate());
	String strtime=datesplit[1];
	
	String totalDate=strdate+" "+strtime;
	holder.datePosted.setText(totalDate);
	holder.comment.setText(comment.getCommentText().trim());
	loader.DisplayImage(comment.getImage(), holder.uImage);
	return convertView;
    }
        
    
    class Holder{
	RoundedImageView uImage;
	TextView uname, datePosted, comment;
    }
}
