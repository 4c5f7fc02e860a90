/*
 * RecyclerView adapter that shows CountryHandler rows with a name and an area code, and reports
 * taps through ClickListener. removeItem, addItem and moveItem edit models in place, and each
 * notifies the view of that one change. animateTo turns the current list into a target list by
 * running removals, then additions, then moves, so the view animates each step.
 */
package com.TalviMex.android.Bank.newotp;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.MyHolder> {

    private ClickListener clickListener;
    LayoutInflater inflater;
    Context context;
    /**
     * Replaced by the constructor's list, which the adapter then edits in place, so the caller's
     * list changes too.
     */
    List<CountryHandler> models = new ArrayList<>();

    public CountryAdapter(Context context, List<CountryHandler> list) {

        this.context = context;
        CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "count " + list.size());
        this.models = list;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row root's layout params are not applied.
        return new MyHolder(inflater.inflate(R.layout.country_row_layout, null));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.country_name.setText(models.get(position).getCountryName());
        holder.country_code.setText(models.get(position).getCountryAreaCode());
        CommonUtilities.setTypeface(context, holder.country_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.country_code, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView country_code, country_name;

        public MyHolder(View view) {
            super(view);
            country_code = view.findViewById(R.id.country_code);
            country_name = view.findViewById(R.id.country_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // getAdapterPosition reflects pending changes and can be NO_POSITION (-1)
                        // while a change is in progress.
                        clickListener.ItemClicked(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface ClickListener {
        void ItemClicked(View view, int position);
    }


    public CountryHandler removeItem(int position) {
        // models is changed before the notify call so the data and the view stay in step; an
        // invalid position makes remove throw.
        final CountryHandler model = models.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, CountryHandler model) {
        models.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing first shifts later items down one, so toPosition is an index in the shortened list;
     * moving from 0 to 2 in [A,B,C,D] gives [B,C,A,D].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final CountryHandler model = models.remove(fromPosition);
        models.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * Order matters: removals leave only items present in the target, additions insert the missing
     * ones at their target index, and moves then fix the remaining order. Matching uses
     * CountryHandler.equals through contains and indexOf.
     */
    public void animateTo(List<CountryHandler> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<CountryHandler> newModels) {
        // Walks backwards so removing index i does not shift items not yet visited.
        for (int i = models.size() - 1; i >= 0; i--) {
            final CountryHandler model = models.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<CountryHandler> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final CountryHandler model = newModels.get(i);
            if (!models.contains(model)) {
                // With distinct entries, every earlier target item is already in models, so i
                // never exceeds its size; the order may still be off until the move pass.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<CountryHandler> newModels) {
        // Walks the target from the end, moving each item to its target index; with models [B,A]
        // and target [A,B], toPosition 1 finds B at 0 and moves it, giving [A,B].
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final CountryHandler model = newModels.get(toPosition);
            final int fromPosition = models.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
