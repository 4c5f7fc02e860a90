/*
 * Adapts a list of SectionInfo objects into list rows, one per section, each showing the section
 * name plus question count, correct mark and negative mark under bold column titles. getView
 * inflates a row layout once, caches its child views in a ViewHolder stored as the view's tag, and
 * reuses that holder when the list hands back a recycled row. With more than one section, every
 * row's detail area starts collapsed and its brief header toggles it through
 * CommonUtilities.expand and collapse.
 */
package com.TalviMex.android.Bank.testplatform;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.util.ArrayList;

public class MultiSectionAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater;
	/**
	 * Held by reference, so getCount and getItem always read the caller's current list.
	 */
	ArrayList<SectionInfo> sInfo;
	/**
	 * Overwritten on every getView call with the section for the row being bound, so it only ever
	 * holds the most recently bound section.
	 */
	SectionInfo secInfo;

	public MultiSectionAdapter(Context context, ArrayList<SectionInfo> sInfo) {
		this.sInfo = sInfo;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return sInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return sInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so the same id refers to whatever section currently sits at that
		// index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.multiple_sections, null);
			holder.dropDownIcon = convertView
					.findViewById(R.id.expand_indicator);
			holder.secBrf = convertView
					.findViewById(R.id.section_brief);
			holder.secDet = convertView
					.findViewById(R.id.section_detail);
			holder.secName = convertView
					.findViewById(R.id.section_name);

			holder.secQuesTitle = convertView
					.findViewById(R.id.title_col1);
			holder.secCorrTitle = convertView
					.findViewById(R.id.title_col2);
			holder.secIncorrTitle = convertView
					.findViewById(R.id.title_col3);

			holder.secQues = convertView
					.findViewById(R.id.col_val1);
			holder.secCorr = convertView
					.findViewById(R.id.col_val2);
			holder.secIncorr = convertView
					.findViewById(R.id.col_val3);

			holder.secQuesTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
			holder.secCorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
			holder.secIncorrTitle
					.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);

			holder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
			holder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
			holder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
			holder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);

			// The holder rides on the view's tag so a recycled row can skip the findViewById
			// lookups below.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		secInfo = sInfo.get(position);
		// The four value views get CALLIBRI on every bind, after the face applied at inflation;
		// the three column titles keep the bold face.
		holder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		holder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		holder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		holder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		holder.secName.setText(secInfo.getSectionName());

		// The counts are Strings, so setText shows them as text rather than treating them as
		// resource ids.
		holder.secQues.setText(secInfo.getQuesCount());
		holder.secCorr.setText(secInfo.getCorrectMark());
		holder.secIncorr.setText(secInfo.getNegativeMark());

		convertView.setBackgroundColor(mContext.getResources().getColor(
				R.color.white));

		// With several sections the details are collapsible; a single section shows them directly
		if (sInfo.size() > 1) {
			// Reset on every bind so a recycled row that was expanded for another position starts
			// collapsed again.
			holder.secDet.setVisibility(View.GONE);
			// The anonymous listener needs a final reference, and it captures this row's holder so
			// the toggle acts on the right row.
			final ViewHolder viewHolder = holder;
			holder.secBrf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Visible details collapse and the drop-down icon reappears; hidden details
					// expand and the icon hides.
					if (viewHolder.secDet.isShown()) {
						viewHolder.dropDownIcon.setVisibility(View.VISIBLE);
						CommonUtilities.collapse(viewHolder.secDet);
					} else {
						viewHolder.dropDownIcon.setVisibility(View.GONE);
						CommonUtilities.expand(viewHolder.secDet);
					}
				}
			});
		} else {
			// Hiding the header removes the only toggle, so a single section always keeps its
			// details open.
			holder.secBrf.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		RelativeLayout secBrf;
		RelativeLayout secDet;
		CustomTextviews secName;
		CustomTextviews secQuesTitle;
		CustomTextviews secCorrTitle;
		CustomTextviews secIncorrTitle;
		CustomTextviews secQues;
		CustomTextviews secCorr;
		CustomTextviews secIncorr;
		ImageView dropDownIcon;
	}
}
