/*
 * Shows one survey question per row of a header/footer-aware RecyclerView, each row holding a
 * title and a grid of options filled by SurveyOptionAdapter. The survey shown is the primary item,
 * or the fallback when the primary is null. The fallback is also passed to every grid by position,
 * so it must have at least as many questions as the survey shown.
 */
package com.zaldeto.reader.me.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.adapter.holder.SurveyViewHolder;
import com.zaldeto.reader.me.mapping.survey.SurveyListItem;

public class SurveyListAdapter extends HeaderFooterAdapter {
	private Activity activity;
	private SurveyListItem surveyItem;
	private SurveyListItem secondaryItem;
	private DisplayMetrics displayMetrics;
	private int columns;

	public SurveyListAdapter(Activity context, SurveyListItem primarySurvey, SurveyListItem fallbackSurvey, int gridColumns) {
		super(context);
		activity = context;
		surveyItem = primarySurvey == null ? fallbackSurvey : primarySurvey;
		secondaryItem = fallbackSurvey;
		columns = gridColumns;
		displayMetrics = activity.getResources().getDisplayMetrics();
	}

	@Override
	public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public SurveyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(activity, R.layout.item_survey_list, null);
		return new SurveyViewHolder(view);
	}

	@Override
	public int getRealItemViewType(int position) {
		return 0;
	}

	@Override
	public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((SurveyViewHolder) holder, position);
	}

	public void bindItem(SurveyViewHolder holder, int position) {
		// The title is the remark of the question's first option, so each question list needs at
		// least one entry.
		holder.title.setText(surveyItem.items.get(position).get(0).remark);
		SurveyOptionAdapter adapter = new SurveyOptionAdapter(activity, surveyItem.items.get(position), secondaryItem.items.get(position), columns);
		holder.gridView.setAdapter(adapter);
	}

	@Override
	public int getRealItemCount() {
		// Zero rows only when both surveys passed in were null.
		return surveyItem == null ? 0 : surveyItem.items.size();
	}
}
