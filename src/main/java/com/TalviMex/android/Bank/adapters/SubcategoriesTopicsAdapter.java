/*
 * Lists products as rows with the name, a coloured badge holding its first letter, a test count
 * with the number in bold, and an attempt count beside a checkmark icon. The adapter keeps the
 * caller's list itself, so changes the caller makes show only after the adapter is notified.
 * Tapping a row passes its adapter position to the ClickListener set through SetClickListener.
 */
package com.TalviMex.android.Bank.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.handlers.ProductListHandler;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.util.List;

public class SubcategoriesTopicsAdapter extends RecyclerView.Adapter<SubcategoriesTopicsAdapter.MyViewHolder> {

	Context context;
	ClickListener clickListener;
	List<ProductListHandler> mModels;

	public SubcategoriesTopicsAdapter(Context context, List<ProductListHandler> topicsList) {
		this.context = context;
		// Stores a reference, not a copy; getItemCount and every bind read this same list.
		this.mModels = topicsList;
	}

	@Override
	public SubcategoriesTopicsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.exam_lvl_id_row, null);

		return new SubcategoriesTopicsAdapter.MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {

		holder.topicName.setText(mModels.get(position).getProductName());
		// A null or empty name throws here, and the badge is then left blank.
		try {
			holder.txt_level.setText(mModels.get(position).getProductName().substring(0, 1));
		} catch (Exception ex) {
			holder.txt_level.setText("");
		}
		// Badge colours cycle through six resources by row position, not by product: position 7
		// gives 7 % 6 = 1, so l2.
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


		// The checkmark text is drawn with the ICON_FONT typeface applied at the end of this
		// method.
		holder.attemptIcon.setText(context.getString(R.string.checkmark_icon));
		String testCount = mModels.get(position).getTotalTests() + "";
		String attemptCount = mModels.get(position).getTotalAttempted() + "";
		holder.attemptCount.setText(attemptCount);
		testCount = testCount + " Tests";

		Spannable spanText = new SpannableString(testCount);

		// Bold covers only the digits: with 12 tests the text is "12 Tests" and the span runs from
		// 0 to 2, so " Tests" stays normal.
		spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(mModels.get(position).getTotalTests()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.testCounts.setText(spanText);

		// set the font of txt
		holder.topicName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		holder.attemptCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		holder.testCounts.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		holder.attemptIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

	}

	@Override
	public int getItemCount() {
		return this.mModels.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		CustomTextviews topicName, attemptIcon, testCounts, attemptCount, txt_level;
		RelativeLayout row;

		public MyViewHolder(View itemView) {
			super(itemView);
			topicName = itemView.findViewById(R.id.exam_levels_name);
			testCounts = itemView.findViewById(R.id.test_count);
			attemptCount = itemView.findViewById(R.id.attempt_count);
			attemptIcon = itemView.findViewById(R.id.attempt_icon);
			txt_level = itemView.findViewById(R.id.txt_level);
			row = itemView.findViewById(R.id.mRow);
			// The listener is made once per holder and reads getAdapterPosition at click time, so
			// a recycled view reports its current row; during updates the value can be NO_POSITION
			// (-1).
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (clickListener != null) {
						clickListener.ItemClicked(view, getAdapterPosition());
					}
				}
			});
		}
	}

	public void SetClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface ClickListener {
		void ItemClicked(View view, int pos);
	}
}
