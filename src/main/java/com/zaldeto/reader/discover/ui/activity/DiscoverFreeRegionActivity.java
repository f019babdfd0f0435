/*
 * Shows a book filter screen: a DropDownMenu with four tabs, each holding a LabelContainer of
 * LabelViews, plus a toolbar toggle icon. initViews inflates the four menu views, hands them to
 * the menu with their titles, and registers a menu-click callback. That callback runs
 * bindFilterLabels, which unchecks every label and installs single-selection listeners. Each
 * listener stores the picked label's tag in categoryTag, statusTag, priceTag or sortTag, or
 * NULL_TAG once it is unchecked. The toggle starts from the stored default sex in
 * updateToggleIcon, and initData then flips it locally on each click. initData uses the
 * toolbarButton that updateToggleIcon assigns, so it relies on initViews having run first.
 */
package com.zaldeto.reader.discover.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.discover.adapter.DropDownAdapter;
import com.zaldeto.reader.discover.ui.childview.DropDownMenu;
import com.zaldeto.reader.discover.ui.childview.LabelContainer;
import com.zaldeto.reader.discover.ui.childview.LabelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscoverFreeRegionActivity extends BaseToolbarFragmentActivity {
    /**
     * Sentinel stored in a tag field when no label in that group is checked.
     */
    public static final String NULL_TAG = "TagNull";

    private DropDownMenu dropDownMenu;
    private DropDownAdapter sortAdapter;
    private LabelContainer categoryContainer;
    private LabelContainer statusContainer;
    private LabelContainer priceContainer;
    private LabelContainer sortContainer;

    /**
     * Each tag field holds the String tag of the checked label in its group, or NULL_TAG. Only the
     * listeners installed by bindFilterLabels write them.
     */
    private String categoryTag = NULL_TAG;
    private String statusTag = NULL_TAG, priceTag = NULL_TAG, sortTag = NULL_TAG;

    /**
     * Order must match the tabViews order built in initViews, since setup pairs title i with view
     * i.
     */
    private String[] tabTitles = {"全部", "状态", "价格", "排序"};
    private List<View> tabViews = new ArrayList<>();
    private TextView toolbarButton;
    /**
     * Holds a UserInfor sex constant; it is read from AppConfigStore in updateToggleIcon and
     * flipped between SEX_MALE and SEX_FEMALE by the click handler in initData.
     */
    private int toggleState;

    //排序选项
    private String[] sortOptions = {"按人气", "按更新", "按字数", "按价格", "按评分"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("分类找书");

    }

    @Override
    public void initViews() {
        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        // Re-binding on every menu click resets all four groups of labels to unchecked each time.
        dropDownMenu.setOnMenuClickListener(new DropDownMenu.OnMenuClickListener() {
            @Override
            public void onMenuClick() {
                bindFilterLabels();
            }
        });

        //排序菜单
        final ListView sortView = new ListView(this);
        // Arrays.asList gives a fixed-size list backed by sortOptions.
        sortAdapter = new DropDownAdapter(this, Arrays.asList(sortOptions));

        sortView.setDividerHeight(0);
        sortView.setAdapter(sortAdapter);

        //分类菜单
        View categoryView = View.inflate(this,R.layout.filter_category_layout,null);
        categoryContainer = (LabelContainer) categoryView.findViewById(R.id.container_filter_category);
        categoryContainer.getAllView();

        //状态菜单
        View statusView = View.inflate(this,R.layout.filter_status_layout,null);
        statusContainer = (LabelContainer) statusView.findViewById(R.id.container_filter_status);
        statusContainer.getAllView();

        //价格菜单
        View priceView = View.inflate(this,R.layout.filter_price_layout,null);
        priceContainer = (LabelContainer) priceView.findViewById(R.id.container_filter_price);
        priceContainer.getAllView();

        //排序菜单
        View sortMenuView = View.inflate(this,R.layout.filter_sort_layout,null);
        sortContainer = (LabelContainer) sortMenuView.findViewById(R.id.container_filter_sort);
        sortContainer.getAllView();

        View contentView = View.inflate(this, R.layout.filter_book_layout, null);

        View.inflate(this, R.layout.filter_book_layout2, null);

        // Added in the same order as tabTitles: category, status, price, sort.
        tabViews.add(categoryView);
        tabViews.add(statusView);
        tabViews.add(priceView);
        tabViews.add(sortMenuView);
        // Position 0 shows the first tab title instead of its own option, so the tab reads "全部".
        // Any other position shows its option; for example, position 2 sets "按字数". The menu is
        // then closed.
        sortView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                sortAdapter.setSelected(position);
                dropDownMenu.setTabText(position == 0 ? tabTitles[0] : sortOptions[position]);
                dropDownMenu.closeMenu();
            }
        });

        TextView contentText = new TextView(this);
        contentText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                               ViewGroup.LayoutParams.MATCH_PARENT));
        contentText.setText("内容显示区域");
        contentText.setGravity(Gravity.CENTER);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        // contentView becomes the body under the tabs; the four views become the tab panels.
        dropDownMenu.setup(Arrays.asList(tabTitles), tabViews, contentView);

        // Also assigns toolbarButton, which initData dereferences.
        updateToggleIcon();

    }

    /**
     * 更新toggle buttonIcon
     */
    public void updateToggleIcon() {
        toolbarButton = getSubTitleView();
        // SEX_MALE maps to global_off_normal and every other value maps to global_off_select. The
        // click handler in initData uses the same mapping.
        toggleState = AppConfigStore.getInstance().getDefaultSex();

        if (toggleState == UserInfor.SEX_MALE) {
            toolbarButton.setBackgroundResource(R.mipmap.global_off_normal);
        } else {
            toolbarButton.setBackgroundResource(R.mipmap.global_off_select);
        }
    }

    @Override
    public void initData() {
        // Each click swaps both icon and state: male becomes female with the select icon, and
        // anything else becomes male with the normal icon.
        toolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleState == UserInfor.SEX_MALE) {
                    toolbarButton.setBackgroundResource(R.mipmap.global_off_select);
                    toggleState = UserInfor.SEX_FEMALE;
                } else {
                    toolbarButton.setBackgroundResource(R.mipmap.global_off_normal);
                    toggleState = UserInfor.SEX_MALE;
                }
            }

        });
    }

    /**
     * 绑定筛选菜单的label,获取选中的筛选项
     */
    public void bindFilterLabels() {
        // Declared final so the anonymous listeners can capture the list and pass it to
        // deselectOthers.
        final ArrayList<View> categoryViews = categoryContainer.getAllView();
        for (int i = 0; i < categoryViews.size(); i++) {
            //全部初始化为未选中的状态
            ((LabelView) categoryViews.get(i)).setUnchecked();
        }
        //单选
        for (int i = 0; i < categoryViews.size(); i++) {
            ((LabelView) categoryViews.get(i)).setOnClickLabelListener(new LabelView.LabelClickListener() {
                @Override
                public void onLabelClick(View labelView, int checkedState) {
                    // Other labels are cleared before the tag is read, so at most one label in the
                    // group stays checked. The view's tag must be a String or the cast throws
                    // ClassCastException.
                    deselectOthers(categoryViews, labelView);
                    if (checkedState == LabelView.STATE_CHECKED) {
                        categoryTag = (String) labelView.getTag();
                    } else {
                        categoryTag = NULL_TAG;
                    }
                }
            });
        }

        // The status group follows the same reset-then-single-select pattern and writes statusTag.
        final ArrayList<View> statusViews = statusContainer.getAllView();
        for (int i = 0; i < statusViews.size(); i++) {
            //全部初始化为未选中的状态
            ((LabelView) statusViews.get(i)).setUnchecked();
        }
        //单选
        for (int i = 0; i < statusViews.size(); i++) {
            ((LabelView) statusViews.get(i)).setOnClickLabelListener(new LabelView.LabelClickListener() {
                @Override
                public void onLabelClick(View labelView, int checkedState) {
                    deselectOthers(statusViews, labelView);
                    if (checkedState == LabelView.STATE_CHECKED) {
                        statusTag = (String) labelView.getTag();
                    } else {
                        statusTag = NULL_TAG;
                    }
                }
            });
        }

        // The price group writes priceTag the same way.
        final ArrayList<View> priceViews = priceContainer.getAllView();
        for (int i = 0; i < priceViews.size(); i++) {
            //全部初始化为未选中的状态
            ((LabelView) priceViews.get(i)).setUnchecked();
        }
        //单选
        for (int i = 0; i < priceViews.size(); i++) {
            ((LabelView) priceViews.get(i)).setOnClickLabelListener(new LabelView.LabelClickListener() {
                @Override
                public void onLabelClick(View labelView, int checkedState) {
                    deselectOthers(priceViews, labelView);
                    if (checkedState == LabelView.STATE_CHECKED) {
                        priceTag = (String) labelView.getTag();
                    } else {
                        priceTag = NULL_TAG;
                    }
                }
            });
        }

        // The sort group writes sortTag the same way.
        final ArrayList<View> sortViews = sortContainer.getAllView();
        for (int i = 0; i < sortViews.size(); i++) {
            //全部初始化为未选中的状态
            ((LabelView) sortViews.get(i)).setUnchecked();
        }
        //单选
        for (int i = 0; i < sortViews.size(); i++) {
            ((LabelView) sortViews.get(i)).setOnClickLabelListener(new LabelView.LabelClickListener() {
                @Override
                public void onLabelClick(View labelView, int checkedState) {
                    deselectOthers(sortViews, labelView);
                    if (checkedState == LabelView.STATE_CHECKED) {
                        sortTag = (String) labelView.getTag();
                    } else {
                        sortTag = NULL_TAG;
                    }
                }
            });
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 单选筛选菜单的取消其他选中状态
     */
    private void deselectOthers(ArrayList<View> labels, View currentSelected) {
        // Matches by reference, so only the exact clicked view keeps its state. Every entry must
        // be a LabelView or the cast fails.
        for (int i = 0; i < labels.size(); i++) {
            LabelView lv = (LabelView)labels.get(i);
            if (lv != currentSelected) {
                lv.setUnchecked();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        // The layout must contain R.id.dropDownMenu, which initViews looks up.
        return R.layout.activity_discover_free_region;
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open menu; only a press with the menu closed leaves the screen.
        if (dropDownMenu.isMenuOpen()) {
            dropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }
}
