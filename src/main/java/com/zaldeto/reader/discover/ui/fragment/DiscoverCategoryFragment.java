/*
 * Shows one group of discover categories in a two-column grid and opens a book list for a tapped
 * category. onCreateView builds the grid and adapter, then loadArguments reads the category type,
 * the shown list and the full wrapped list from the fragment arguments and hands the shown list to
 * the adapter. The click listener maps a tapped position back into that same list and passes type,
 * id, name and both lists to CategoryBookActivity. onDestroy clears the lists and drops the view
 * and adapter references.
 */
package com.zaldeto.reader.discover.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.widget.recyclerview.GridSpacingItemDecoration;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.discover.ui.activity.DiscoverCategoryActivity;
import com.zaldeto.reader.discover.adapter.DiscoverCategoryAdapter;
import com.zaldeto.reader.discover.mapping.discover.DiscoverCategory;
import com.zaldeto.reader.discover.mapping.discover.DiscoverCategoryWrap;
import com.zaldeto.reader.discover.ui.activity.CategoryBookActivity;

import java.util.ArrayList;

public class DiscoverCategoryFragment extends Fragment {
    private RecyclerView recyclerView = null;

    /**
     * Stays 0 when there are no arguments at all; loadArguments falls back to 1 when arguments
     * exist but lack the type key.
     */
    private int categoryType = 0;
    private ArrayList<DiscoverCategory> categoryList = null;
    private ArrayList<DiscoverCategoryWrap> categoryAll = null;

    private DiscoverCategoryAdapter adapter = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover_category, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        if (recyclerView != null) {
            adapter = new DiscoverCategoryAdapter(getActivity());
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerView.setAdapter(adapter);
            // The decoration uses 2 columns to match the GridLayoutManager span, and its spacing
            // is 16dp converted to pixels for the device.
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DeviceUtils4.dipToPx((Context) getActivity(), 16), true));
        }
        // Runs after the adapter is created so the argument list can be handed to it; if the
        // RecyclerView id is not found, the adapter stays null and the lists are only stored.
        loadArguments();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recyclerView = null;
        adapter = null;
        if (categoryList != null) {
            categoryList.clear();
            categoryList = null;
        }

        if (categoryAll != null) {
            categoryAll.clear();
            categoryAll = null;
        }
        System.gc();
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            categoryType = arguments.getInt(DiscoverCategoryActivity.KEY_CATEGORY_CLAZZ, 1);
            categoryList = arguments.getParcelableArrayList(DiscoverCategoryActivity.KEY_CATEGORY_LIST);
            categoryAll = arguments.getParcelableArrayList(DiscoverCategoryActivity.KEY_CATEGORY_ALL);

            if (adapter != null) {
                adapter.setCategories(categoryList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Positions index categoryList directly, so a tap is ignored when the list is absent
            // or the position falls outside 0 to size minus one.
            if (categoryList != null && position < categoryList.size() && position >= 0) {
                DiscoverCategory category = categoryList.get(position);
                if (category != null) {
                    CategoryBookActivity.startWithCategoryLists(getActivity(),
                            categoryType,
                            category.id,
                            category.categoryName,
                            categoryList,
                            categoryAll);
                }
            }
        }
    };
}
