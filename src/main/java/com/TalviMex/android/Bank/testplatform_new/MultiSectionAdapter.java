/*
 * Lists test sections, one row per SectionInfo, with name, question count, marks for correct and
 * incorrect answers, and an optional section time. A row's holder is built when its view is first
 * inflated, and title fonts are set then. Each getView then overwrites the value fonts and texts
 * from the item at that position. With more than one section, tapping a row's brief header expands
 * or collapses its detail area through CommonUtilities. With a single section the header is
 * hidden. allowSection controls whether the time field is shown.
 */
package com.TalviMex.android.Bank.testplatform_new;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.util.ArrayList;

public class MultiSectionAdapter extends BaseAdapter {

    /**
     * The default of 1 hides the section time; the time shows only when this is 0, which only the
     * three-argument constructor can set.
     */
    int allowSection = 1;
    Context mContext;
    /**
     * Holds the item of the latest bind only; each getView call overwrites it.
     */
    SectionInfo secInfo;
    ArrayList<SectionInfo> sInfo;

    LayoutInflater inflater;

    public MultiSectionAdapter(Context context,
                               ArrayList<SectionInfo> sectionsInfo) {

        this.sInfo = sectionsInfo;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Same as the two-argument constructor, but also sets allowSection to decide whether the time
     * field is visible.
     */
    public MultiSectionAdapter(Context context,
                               ArrayList<SectionInfo> sectionsInfo, int allowSection) {

        this.sInfo = sectionsInfo;
        mContext = context;
        inflater = LayoutInflater.from(mContext);


        this.allowSection = allowSection;
    }

    @Override
    public int getCount() {

        return sInfo.size();
    }

    @Override
    public Object getItem(int i) {

        return sInfo.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    class ViewHolder {

        RelativeLayout secBrf, secDet;
        CustomTextviews secName, secQuesTitle, secCorrTitle, secIncorrTitle,
                secQues, secCorr, secIncorr, custTvsectionTime;
        ImageView dropDownIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing parent with attachToRoot false applies the parent's layout params while
            // leaving the list to attach the row itself.
            convertView = inflater.inflate(R.layout.multiple_sections_new,
                    parent, false);
            viewHolder.dropDownIcon = convertView.findViewById(R.id.expand_indicator);
            viewHolder.secBrf = convertView
                    .findViewById(R.id.section_brief);
            viewHolder.secDet = convertView
                    .findViewById(R.id.section_detail);
            viewHolder.secName = convertView
                    .findViewById(R.id.section_name);
            viewHolder.secQuesTitle = convertView
                    .findViewById(R.id.title_col1);
            viewHolder.secCorrTitle = convertView
                    .findViewById(R.id.title_col2);
            viewHolder.secIncorrTitle = convertView
                    .findViewById(R.id.title_col3);
            viewHolder.secQues = convertView
                    .findViewById(R.id.col_val1);
            viewHolder.secCorr = convertView
                    .findViewById(R.id.col_val2);
            viewHolder.secIncorr = convertView
                    .findViewById(R.id.col_val3);

            viewHolder.custTvsectionTime = convertView
                    .findViewById(R.id.custTvsectionTime);


            // Only the title fonts stay as set here; name and value fields are set to CALLIBRI
            // again on every bind below, which replaces the WEBLYSLEEK fonts.
            viewHolder.custTvsectionTime.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);

            viewHolder.secQuesTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            viewHolder.secCorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            viewHolder.secIncorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);

            viewHolder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
            viewHolder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
            viewHolder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
            viewHolder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        secInfo = sInfo.get(position);
        viewHolder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        viewHolder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        viewHolder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        viewHolder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        viewHolder.secName.setText(secInfo.getSectionName());
        // Counts and marks are Strings, so setText shows them as text and does not treat them as
        // resource ids.
        viewHolder.secQues.setText(secInfo.getQuesCount());
        viewHolder.secCorr.setText(secInfo.getCorrectMark());
        viewHolder.secIncorr.setText(secInfo.getNegativeMark());


        viewHolder.custTvsectionTime.setText(secInfo.getSecTime());

        // For example, allowSection 1 gives GONE and 0 gives VISIBLE; any nonzero value hides the
        // time.
        viewHolder.custTvsectionTime.setVisibility(allowSection != 0 ? View.GONE : View.VISIBLE);

        convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.mainBack));

        // A negative mark of "8" is shown as the words "one-fourth" and replaces the text set
        // above; any other value is shown as given.
        if (secInfo.getNegativeMark().equalsIgnoreCase("8"))
            viewHolder.secIncorr.setText("one-fourth");
        else
            viewHolder.secIncorr.setText(secInfo.getNegativeMark());
        if (sInfo.size() > 1) {

            // Every bind starts the details collapsed, with the expand indicator shown, even on a
            // recycled row left expanded.
            viewHolder.secDet.setVisibility(View.GONE);
            viewHolder.dropDownIcon.setVisibility(View.VISIBLE);

            // The final copy lets the anonymous listener capture this row's holder; each bind
            // replaces the listener, so a recycled row never toggles an earlier holder.
            final ViewHolder holder = viewHolder;
            viewHolder.secBrf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isShown is true only if the detail view and all of its ancestors are
                    // visible; the indicator is hidden while the details are open.
                    if (holder.secDet.isShown()) {
                        holder.dropDownIcon.setVisibility(View.VISIBLE);
                        CommonUtilities.collapse(holder.secDet);
                    } else {
                        holder.dropDownIcon.setVisibility(View.GONE);
                        CommonUtilities.expand(holder.secDet);
                    }
                }
            });
        } else {
            // With a single section there is nothing to toggle, so the brief header is hidden.
            viewHolder.secBrf.setVisibility(View.GONE);
        }
        return convertView;
    }

}
