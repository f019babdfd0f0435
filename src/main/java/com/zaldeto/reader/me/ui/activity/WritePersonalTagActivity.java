/*
 * Lets the user pick personal tags from tag groups sent by the server, then save them. Tags chosen
 * earlier arrive in the "tagList" intent extra and are merged into selectedTags. Once the group
 * list loads, they are pruned to the tags the server still offers. The ListView adapter builds one
 * row per group and one TagView per tag; each bind resets and recounts tagCounts, and click
 * listeners keep tagCounts and selectedTags in step, allowing at most MAX_TAG_COUNT checked tags
 * per group. The toolbar subtitle is the save button: it stays disabled until a tag is clicked,
 * then sends the selection as Base64-encoded JSON and closes the screen on success.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.Base64FileUtil;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.discover.ui.childview.LabelContainer;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.social.AddPersonTagParam;
import com.zaldeto.reader.me.mapping.social.GetTagList;
import com.zaldeto.reader.me.mapping.social.GetTagListResult;
import com.zaldeto.reader.me.ui.childview.TagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WritePersonalTagActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    private final String TAG = WritePersonalTagActivity.class.getSimpleName();
    private ListView tagListView;

    private TagListAdapter tagAdapter;
    /**
     * Groups from the last successful tag-list response; while this is null the adapter reports
     * zero rows.
     */
    private ArrayList<GetTagList> tagGroups;

    /**
     * Texts of the checked tags; this stays null until the intent supplies tags or the first tag
     * click, so every reader checks for null first.
     */
    private List<String> selectedTags = null;
    /**
     * The limit applies to each group separately, because tagCounts is keyed by group position
     * rather than kept as one total.
     */
    private final int MAX_TAG_COUNT = 3;

    /**
     * Maps a group position to the number of checked tags in that group; a row's entry is set to 0
     * each time the row is bound and then rebuilt from selectedTags in createTagView.
     */
    private HashMap<Integer, Integer> tagCounts = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.write_personal_tag_tool_bar_title));
        setSubTitle(getResources().getString(R.string.write_personal_tag_save_text));
        // Save stays grey and disabled until a tag click turns it white and enables it, so a
        // screen the user has not touched cannot be saved.
        getSubTitleView().setTextColor(getResources().getColor(R.color.save_tag_color));
        getSubTitleView().setEnabled(false);

        loadTags();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_write_person_tags;
    }

    @Override
    public void initViews() {
        setSubTitleClickListener(this);
        tagListView = (ListView) findViewById(R.id.list_tags);
    }

    @Override
    public void initData() {

    }

    /**
     * Removes from selectedTags every entry not found in any group's tag list, so old choices
     * neither show as checked nor get saved; does nothing when tagLists is null.
     */
    public void filterSelectedTags(List<GetTagList> tagLists) {
        if (tagLists != null) {
            List tags = new ArrayList<String>();
            for (GetTagList groupTag : tagLists) {
                tags.addAll(groupTag.tags);
            }

            if (selectedTags != null) {
                // Decrementing index after a removal re-checks the slot the next element shifted
                // into. Example: with selectedTags [a, x, b] and only a and b offered, x at index
                // 1 is removed, index goes back to 0 and then 1 reads b.
                for (int index = 0; index < selectedTags.size(); index++) {
                    if (!tags.contains(selectedTags.get(index))) {
                        // index is an int, so this removes by position, not by value.
                        selectedTags.remove(index);
                        index--;
                    }
                }
            }
        }

    }

    /**
     * Merges the caller's chosen tags first, then requests the tag groups; the list is filled only
     * when that asynchronous request succeeds.
     */
    public void loadTags() {

        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> addTags = intent.getStringArrayListExtra("tagList");
            if (addTags != null) {
                if (selectedTags == null) {
                    selectedTags = new ArrayList<>();
                }
                selectedTags.addAll(addTags);
            }
        }

        SocialApi.getTagList(new HttpResponseListener<>(GetTagListResult.class, new HttpResponseListener.ResponseCallback<GetTagListResult>() {
            @Override
            public void onSuccessResponse(GetTagListResult result) {
                handleTagListResult(result);
            }

            public void handleTagListResult(GetTagListResult result) {
                // Responses that arrive after the activity started finishing are dropped, so no
                // views of a closing screen are touched.
                if (!ActivityUtils.isActivityFinishing(WritePersonalTagActivity.this)) {
                    if (result != null) {
                        if (result.dataJson != null) {
                            DebugLog.debug(TAG, "onSuccess result = " + result.dataJson.list.toString());
                            // Filtering must run before the adapter is created, because binding
                            // reads selectedTags to decide which tags start checked.
                            tagGroups = (ArrayList<GetTagList>) result.dataJson.list;
                            filterSelectedTags(tagGroups);
                            // A new adapter replaces any earlier one, so every row is bound again.
                            tagAdapter = new TagListAdapter();
                            tagListView.setAdapter(tagAdapter);
                        }
                    }
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                if (!ActivityUtils.isActivityFinishing(WritePersonalTagActivity.this)) {
                    DebugLog.debug(TAG, "onFailed result = " + failedResult);
                    ToastUtils.showToast(ZaldeToApplication.getInstance(), failedResult.getReason());
                }
            }
        }), this);
    }

    /**
     * Returns null for empty text. A preselected tag is counted into tagCounts here.
     */
    private View createTagView(int tagGroupIndex, String text, int textColor, int backgroundRes) {
        TagView itemLabel = null;
        if (TextUtils.isEmpty(text)) {
            return null;
        } else {
            itemLabel = new TagView(this);
            // Each label is 29dp tall with an 8dp gap on the left and top, 14dp side padding, and
            // at most 270dp wide on a single line.
            LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DeviceUtils4.dipToPx(this, 29));
            pl.setMargins(DeviceUtils4.dipToPx(this, 8), DeviceUtils4.dipToPx(this, 8), 0, 0);
            itemLabel.setLayoutParams(pl);
            itemLabel.setGravity(Gravity.CENTER);
            itemLabel.setMaxWidth(DeviceUtils4.dipToPx(this, 270));
            itemLabel.setPadding(DeviceUtils4.dipToPx(this, 14), 0, DeviceUtils4.dipToPx(this, 14), 0);
            itemLabel.setGravity(Gravity.CENTER);
            itemLabel.setMaxLines(1);
            itemLabel.setText(text);
            itemLabel.setBackgroundResource(backgroundRes);
            itemLabel.setTextSize(13f);
            itemLabel.setTextColor(textColor);
            // The group position stored as the view's tag is how the click listener finds which
            // tagCounts entry to change.
            itemLabel.setTag(tagGroupIndex);
            // A tag chosen earlier starts checked; getView set the group's count to 0 just before,
            // so a row that is bound again counts each such tag once.
            if (selectedTags != null) {
                if (selectedTags.contains(text)) {
                    itemLabel.setChecked();

                    if (tagCounts.get(tagGroupIndex) != null) {
                        int tagCount = tagCounts.get(tagGroupIndex);
                        tagCounts.put(tagGroupIndex, ++tagCount);
                    } else {
                        tagCounts.put(tagGroupIndex, 1);
                    }
                }
            }
            itemLabel.setOnClickLabelListener(new TagView.OnClickLabelListener() {
                @Override
                public void onLabelClick(View labelView, int nowState) {
                    if (selectedTags == null) {
                        selectedTags = new ArrayList<>();
                    }
                    // Any click enables the save button, even a click that is then rejected.
                    getSubTitleView().setTextColor(getResources().getColor(R.color.white));
                    getSubTitleView().setEnabled(true);
                    if (nowState == TagView.STATE_CHECKED) {
                        if (tagCounts.get(labelView.getTag()) != null) {
                            int tagCount = tagCounts.get(labelView.getTag());
                            // Example: group 1 already holds 3 checked tags; the fourth click has
                            // set the view checked, finds count 3 >= 3, unchecks it again, shows
                            // the hint and leaves selectedTags unchanged.
                            if (tagCount >= MAX_TAG_COUNT) {
                                ((TagView) labelView).setUnchecked();
                                ToastUtils.showToast(WritePersonalTagActivity.this, getResources().getString(R.string.write_personal_tag_maxcount_hint));
                                return;
                            }
                            tagCounts.put((int) labelView.getTag(), ++tagCount);
                        } else {
                            tagCounts.put((int) labelView.getTag(), 1);
                        }
                        // The text is stored trimmed and removed trimmed below, so the two paths
                        // match the same entry.
                        selectedTags.add(((TagView) labelView).getText().toString().trim());
                    } else if (nowState == TagView.STATE_UNCHECKED) {
                        if (tagCounts.get(labelView.getTag()) != null) {
                            int tagCount = tagCounts.get(labelView.getTag());
                            // The count never drops below 0; a group with no entry is left alone,
                            // but its text is still removed.
                            if (tagCount > 0) {
                                tagCounts.put((int) labelView.getTag(), --tagCount);

                            } else {
                                tagCounts.put((int) labelView.getTag(), 0);
                            }
                        }
                        selectedTags.remove(((TagView) labelView).getText().toString().trim());
                    }
                }
            });
            return itemLabel;
        }
    }


    @Override
    public void onClick(View v) {
        // Only the toolbar subtitle starts a save; any other view routed to this listener is
        // ignored.
        if (v.getId() == getSubTitleView().getId()) {

            AddPersonTagParam addPersonTagParam = new AddPersonTagParam();
            try {
                // The selection is turned into JSON text, and its bytes in the platform's default
                // charset are Base64-encoded.
                addPersonTagParam.tag = Base64FileUtil.encodeBase64(JsonUtils.listToJsonString(selectedTags).getBytes());
            } catch (Exception e) {
            }

            SocialApi.addPersonTag(new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback<CommonNoDataResult>() {
                @Override
                public void onSuccessResponse(CommonNoDataResult result) {
                    handleSaveResult(result);
                }

                public void handleSaveResult(CommonNoDataResult result) {
                    if (!ActivityUtils.isActivityFinishing(WritePersonalTagActivity.this)) {
                        DebugLog.debug(TAG, " has add tags success");
                        ToastUtils.showToast(WritePersonalTagActivity.this, getResources().getString(R.string.write_personal_tag_save_success_text));
                        // On success the screen closes through onBackPressed, which only calls the
                        // default behaviour.
                        onBackPressed();
                    }
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult failedResult) {
                    if (!ActivityUtils.isActivityFinishing(WritePersonalTagActivity.this)) {
                        DebugLog.debug(TAG, " tag add  failed  result = " + failedResult);
                        // The screen stays open on failure, so the user can try again with the
                        // same selection.
                        ToastUtils.showToast(WritePersonalTagActivity.this, getResources().getString(R.string.write_personal_tag_save_failed_text));
                    }
                }
            }), this, addPersonTagParam);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Gives one row per tag group; getView rebuilds that row's TagViews on every bind, so the
     * checked state comes from selectedTags, not from recycled views.
     */
    private class TagListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tagGroups == null ? 0 : tagGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return tagGroups == null ? null : tagGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view's tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(WritePersonalTagActivity.this).inflate(R.layout.item_write_person_tags, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tagContainer = (LabelContainer) convertView.findViewById(R.id.container_category);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(tagGroups.get(position).name);

            tagCounts.put(position, 0);// 先设置为0，再根据选中的标签累加次数

            holder.tagContainer.removeAllViews(); //前提是要清除所有的子条目，不然会叠加添加导致错误
            for (String tag : tagGroups.get(position).tags) {
                View tagView = createTagView(position, tag, ContextCompat.getColor(WritePersonalTagActivity.this, R.color.gray_626262), R.drawable.shape_person_tag_uncheck);
                if (tagView != null) {
                    holder.tagContainer.addView(tagView);
                }
            }

            return convertView;
        }
    }

    /**
     * Caches the title and label container looked up for a row.
     */
    private static class ViewHolder {
        public TextView titleView;
        public LabelContainer tagContainer;

    }
}
