/*
 * RecyclerView adapter that lists linked accounts from LinkingAccountBean; each row shows a name,
 * a username and a logo loaded by Glide. A tap on a row is forwarded to the ClickListener given to
 * setOnClickListener, with the row view and its adapter position. The adapter keeps the caller's
 * list by reference and does not copy it.
 */
package com.TalviMex.android.Bank.newotp;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class LinkingAccountAdapter extends RecyclerView.Adapter<LinkingAccountAdapter.MyViewHolder> {

    /**
     * The empty list is replaced in the constructor; getItemCount reads the caller's list
     * directly, so changes to it need a notify call before they show.
     */
    List<LinkingAccountBean> list = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    ClickListener clickListener;

    public LinkingAccountAdapter(Context context, List<LinkingAccountBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row root's layout params are not applied.
        return new MyViewHolder(inflater.inflate(R.layout.linking_account_row, null));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Logs each bound name once per bind, including binds of recycled rows.
        CommonUtilities._Log(CommonUtilities.logs.e, "LinkingAccountAdapter ", "NAME= " + list.get(position).getName());
        holder.first_name.setText(list.get(position).getName());
        holder.second_name.setText(list.get(position).getUsername());
        CommonUtilities.setTypeface(context, holder.first_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.second_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        // Glide loads into the recycled ImageView and replaces any earlier request for it.
        Glide.with(context).load(list.get(position).getLogo()).into(holder.centre_logo);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView centre_logo;
        TextView first_name, second_name;

        /**
         * The listener field is read at click time, so setting it after rows exist still takes
         * effect.
         */
        public MyViewHolder(final View itemView) {
            super(itemView);
            centre_logo = itemView.findViewById(R.id.centre_logo);
            first_name = itemView.findViewById(R.id.first_name);
            second_name = itemView.findViewById(R.id.second_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (clickListener != null) {
                        // Passes itemView, the row root, and a position that may be NO_POSITION
                        // (-1) while the list is changing.
                        clickListener.ItemClicked(itemView, getAdapterPosition());
                    }

                }
            });
        }
    }

    public interface ClickListener {
        void ItemClicked(View view, int position);
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
