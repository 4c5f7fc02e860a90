/*
 * Shows one row per test section with its name, score, attempted over total questions, and correct
 * over wrong answers. The adapter reads the list it is given but never changes it, and it derives
 * the wrong count on each bind.
 */
package com.TalviMex.android.Bank.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.handlers.SectionwiseAnalysisHandler;

import java.util.List;

public class SectionwiseAnalysisAdapter extends RecyclerView.Adapter<SectionwiseAnalysisAdapter.CustomViewHolder> {
    Context context;
    LayoutInflater inflater;
    List<SectionwiseAnalysisHandler> data;

    public SectionwiseAnalysisAdapter(Context context, List<SectionwiseAnalysisHandler> data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);

    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null root means the row layout's layout_ parameters are not applied against the list.
        View view = inflater.inflate(R.layout.sectionwise_row, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.sectionName.setText(data.get(position).getSec_name());
        holder.score.setText(data.get(position).getSec_score());
        holder.attemptTotalText.setText("" + data.get(position).getSec_attempt() + "/" + data.get(position).getSec_ques());

        // Every attempted question that is not correct counts as wrong. For example, 12 attempted
        // with 9 correct shows "9/3". Non-numeric text makes parseInt throw while binding.
        int wrongAttempt = Integer.parseInt(data.get(position).getSec_attempt()) - Integer.parseInt(data.get(position).getSec_correct());
        holder.correctWrongText.setText(data.get(position).getSec_correct() + "/" + wrongAttempt);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView sectionName, attemptTotalText, correctWrongText, score;

        public CustomViewHolder(View itemView) {
            super(itemView);
            sectionName = itemView.findViewById(R.id.section_name);
            attemptTotalText = itemView.findViewById(R.id.attempt_total);
            correctWrongText = itemView.findViewById(R.id.correct_wrong);
            score = itemView.findViewById(R.id.score);
        }
    }
}
