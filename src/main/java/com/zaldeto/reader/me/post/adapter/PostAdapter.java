/*
 * Feeds a list of PersonPost into a RecyclerView through HeaderFooterAdapter's real-item hooks and
 * hands row creation and binding to PostItem delegates. getRealItemViewType maps a post's type to
 * a delegate and returns that delegate's view type. createHolder and bindHolder then find the
 * delegate again by that view type. setPosts and addPosts change the list without notifying the
 * RecyclerView, so callers must refresh it afterwards.
 */
package com.zaldeto.reader.me.post.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.me.adapter.post.holder.BasePostViewHolder;
import com.zaldeto.reader.me.post.item.PhotoGridPostItem;
import com.zaldeto.reader.me.post.item.PhotoOnePostItem;
import com.zaldeto.reader.me.post.item.PostItem;
import com.zaldeto.reader.me.post.item.WordOnlyPostItem;
import com.zaldeto.reader.me.mapping.post.PersonPost;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能 : post adapter
 */

public class PostAdapter extends HeaderFooterAdapter {

    /**
     * Keyed by PersonPost.type; each value reports its own view type, which getRealItemViewType
     * returns.
     */
    private SparseArray<PostItem> delegates = null;

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int realPosition) {
        bindHolder((BasePostViewHolder) holder, realPosition);
    }

    private final String tag = "PostAdapter";

    private Activity activity = null;
    /**
     * setPosts replaces this list wholesale, possibly with null; getRealItemCount treats null as
     * empty, and addPosts rebuilds it.
     */
    private List<PersonPost> posts = null;
    private @ItemType
    int displayMode;
    private ItemClickListener listener;

    public PostAdapter(Activity ctx) {
        super(ctx);
        this.activity = ctx;
        delegates = new SparseArray<>();
        posts = new ArrayList<>();
        initDelegates();
    }

    // display mode values
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {
        int TYPE_PRIMARY = 1;
        int TYPE_SECONDARY = 2;
    }


    /**
     * SparseArray.put replaces an existing key, so calling this again swaps the three delegates
     * instead of adding duplicates.
     */
    public void initDelegates() {
        delegates.put(1, new PhotoGridPostItem(1));
        delegates.put(2, new PhotoOnePostItem(2));
        delegates.put(3, new WordOnlyPostItem(3));
    }

    public BasePostViewHolder createHolder(ViewGroup parent, int viewType) {
        // findItemByViewType finds the delegate by view type. An unknown view type returns a
        // null holder.
        PostItem basePostItem = findItemByViewType(viewType);
        if (basePostItem == null) {
            return null;
        }
        return basePostItem.createViewHolder(LayoutInflater.from(activity), parent);

    }

    public void bindHolder(final BasePostViewHolder holder, final int position) {
        PostItem basePostItem = findItemByViewType(getRealItemViewType(position));
        if (basePostItem == null) {
            return;
        }
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks. The position reported is the one captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onItemClick(v, position);
                }
            }
        });
        // One delegate instance serves every row of its type, so it is pointed at this adapter on
        // each bind.
        basePostItem.setAdapter(this);
        basePostItem.bindView(activity, holder, getPost(position), position);
    }

    @Override
    public int getRealItemViewType(int position) {
        // For example, a post with type 2 finds the delegate stored under key 2 and returns that
        // delegate's view type. A post with type 7, or a null post, falls through to 1.
        PersonPost personPost = posts.get(position);
        if (personPost != null) {
            PostItem postItem = delegates.get(personPost.type);
            if (null != postItem) {
                return postItem.getViewType();
            }
        }
        return 1;
    }

    // finds the delegate whose view type matches
    private PostItem findItemByViewType(int viewType) {
        // Linear scan in ascending key order; if two delegates reported the same view type, the
        // one with the lower key wins.
        if (delegates != null) {
            for (int i = 0; i < delegates.size(); i++) {
                int key = delegates.keyAt(i);
                PostItem t = delegates.get(key);
                if (t != null && t.getViewType() == viewType) {
                    return t;
                }
            }
        }
        return null;
    }

    // sets the display mode
    public void setDisplayMode(@ItemType int mode) {
        // ItemType has source retention, so only build tooling checks the annotation, and any int
        // is stored at runtime.
        displayMode = mode;
    }

    public @ItemType
    int getDisplayMode() {
        return displayMode;
    }

    public void setPosts(List<PersonPost> posts) {
        this.posts = posts;
    }

    /**
     * Null or empty input changes nothing. With isInsertHead, the new posts go in front in a fresh
     * list; for example, current [A, B] plus [C] gives [C, A, B]. Otherwise they are appended in
     * place to the current list, which may be the list passed to setPosts.
     */
    public void addPosts(List<PersonPost> posts, boolean isInsertHead) {
        if (posts == null || posts.size() == 0) {
            return;
        }
        if (this.posts == null) {
            this.posts = new ArrayList<>();
        }
        if (isInsertHead) {
            List<PersonPost> newPosts = new ArrayList<>();
            newPosts.addAll(posts);
            newPosts.addAll(this.posts);
            this.posts = newPosts;
        } else {
            this.posts.addAll(posts);
        }
    }

    public List<PersonPost> getPosts() {
        return posts;
    }

    private PersonPost getPost(int position) {
        if (posts != null && posts.size() > position) {
            return posts.get(position);
        }
        return null;
    }

    @Override
    public int getRealItemCount() {
        return posts == null ? 0 : posts.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
