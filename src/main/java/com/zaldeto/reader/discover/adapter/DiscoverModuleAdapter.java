/*
 * Builds the rows of the discovery module list inside a HeaderFooterAdapter. Each
 * DiscoverModuleData row gets a remote picture with a local fallback icon, a title, and divider
 * layouts chosen by its position type; three event types also get a subtitle and a red dot. The
 * red-dot state is shared through AppConfigStore: binding the task-center row writes whether its
 * dot shows, the activity row reads the ids of clicked activities, and the community row reads a
 * stored status and may advance it. Showing a row can therefore change stored settings.
 */
package com.zaldeto.reader.discover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.UiHelper;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.discover.holder.ModuleHolder;
import com.zaldeto.reader.discover.mapping.discover.DiscoverModuleData;
import com.zaldeto.reader.discover.ui.fragment.DiscoverFragment;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现模块
 */
public class DiscoverModuleAdapter extends HeaderFooterAdapter {

    private Context context;

    /**
     * The constructor sets this to an empty list when given null. setModules stores its argument
     * as given, and getRealItemCount counts null as zero rows.
     */
    private List<DiscoverModuleData> modules;

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ModuleHolder) holder, position);
    }

    public DiscoverModuleAdapter(Context context, List<DiscoverModuleData> modules) {
        super(context);
        this.context = context;
        this.modules = modules == null ? new ArrayList<DiscoverModuleData>() : modules;
    }

    public void setModules(List<DiscoverModuleData> modules) {
        this.modules = modules;
    }

    public ModuleHolder createHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.item_discover_fragment, null);

        return new ModuleHolder(view);
    }

    @Override
    public int getRealItemViewType(int position) {
        // Every module row uses the same layout, so there is a single view type, 0.
        return 0;
    }

    public void bindItem(ModuleHolder holder, int position) {
        DiscoverModuleData discoverModuleData = modules.get(position);

        // The fallback icon serves both as the placeholder while priturePath loads and as the
        // image when that load fails.
        int iconResId = getIconResId(discoverModuleData);

        ImageRequest imageRequest = new ImageRequest.Builder()
                .setTarget(holder.icon)
                .setPlaceholder(iconResId)
                .setErrorResId(iconResId)
                .setSource(discoverModuleData.priturePath)
                .build();

        ImageLoader.getInstance().loadImage(context, imageRequest);



        holder.title.setText(discoverModuleData.title);

        // Each of the four type branches sets all three views. A type that matches none of them
        // leaves the visibility this holder had for the row it showed before.
        if (discoverModuleData.type == DiscoverModuleData.TYPE_FIRST) {
            holder.firstLayout.setVisibility(View.VISIBLE);
            holder.middleLayout.setVisibility(View.VISIBLE);
            holder.lastText.setVisibility(View.GONE);
        } else if (discoverModuleData.type == DiscoverModuleData.TYPE_MIDDLE) {

            holder.firstLayout.setVisibility(View.GONE);
            holder.middleLayout.setVisibility(View.VISIBLE);
            holder.lastText.setVisibility(View.GONE);

        } else if (discoverModuleData.type == DiscoverModuleData.TYPE_LAST) {

            // TYPE_LAST hides all three views. No branch shows lastText.
            holder.firstLayout.setVisibility(View.GONE);
            holder.middleLayout.setVisibility(View.GONE);
            holder.lastText.setVisibility(View.GONE);

        } else if (discoverModuleData.type == DiscoverModuleData.TYPE_FIRST_AND_LAST) {

            holder.firstLayout.setVisibility(View.VISIBLE);
            holder.middleLayout.setVisibility(View.GONE);
            holder.lastText.setVisibility(View.GONE);

        }

        // Both views are reset to GONE for every row, so a reused holder does not keep the
        // subtitle or dot of a task, activity or community row.
        holder.subTitle.setVisibility(View.GONE);
        holder.redPoint.setVisibility(View.GONE);
        if (discoverModuleData.eventType == DiscoverFragment.EVENT_TYPE_TASK_CENTER) {
            holder.subTitle.setVisibility(View.VISIBLE);

            boolean isShowRedDot = true;

            String sub = "";
            Task task = null;

            // The sign task decides the subtitle. A daily sign task shows its current reward. The
            // new-user sign task and the two new-user gift tasks each show a fixed string. Any
            // other task, or no task, shows the default subtitle.
            task = TaskHandler.ins().getSignTask();

            // 每日签到
            if (task != null && task.getTaskId() == Task.EVERYDAY_SIGN) {
                sub = context.getString(R.string.bookshelf_notice_main_sign_info, task.getCurReward());
            }


            // 新用户签到
            else if (task != null && TaskHandler.ins().isNewUserSignTask(task.getTaskId())) {
                sub = context.getString(R.string.bookshelf_notice_main_new_user_sign);
            }


            // 新用户礼包
            else if (task != null && task.getTaskId() == Task.NEW_USER_START_HONGBAO) {
                sub = context.getString(R.string.bookshelf_notice_main_new_user_gift);
            }

            // 新用户最后一份礼包
            else if (task != null && task.getTaskId() == Task.NEW_USER_END_HONGBAO) {
                sub = context.getString(R.string.bookshelf_notice_main_new_user_last_gift);
            } else {
                // Only this fallback turns the dot off; each task case above leaves it on.
                sub = context.getString(R.string.discover_task_center_subtitle);
                isShowRedDot = false;
            }

            holder.subTitle.setText(sub);

            if (isShowRedDot) {
                holder.redPoint.setVisibility(View.VISIBLE);
            }
            // This is written on every bind of the row, so the stored flag matches the dot last
            // drawn here.
            AppConfigStore.getInstance().setTaskCenterRedDot(isShowRedDot);
        } else if (discoverModuleData.eventType == DiscoverFragment.EVENT_TYPE_ACTIVITY) { // 活动
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(discoverModuleData.desc);

            // The dot shows until this row's cActivityId appears in the stored list of clicked
            // ids. A null or empty list shows the dot on every activity row.
            List<String> list = AppConfigStore.getInstance().getClickedActivityIds();
            if (list == null || list.size() == 0) {
                holder.redPoint.setVisibility(View.VISIBLE);
            } else {
                if (!list.contains(discoverModuleData.cActivityId)) { // 未查看
                    holder.redPoint.setVisibility(View.VISIBLE);
                }
            }
        } else if (discoverModuleData.eventType == DiscoverFragment.EVENT_TYPE_BBS) { // 圈子

            // The first bind moves an unset status to pending. From then on the dot shows as long
            // as the stored status stays STATE_PENDING, and it hides only once that status is
            // moved to another value.
            if (AppConfigStore.getInstance().getBbsRedDotStatus() == DiscoverFragment.STATE_NONE) { // 未初始化
                AppConfigStore.getInstance().setBbsRedDotStatus(DiscoverFragment.STATE_PENDING);
            }

            if (AppConfigStore.getInstance().getBbsRedDotStatus() == DiscoverFragment.STATE_PENDING) { // 尚未查看
                holder.redPoint.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getRealItemCount() {
        return modules == null ? 0 : modules.size();
    }


    private int getIconResId(DiscoverModuleData discoverModuleData) {

        // The default icon is used for null data, for an empty eventAddress, and for any unmatched
        // address or id.
        int res = R.mipmap.find_default;

        if (discoverModuleData == null) {
            return res;
        }
        // There are two lookup schemes. When UiHelper.getVersionCode reports 23 or lower, the icon
        // is picked from the eventAddress string; otherwise it is picked from the numeric id. For
        // example, eventAddress "244" gives find_original on the first path, and id 5 gives
        // find_original on the second.
        if (UiHelper.getVersionCode(context) <= 23) {
            String eventAddress = discoverModuleData.eventAddress;
            if (TextUtils.isEmpty(eventAddress)) {
                res = R.mipmap.find_default;
                return res;
            }

            // Matching uses exact string equality, so "-01" or " -1" falls through to the default.
            if (eventAddress.equals("-1")) {
                res = R.mipmap.find_project;
            } else if (eventAddress.equals("-3")) {
                res = R.mipmap.find_ranking_list;
            } else if (eventAddress.equals("-5")) {
                res = R.mipmap.find_classification;
            } else if (eventAddress.equals("243")
                    || eventAddress.equals("244")) { // 原创作品
                res = R.mipmap.find_original;
            } else if (eventAddress.equals("245")
                    || eventAddress.equals("246")) { // 新书
                res = R.mipmap.find_new_book;
            } else {
                res = R.mipmap.find_default;
            }

        } else {
            // Several ids share an icon: 3 and 5, 4 and 6, and 9 and 11. The find_task,
            // find_return_code, find_activity and find_community icons can only be reached on this
            // path.
            switch (discoverModuleData.id) { //主标识ID
                case 1:
                    res = R.mipmap.find_project;
                    break;
                case 2: //排行榜
                    res = R.mipmap.find_ranking_list;
                    break;
                case 0: //分类
                    res = R.mipmap.find_classification;
                    break;
                case 3: //原创作品
                case 5:
                    res = R.mipmap.find_original;
                    break;
                case 4: //新书
                case 6:
                    res = R.mipmap.find_new_book;
                    break;
                case 7: //任务中心
                    res = R.mipmap.find_task;
                    break;
                case 8:
                    res = R.mipmap.find_return_code;
                    break;
                case 9: //活动
                case 11:
                    res = R.mipmap.find_activity;
                    break;
                case 12: //社区
                    res = R.mipmap.find_community;
                    break;
                default:
                    res = R.mipmap.find_default;
                    break;
            }
        }
        return res;
    }

}
