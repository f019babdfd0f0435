/*
 * Extends the followed-post holder with the text content view and three alternative photo
 * arrangements within one row. These are a LinearLayout with three image slots, a second
 * LinearLayout with two image slots, and a NoScrollingGridView. All are looked up once, after the
 * shared widgets. Which arrangement gets filled is left to the caller, which reaches each
 * container through its getter.
 */
package com.zaldeto.reader.me.feed.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.common.ui.commonview.NoScrollingGridView;

public class FollowThreePhotoViewHolder extends FollowPostViewHolder {

    private EmojiTextView content;

    private ImageView photoOne;
    private ImageView photoTwo;
    private ImageView photoThree;

    /**
     * These are the slots of the second arrangement; the TypeTwo suffix ties them to
     * threeLayoutTwo rather than threeLayoutOne.
     */
    private ImageView photoOneTypeTwo;
    private ImageView photoTwoTypeTwo;

    private NoScrollingGridView photoGrid;

    private LinearLayout threeLayoutOne;
    private LinearLayout threeLayoutTwo;

    public FollowThreePhotoViewHolder(View itemView) {
        super(itemView);
        if (null != itemView) {
            content = (EmojiTextView) itemView.findViewById(R.id.tv_dynamic_content);
            // Each container is looked up before its image slots, but the order carries no
            // dependency, since every lookup searches the whole row view.
            threeLayoutOne = (LinearLayout) itemView.findViewById(R.id.ll_three_photo_type_one);
            photoOne = (ImageView) itemView.findViewById(R.id.iv_photo_one);
            photoTwo = (ImageView) itemView.findViewById(R.id.iv_photo_two);
            photoThree = (ImageView) itemView.findViewById(R.id.iv_photo_three);
            threeLayoutTwo = (LinearLayout) itemView.findViewById(R.id.ll_three_photo_type_two);
            photoOneTypeTwo = (ImageView) itemView.findViewById(R.id.iv_photo_one_type_two);
            photoTwoTypeTwo = (ImageView) itemView.findViewById(R.id.iv_photo_two_type_two);
            // The grid id gridView_Photos is shared with GridPhotoPostViewHolder.
            photoGrid = (NoScrollingGridView) itemView.findViewById(R.id.gridView_Photos);
        }
    }

    public EmojiTextView getContent() {
        return content;
    }

    public ImageView getPhotoOne() {
        return photoOne;
    }

    public ImageView getPhotoTwo() {
        return photoTwo;
    }

    public ImageView getPhotoThree() {
        return photoThree;
    }

    public LinearLayout getThreeLayoutOne() {
        return threeLayoutOne;
    }

    public LinearLayout getThreeLayoutTwo() {
        return threeLayoutTwo;
    }

    public ImageView getPhotoOneTypeTwo() {
        return photoOneTypeTwo;
    }

    public ImageView getPhotoTwoTypeTwo() {
        return photoTwoTypeTwo;
    }

    public NoScrollingGridView getPhotoGrid() {
        return photoGrid;
    }
}
