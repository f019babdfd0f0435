/*
 * Holds the question title and the grid view of one survey row, looked up once; there is no null
 * guard, so a row view is required.
 */
package com.zaldeto.reader.me.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class SurveyViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public GridView gridView;

    public SurveyViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.question_title);
        gridView = (GridView) itemView.findViewById(R.id.survey_list_grid_view);
    }
}
