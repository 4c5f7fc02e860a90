/*
 * Fills a RecyclerView with one row per TimeAnalysisHandler entry. Each row is inflated from
 * time_analysis_row and shows the question number, topic name and time. A thumb icon reflects the
 * entry's saved value. The view holder looks up its four child views once, so binding only sets
 * text and images.
 */
package com.TalviMex.android.Bank.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.handlers.TimeAnalysisHandler;

import java.util.List;

/**
 * <p>
 *     <code>TimeAnalysisAdapter</code> is a recycler adapter used to
 *     store the time analysis report
 * </p>
 *
 *
 */
public class TimeAnalysisAdapter extends RecyclerView.Adapter<TimeAnalysisAdapter.TimeViewHolder> {

    Context context;
    /**
     * The list is held by reference, not copied, and is read on every bind and count. A caller
     * that changes it must notify the adapter itself.
     */
    List<TimeAnalysisHandler> data;

    public TimeAnalysisAdapter(Context context, List<TimeAnalysisHandler> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to its parent itself. The parent
        // is passed only so the row's layout params can be resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.time_analysis_row,parent,false);

        return new TimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimeViewHolder holder, int position) {

        // The empty-string prefix turns the value into text. An int passed straight to setText
        // would be read as a string resource id.
        holder.qno.setText(""+data.get(position).getQueNo());
        holder.topic_name.setText(data.get(position).getTopicName());
        holder.result.setText(data.get(position).getTime());
        // Visibility is reset on every bind because a recycled holder may still be INVISIBLE from
        // an earlier row.
        holder.thumb.setVisibility(View.VISIBLE);

        // A saved value of 0 shows thumbs down and 1 shows thumbs up. Any other value, e.g. -1,
        // hides the icon while keeping its space.
        if(data.get(position).getSaved() == 0){
            holder.thumb.setImageResource(R.drawable.thumbs_down);
        }
        else if(data.get(position).getSaved() == 1){
            holder.thumb.setImageResource(R.drawable.thumbs_up);
        }
        else
            holder.thumb.setVisibility(View.INVISIBLE);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class TimeViewHolder extends RecyclerView.ViewHolder{

        TextView qno;
        TextView topic_name;
        TextView result;
        ImageView thumb;

        public TimeViewHolder(View itemView) {
            super(itemView);

            qno = itemView.findViewById(R.id.ques_no);
            topic_name = itemView.findViewById(R.id.topic_name);
            result = itemView.findViewById(R.id.result);
            thumb = itemView.findViewById(R.id.thumbsup_icon);
        }
    }
}
