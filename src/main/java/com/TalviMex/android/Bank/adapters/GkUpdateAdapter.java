/*
 * Shows a RecyclerView list of GK update entries mixed with category headers, telling them apart
 * by whether an entry carries a header data object. The constructor records that flag per position
 * in checkList, and getItemViewType, onCreateViewHolder, the holder constructor and
 * onBindViewHolder all follow it. A header position gets the gklistheader layout with its title
 * and an optional View All link. Any other position gets a gk_list_row with the entry title, a
 * coloured initial and a matching side strip. Clicks go to the ClickListener registered with
 * setClickListener, with a type code that tells item taps from View All taps.
 */
package com.TalviMex.android.Bank.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.handlers.GkUpdatesHandler;
import com.TalviMex.android.Bank.loadImages.Loader;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class GkUpdateAdapter extends RecyclerView.Adapter<GkUpdateAdapter.MyViewHolder> {

    List<GkUpdatesHandler> arrgkupdatehandler;
    LayoutInflater mInflater;
    Context mContext;
    /**
     * A value of 1 makes each header's View All link visible; any other value hides it.
     */
    int viewAllVisibility;
    Loader imgloader;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    ClickListener clickListener;
    /**
     * Filled only in the constructor, one flag per entry, so it matches list positions only while
     * the list handed in keeps its size.
     */
    List<Boolean> checkList = new ArrayList<>();

    public GkUpdateAdapter(Context context,
                           List<GkUpdatesHandler> arrgkupdatehandler, int viewAllVisibility) {

        this.mContext = context;
        this.arrgkupdatehandler = arrgkupdatehandler;
        this.viewAllVisibility=viewAllVisibility;
        mInflater = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        imgloader = new Loader(context);

        // Mark which rows are category headers

        for (int i=0;i<arrgkupdatehandler.size();i++) {
            if (arrgkupdatehandler.get(i).getHeaderDataObject() != null) {
                checkList.add(true);
            }else {
                checkList.add(false);
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // inflate the item layout
        View v = mInflater.inflate(R.layout.gk_list_row, parent, false);
        // The view type picks the layout, and the holder constructor then looks up only the views
        // belonging to that layout.
        switch (viewType) {
            case TYPE_ITEM:
                v = mInflater.inflate(R.layout.gk_list_row, parent, false);
                break;
            case TYPE_SEPARATOR:
                v = mInflater
                        .inflate(R.layout.gklistheader, parent, false);
                break;
        }
        return new MyViewHolder(v,viewType); // pass the view to View Holder
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Header holders hold only categoryheading and categoryViewAll, and item holders only the
        // other views. This branch must therefore agree with getItemViewType for the same
        // position.
        if (checkList.get(position).booleanValue()) {
            holder.categoryheading.setText(arrgkupdatehandler.get(position).getHeaderDataObject().getTitle());
            holder.categoryheading.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.NORMAL);
            holder.categoryViewAll.setText("View All");
            holder.categoryViewAll.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.NORMAL);

            if(viewAllVisibility == 1)
                holder.categoryViewAll.setVisibility(View.VISIBLE);
            else
                holder.categoryViewAll.setVisibility(View.GONE);

        } else {
            holder.gk_heading_txt.setText(arrgkupdatehandler.get(position)
                    .getTitle());
            holder.gk_heading_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.NORMAL);

            holder.date.setVisibility(View.GONE);

            // first letter or digit of the title, skipping a leading symbol
            String firstChar = ""+arrgkupdatehandler.get(position)
                    .getTitle().charAt(0);
            // If the first character is neither a letter nor a digit, the second one is used: a
            // title "#Budget" shows "B", just as "Budget" does.
            if(!firstChar.matches(".*[a-z].*") && !firstChar.matches(".*[A-Z].*") &&  !firstChar.matches(".*[0-9].*")) {
                firstChar = ""+arrgkupdatehandler.get(position)
                        .getTitle().charAt(1);
            }
            else {
                firstChar = ""+arrgkupdatehandler.get(position)
                        .getTitle().charAt(0);
            }

            holder.txt_heading.setText(firstChar);
            // Item rows alternate between two strip colours by position parity, e.g. position 3
            // gives 3 % 2 = 1 and uses strip2_new for both the initial and the right strip.
            int pos = position %2;

            switch (pos){

                case 0:
                    holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext,
                            R.color.strip1_new));
                    holder.right_strip.setBackgroundColor(ContextCompat.getColor(mContext,
                            R.color.strip1_new));
                    break;
                case 1:
                    holder.txt_heading.setBackgroundColor(ContextCompat.getColor(mContext,
                            R.color.strip2_new));
                    holder.right_strip.setBackgroundColor(ContextCompat.getColor(mContext,
                            R.color.strip2_new));
                    break;


            }

            holder.txt_heading.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.NORMAL);
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Reads the same precomputed flag as onBindViewHolder, returning TYPE_SEPARATOR for header
        // entries and TYPE_ITEM otherwise.
        return checkList.get(position)?TYPE_SEPARATOR:TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return arrgkupdatehandler.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews gk_heading_txt, categoryheading, categoryViewAll,
                txt_heading, date;
        ImageView gk_cat_img;
        LinearLayout view_all_lay;
        View right_strip;
        /**
         * viewType is the value from getItemViewType, so each holder fills either the item fields
         * or the header fields, and only those views get a click handler.
         */
        public MyViewHolder(View convertView,int viewType) {
            super(convertView);
            switch (viewType) {
                case TYPE_ITEM:
                    gk_heading_txt = convertView
                            .findViewById(R.id.gk_heading);
                    date = convertView
                            .findViewById(R.id.date);

                    gk_cat_img = convertView
                            .findViewById(R.id.gk_cat_image);

                    txt_heading = convertView
                            .findViewById(R.id.txt_heading);
                    right_strip = convertView
                            .findViewById(R.id.right_strip);

                    convertView.setOnClickListener(new View.OnClickListener() {
                          @Override


                          public void onClick(View v) {
                              // Item taps pass the literal type 2, which differs from TYPE_ITEM
                              // and TYPE_SEPARATOR, together with the position read at click time.
                              // setClickListener must have been called before any row is tapped,
                              // because the listener is invoked directly.
                              clickListener.ItemClicked(v, getAdapterPosition() ,2);

                          }
                      });
                    break;
                case TYPE_SEPARATOR:
                    categoryheading = convertView
                            .findViewById(R.id.categoryheading);
                    categoryViewAll = convertView
                            .findViewById(R.id.categoryViewAll);

                    // Header rows get full-width, wrap-content LinearLayout parameters, so the
                    // header spans the width of the list.
                    convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    categoryViewAll.setOnClickListener(new View.OnClickListener() {
                        @Override


                        public void onClick(View v) {
                            // Only a header's View All link is clickable, and it reports
                            // TYPE_SEPARATOR as the type.
                            clickListener.ItemClicked(v, getAdapterPosition() ,TYPE_SEPARATOR);

                        }
                    });
                    break;
            }



        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Interface for Callbacks
     */
    public interface ClickListener {

        /**
         * type is 2 for a tap on an item row and TYPE_SEPARATOR (1) for a tap on a header's View
         * All link; position is the adapter position at click time.
         */
        void ItemClicked(View view, int position,int type);

    }
}
