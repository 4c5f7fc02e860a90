/*
 * Shows categories in a RecyclerView with a check box per row and a letter header over the first
 * row of each initial, and refuses a new check once two categories have status "Y". mModels is the
 * shown list, which animateTo reshapes through removeItem, addItem and moveItem. presentList keeps
 * the starting entries for the selection count. Row and check-box clicks both toggle the box and
 * report the adapter position to the listener set by setClickListener.
 */
package com.TalviMex.android.Bank.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.handlers.SelectMainCatHandler;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class SelectCatAdapter extends RecyclerView.Adapter<SelectCatAdapter.MyViewHolder> {

	private final LayoutInflater mInflater;
	/**
	 * Rows as now shown, copied so that filtering never changes the caller's list.
	 */
	private List<SelectMainCatHandler> mModels;
	/**
	 * Starting entries, untouched by animateTo, so the selection count still covers rows a filter
	 * has hidden.
	 */
	List<SelectMainCatHandler> presentList ;
	Context context;
	List<Boolean> onList;
	ClickListener clickListener;

	public SelectCatAdapter(Context context, List<SelectMainCatHandler> models) {
		mInflater = LayoutInflater.from(context);
		this.mModels = new ArrayList<>(models);
		this.context = context;
		presentList = new ArrayList<>(mModels);
		String prev = "";
		onList = new ArrayList<>();
		// Mark the first entry of each initial letter so a section header is shown for it
		for (int i = 0; i < presentList.size(); i++) {
			if (!prev.equalsIgnoreCase("" + presentList.get(i).getCat_name().charAt(0))) {
				prev = "" + presentList.get(i).getCat_name().charAt(0);
				onList.add(true);
			}else{
				onList.add(false);
			}
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = mInflater.inflate(R.layout.select_cat_row, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		final SelectMainCatHandler model = mModels.get(position);
		holder.bind(model, holder);
	}

	@Override
	public int getItemCount() {
		return mModels.size();
	}

	public SelectMainCatHandler removeItem(int position) {
		final SelectMainCatHandler model = mModels.remove(position);
		notifyItemRemoved(position);
		return model;
	}

	public void addItem(int position, SelectMainCatHandler model) {
		mModels.add(position, model);
		notifyItemInserted(position);
	}

	public void moveItem(int fromPosition, int toPosition) {
		final SelectMainCatHandler model = mModels.remove(fromPosition);
		mModels.add(toPosition, model);
		notifyItemMoved(fromPosition, toPosition);
	}

	/**
	 * Order matters. Removals first leave only items also in the new list. Additions then bring in
	 * the full set. Moves last put each item at its new index. Every row is then bound again, as its
	 * header depends on the row above it.
	 */
	public void animateTo(List<SelectMainCatHandler> models) {
		applyAndAnimateRemovals(models);
		applyAndAnimateAdditions(models);
		applyAndAnimateMovedItems(models);
		notifyItemRangeChanged(0, mModels.size());
	}

	private void applyAndAnimateRemovals(List<SelectMainCatHandler> newModels) {
		// Walks backwards so that removing index i does not shift indexes still to be visited;
		// membership uses equals of SelectMainCatHandler.
		for (int i = mModels.size() - 1; i >= 0; i--) {
			final SelectMainCatHandler model = mModels.get(i);
			if (!newModels.contains(model)) {
				removeItem(i);
			}
		}
	}

	private void applyAndAnimateAdditions(List<SelectMainCatHandler> newModels) {
		// Each missing item goes in at its index in newModels: with [A, C] shown and [A, B, C]
		// given, B is added at 1.
		for (int i = 0, count = newModels.size(); i < count; i++) {
			final SelectMainCatHandler model = newModels.get(i);
			if (!mModels.contains(model)) {
				addItem(i, model);
			}
		}
	}

	private void applyAndAnimateMovedItems(List<SelectMainCatHandler> newModels) {
		// Goes from the last target index down: with [B, A] shown and [A, B] given, B moves from 0
		// to 1 and A is then already at 0. Items not found (-1) are skipped.
		for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
			final SelectMainCatHandler model = newModels.get(toPosition);
			final int fromPosition = mModels.indexOf(model);
			if (fromPosition >= 0 && fromPosition != toPosition) {
				moveItem(fromPosition, toPosition);
			}
		}
	}

	public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private final TextView titleName;
		private final TextView tvText;
		private final RelativeLayout mRow;
		private final CheckedTextView ctv;

		public MyViewHolder(View view) {
			super(view);
			titleName = view.findViewById(R.id.titleName);
			tvText = view.findViewById(R.id.cat_name);
			mRow = view.findViewById(R.id.Row);
			ctv = view.findViewById(R.id.cat_selected);
			ctv.setOnClickListener(this);
			mRow.setOnClickListener(this);
		}

		public void bind(SelectMainCatHandler model, MyViewHolder holder) {
			// The checked state is set from status on every bind, so a recycled view never keeps
			// the box of its previous row.
			if (model.getStatus().equalsIgnoreCase("Y"))
				holder.ctv.setChecked(true);
			else
				holder.ctv.setChecked(false);

			// The header shows when the row's initial differs from the row above it in the list as
			// now shown, so it follows filtering.
			int at = mModels.indexOf(model);
			// indexOf takes the first equal entry; with [Apple, avocado, Banana], avocado matches
			// the "a" of Apple and hides its header, while Banana shows "B".
			if (at == 0 || !model.getCat_name().substring(0, 1).equalsIgnoreCase(mModels.get(at - 1).getCat_name().substring(0, 1))) {
				holder.titleName.setText(String.valueOf(model.getCat_name().toUpperCase().charAt(0)));
				holder.titleName.setVisibility(View.VISIBLE);
			} else {
				holder.titleName.setVisibility(View.GONE);
			}

			tvText.setText(model.getCat_name());
		}

		@Override
		public void onClick(View view) {
			// This method sets only the box; it does not change the model's status, so the count
			// below sees only status values set elsewhere.
			if (ctv.isChecked()) {
				ctv.setChecked(false);
				if (clickListener != null) {
					// getAdapterPosition is NO_POSITION (-1) while the adapter is updating, and it
					// is passed on as is.
					clickListener.UnSelected(view, getAdapterPosition());
				}

			} else {
				// Counts the models whose status is "Y", shown or filtered out. With two already
				// "Y", a third check is refused with a toast.
				int cnt = 0;
				for (int i = 0; i < presentList.size(); i++) {

					if (presentList.get(i).getStatus().equalsIgnoreCase("Y")) {
						cnt += 1;
					}
				}
				if (cnt < 2) {
					ctv.setChecked(true);
					if (clickListener != null) {
						clickListener.Selected(view, getAdapterPosition());
					}

				} else CommonUtilities.showToast(context, "Select max 2 categories");
			}
		}


	}

	public void setClickListener(ClickListener click_listener) {
		this.clickListener = click_listener;
	}

	public interface ClickListener {
		void Selected(View view, int pos);

		void UnSelected(View view, int pos);
	}
}
