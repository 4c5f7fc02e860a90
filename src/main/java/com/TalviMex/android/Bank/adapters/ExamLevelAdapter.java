/*
 * Lists exam levels in a RecyclerView, one exam_lvl_id_row per ExamLevelHandler. Each row shows
 * the level name, a coloured badge with its first letter, the attempted-test count beside a
 * checkmark icon, and a total-tests label with the number in bold. The list passed to the
 * constructor is used as is, and getItemCount and binding read it directly. A tap on a row changes
 * the row's background. If a ClickListener has been registered through setClickListener, the tap
 * also reports the row view and its adapter position.
 */
package com.TalviMex.android.Bank.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.handlers.ExamLevelHandler;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.util.List;

public class ExamLevelAdapter extends RecyclerView.Adapter<ExamLevelAdapter.ExamViewHolder> {

    List<ExamLevelHandler> mModels;
    Context context;
    /**
     * Stays null until setClickListener is called; until then, clicks only change the row
     * background.
     */
    ClickListener clickListener;

    public ExamLevelAdapter(Context context, List<ExamLevelHandler> mModels) {
        this.context = context;
        this.mModels = mModels;
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the item layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_lvl_id_row, null);
        return new ExamViewHolder(v); // pass the view to View Holder
    }

    @Override
    public void onBindViewHolder(ExamViewHolder holder, int position) {
        holder.examLvlName.setText(mModels.get(position).getExamLvlName());
        holder.examLvlName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        // Concatenating with an empty string turns the numeric count into text for setText.
        holder.attemptCount.setText("" + mModels.get(position).getTotalAttemptedTests());
        holder.attemptCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.attemptIcon.setText(context.getString(R.string.checkmark_icon));
        holder.txt_level.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // An empty or null level name makes this line throw; the exception is swallowed and the
        // badge text is not set during this bind.
        try {
            String initial=mModels.get(position).getExamLvlName().substring(0,1);
            holder.txt_level.setText(initial);
        }catch (Exception e){
        }

        // Badge colours cycle through six resources by position, e.g. position 7 gives 7 % 6 = 1
        // and uses R.color.l2.
        switch (position % 6) {

            case 0:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l1));
                break;
            case 1:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l2));
                break;
            case 2:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l3));
                break;
            case 3:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l4));
                break;
            case 4:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l5));
                break;
            case 5:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l6));
                break;

        }


        // The bold span covers only the digits: for 12 total tests the text is "12 Tests" and
        // characters 0 up to 2 (exclusive) are bold.
        String testCnt = "" + mModels.get(position).getTotalTests();
        String test = testCnt + " Tests";
        Spannable spannable = new SpannableString(test);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0,
                testCnt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.testCounts.setText(spannable);
        holder.examLvlName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.attemptCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.testCounts.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        // The checkmark string set earlier is drawn with the icon font, while the other text views
        // use the CALLIBRI face.
        holder.attemptIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        holder.txt_level.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }


    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Interface for Callbacks
     */
    public interface ClickListener {

        /**
         * Receives the clicked row view and the holder's adapter position, which is
         * RecyclerView.NO_POSITION if the item left the adapter before the click was handled.
         */
        void ItemClicked(View view, int position);

    }

    public class ExamViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews examLvlName, testCounts, attemptCount, attemptIcon,txt_level;
        RelativeLayout row;

        public ExamViewHolder(View v) {
            super(v);
            // get the reference of item view's
            examLvlName = v.findViewById(R.id.exam_levels_name);
            testCounts = v.findViewById(R.id.test_count);
            attemptCount = v.findViewById(R.id.attempt_count);
            attemptIcon = v.findViewById(R.id.attempt_icon);
            txt_level = v.findViewById(R.id.txt_level);

            row = v.findViewById(R.id.mRow);
            // The listener is attached once per holder in the constructor, so it reads the
            // position at click time through getAdapterPosition rather than keeping a position
            // from binding.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The row background is swapped on click: a ripple selector from Lollipop on,
                    // otherwise a state-list drawable, set through setBackgroundDrawable below
                    // Jelly Bean, where setBackground does not exist.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        row.setBackground(ContextCompat.getDrawable(context,R.drawable.dashboard_row_ripple_selector));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        row.setBackground(ContextCompat.getDrawable(context,R.drawable.dashboard_row_states));
                    } else {
                        row.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.dashboard_row_states));
                    }

                    if (clickListener != null) {
                        clickListener.ItemClicked(v, getAdapterPosition());
                    }
                }
            });


        }

    }

}
