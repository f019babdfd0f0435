/*
 * Backs the option grid for one survey question and keeps its selections in step with the hosting
 * SurveyActivity. On creation it turns the activity's selected option ids into positions in this
 * list. A tap then flips that position locally, updates the row's highlight and check mark, and
 * reports the option id to the activity through toggleSelection, so the two records mirror each
 * other.
 */
package com.zaldeto.reader.me.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.me.mapping.survey.SurveyListItem;
import com.zaldeto.reader.me.ui.activity.SurveyActivity;

import java.util.HashSet;
import java.util.List;

public class SurveyOptionAdapter extends BaseAdapter {

	private Activity activity;
	private List<SurveyListItem.SurveyBaseItem> items;
	private List<SurveyListItem.SurveyBaseItem> altItems;
	private HashSet<Integer> selectedPositions;
	private int columns;

	public SurveyOptionAdapter(Activity context, List<SurveyListItem.SurveyBaseItem> tags, List<SurveyListItem.SurveyBaseItem> fallbackTags, int gridColumns) {
		activity = context;
		items = tags == null ? fallbackTags : tags;
		altItems = fallbackTags;
		// The context must be a SurveyActivity or this cast throws, and items must already be
		// assigned because loadSelectedPositions iterates it.
		selectedPositions = loadSelectedPositions((SurveyActivity) context);
		columns = gridColumns;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_survey_question, null);
		}
		final TextView tvTag = (TextView) convertView.findViewById(R.id.survey_question_tag);
		final View ivSelected = convertView.findViewById(R.id.iv_tag_selected);
		tvTag.setText(items.get(position).name);
		// A new listener on each call captures this row's position, since a recycled view may have
		// shown another option before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedPositions.contains(position)) {
					selectedPositions.remove(position);
					tvTag.setSelected(false);
					ivSelected.setVisibility(View.INVISIBLE);
				} else {
					selectedPositions.add(position);
					tvTag.setSelected(true);
					ivSelected.setVisibility(View.VISIBLE);
				}
				((SurveyActivity) activity).toggleSelection(items.get(position).id);
			}
		});
		// Selection state is reapplied on every call because a recycled convertView still shows
		// the state of the option it last displayed.
		tvTag.setSelected(selectedPositions.contains(position));
		ivSelected.setVisibility(selectedPositions.contains(position) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private void playScaleAnimation(final TextView tvTag) {
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(tvTag, "scaleX", 1.0f, 1.2f, 1.0f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(tvTag, "scaleY", 1.0f, 1.2f, 1.0f);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(scaleX, scaleY);
		animatorSet.setDuration(300);
		animatorSet.start();
	}

	// Maps the activity's selected option ids to positions in this list
	private HashSet<Integer> loadSelectedPositions(SurveyActivity surveyActivity) {
		HashSet<Integer> selected = new HashSet<>();
		HashSet<Integer> selectedIds = surveyActivity.getSelectedIds();
		// Positions follow item order; for example, selected ids {7} and option ids [3, 7, 9] give
		// the set {1}.
		for (int i = 0; i < items.size(); ++i) {
			if (selectedIds.contains(items.get(i).id)) {
				selected.add(i);
			}
		}
		return selected;
	}
}
