/*
 * Fills a list view with one row per saved state entry. Each row shows a section label, an attempt
 * text rendered from HTML, and a marker image. Rows are inflated once and reused through a holder
 * stored in the view tag. Each bind reapplies fonts, texts and the image, so a recycled row keeps
 * nothing from its last item. Images inside the attempt HTML are looked up by name among the app's
 * drawables.
 */
package com.TalviMex.android.Bank.testplatform;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.util.ArrayList;

public class TrackingAdapter extends BaseAdapter {
	private ArrayList<SaveCurrentState> states;
	private LayoutInflater inflater;
	public static final String TAG = "TrackingAdapter";
	Context context;
	public TrackingAdapter(Context context,
			ArrayList<SaveCurrentState> states) {

		this.states = states;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Binds the item at position: it reuses the holder from a recycled row or builds one, then
	 * overwrites every field of that holder.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {

			// Inflating with a null parent means the layout_ attributes on the row layout's root
			// are ignored.
			convertView = inflater.inflate(R.layout.rowdialog, null);
			holder = new ViewHolder();

			holder.section = convertView.findViewById(R.id.diagtext1);
			holder.attempt = convertView.findViewById(R.id.diagtext2);
			holder.image = convertView.findViewById(R.id.markview);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// Fonts are set on every bind, not only at inflation, so reused rows get them as well.
		CommonUtilities.setTypeface(context, holder.section, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		CommonUtilities.setTypeface(context, holder.attempt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

		holder.section.setText(Html.fromHtml(states.get(
				position).getSectionName()));
		holder.attempt.setText(Html.fromHtml(states.get(
				position).getAttempt(), new Html.ImageGetter() {
				
			// Resolves <img src="..."> names to drawables bundled with the app
			@Override
			public Drawable getDrawable(String source) {
				int id;
				 
	               
	                // The img src value is used as a drawable resource name in the app's own
	                // package, so the src text must match that drawable's name exactly.
	                id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
	                

	               
	                Drawable d = context.getResources().getDrawable(id);
	                // Html only draws an image that has bounds, so the drawable is sized to its
	                // intrinsic width and height.
	                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		}, null));
		// A resource id of 0 means no image; the background is then set to white so a recycled row
		// drops its old marker.
		if(states.get(position).getImage()!=0)
			holder.image.setBackgroundResource(states.get(
					position).getImage());
		else
			holder.image.setBackgroundColor(Color.WHITE);
			
		return convertView;
	}

	@Override
	public int getCount() {
		return states.size();
	}

	@Override
	public Object getItem(int i) {
		return states.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return i;
	}

	static class ViewHolder {

		TextView section, attempt;
		ImageView image;
		
	}
}
