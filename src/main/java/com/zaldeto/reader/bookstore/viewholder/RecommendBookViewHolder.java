/*
 * Binds one recommended-book row: cover, corner badge, category, author, serial or finished
 * status, word count, an optional top reason beside the title, a strip of tags and a description.
 * bind is the entry point. It calls showTopReason, which waits for layout and measures widths
 * before it calls bindReason, and it calls addTags, which builds each tag through createTagView.
 * Because holders are recycled, bind resets the badge, category, author, status, reason and tag
 * views on every pass. The category, author, subject and tag click handlers each report a "Tag"
 * event whose type string marks where the click came from.
 */
package com.zaldeto.reader.bookstore.viewholder;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.RoundRectImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.mapping.BookTagBean;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendBookData;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendReason;
import com.zaldeto.reader.bookstore.mapping.bookstore.SubjectTag;
import com.zaldeto.reader.bookstore.mapping.search.SearchParam;
import com.zaldeto.reader.bookstore.ui.activity.RecommendRankActivity;
import com.zaldeto.reader.bookstore.ui.activity.SearchResultActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.helper.BookCoverUtils;
import com.zaldeto.reader.common.helper.BookTimeLimitedUtils;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.discover.mapping.discover.TopicListData;
import com.zaldeto.reader.discover.ui.activity.CategoryBookActivity;

import java.util.HashMap;

public class RecommendBookViewHolder extends TitleViewHolder {
    /**
     * Any of these views is null when the inflated layout lacks its id; bind and its helpers check
     * each one before use.
     */
    public RoundRectImageView coverImage;
    public ImageView cornerImage;
    public RelativeLayout titleBar;
    public TextView titleView;
    public TextView topReasonView;
    public TextView categoryView;
    public CircleImageView authorAvatar;
    public TextView authorNameView;
    public TextView finishStatusView;
    public TextView wordCountView;
    public TextView recommendReasonView;
    public TextView describeView;
    public HorizontalScrollView tagScrollView;
    public LinearLayout tagLayout;
    public View dividerView;

    public RecommendBookViewHolder(View itemView) {
        super(itemView);
        // Each cast needs the layout's view under that id to be of the stated type, or
        // construction throws ClassCastException.
        coverImage = (RoundRectImageView) itemView.findViewById(R.id.iv_picture);
        cornerImage = (ImageView) itemView.findViewById(R.id.iv_corner);
        titleBar = (RelativeLayout) itemView.findViewById(R.id.rl_title_bar);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        topReasonView = (TextView) itemView.findViewById(R.id.tv_top_recommend_reason);
        categoryView = (TextView) itemView.findViewById(R.id.tv_category_name);
        authorAvatar = (CircleImageView) itemView.findViewById(R.id.iv_author_avatar);
        authorNameView = (TextView) itemView.findViewById(R.id.tv_author_name);
        finishStatusView = (TextView) itemView.findViewById(R.id.tv_finish_status);
        wordCountView = (TextView) itemView.findViewById(R.id.tv_word_count);
        recommendReasonView = (TextView) itemView.findViewById(R.id.tv_recommend_reason);
        describeView = (TextView) itemView.findViewById(R.id.tv_describe);
        tagScrollView = (HorizontalScrollView) itemView.findViewById(R.id.scrollview_tag);
        tagLayout = (LinearLayout) itemView.findViewById(R.id.ll_tag);
        dividerView = itemView.findViewById(R.id.item_divider);
    }

    /**
     * mContext must be an Activity, because the author click and addTags cast it; dataInfo must be
     * non-null, since its fields are read without a check.
     */
    public void bind(final Context mContext, final RecommendBookData dataInfo) {

        if (titleView != null) {
            // An empty title leaves the view's previous text unchanged.
            if (!TextUtils.isEmpty(dataInfo.title)) {
                titleView.setText(dataInfo.title);
            }
        }

        if (coverImage != null) {
            BookCoverUtils.loadBookCover(mContext, coverImage, dataInfo.coverUrl);
        }

        // The badge is picked in priority order: free-time window, then level one or two, then
        // chargeType 0. A book that is both in its free window and level one therefore shows
        // marks5.
        if (cornerImage != null) {
            //限免
            if (BookTimeLimitedUtils.isWithinFreeTime(dataInfo.freeInfo)) {
                cornerImage.setBackgroundResource(R.mipmap.bookcity_recommend_marks5);
                cornerImage.setVisibility(View.VISIBLE);
                //推荐
            } else if (dataInfo.level == RecommendBookData.BOOK_LEVEL_ONE || dataInfo.level == RecommendBookData.BOOK_LEVEL_TWO) {
                cornerImage.setBackgroundResource(R.mipmap.bookcity_recommend_marks);
                cornerImage.setVisibility(View.VISIBLE);
                //免费
            } else if (dataInfo.chargeType == 0) {
                cornerImage.setBackgroundResource(R.mipmap.bookcity_recommend_marks2);
                cornerImage.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the badge's space in the layout, so the row's geometry is the
                // same whether or not a badge shows.
                cornerImage.setVisibility(View.INVISIBLE);
            }
        }

        if (categoryView != null) {
            if (!TextUtils.isEmpty(dataInfo.catName)) {
                categoryView.setText(dataInfo.catName);
                // A new listener is attached on each bind, so the click captures this bind's
                // dataInfo and not a recycled row's.
                categoryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CategoryBookActivity.startWithFilters(mContext,
                                0, dataInfo.catId, dataInfo.catName, 100, 100);

                        //标签点击统计
                        HashMap<String, String> tags = new HashMap<String, String>();
                        tags.put("id", dataInfo.catId);
                        tags.put("type", "4");
                        // Type "4" marks the event as a category click.
                        StatReporter.reportEventMap(BaseApplication.getContext(), "Tag", tags);
                    }
                });
            } else {
                // Clearing both the text and the listener stops a recycled row from keeping the
                // previous book's category or its click target.
                categoryView.setText("");
                categoryView.setOnClickListener(null);
            }
        }

        //作者
        if (authorAvatar != null) {
            // The avatar is requested on every bind; the same resource serves as placeholder and
            // error image, so a missing or failed photo still shows the default avatar.
            ImageRequest request = new ImageRequest.Builder()
                    .setSource(dataInfo.profilePhoto)
                    .setPlaceholder(R.mipmap.global_list_avatar)
                    .setErrorResId(R.mipmap.global_list_avatar)
                    .setTarget(authorAvatar)
                    .build();
            ImageLoader.getInstance().loadImage(mContext, request);
        }
        if (authorNameView != null) {
            if (!TextUtils.isEmpty(dataInfo.authorName)) {
                authorNameView.setText(dataInfo.authorName);
                authorNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast throws ClassCastException at click time if mContext is not an
                        // Activity.
                        SearchResultActivity.start((Activity) mContext, SearchParam.SEARCH_TYPE_AUTHOR, dataInfo.authorName);
                        //标签点击统计
                        HashMap<String, String> tags = new HashMap<String, String>();
                        // Type "5" marks an author click; unlike the other clicks it sends no id.
                        tags.put("type", "5");
                        StatReporter.reportEventMap(BaseApplication.getContext(), "Tag", tags);
                    }
                });
            } else {
                authorNameView.setText("");
                authorNameView.setOnClickListener(null);
            }
        }

        if (finishStatusView != null) {
            // These defaults describe the serial style; the finished branch overrides every one of
            // them.
            int normalColor = ContextCompat.getColor(mContext, R.color.gray_8D8D8D);
            int color = normalColor;
            int textSize = 13;
            int paddingLeft = 0;
            int paddingTop = 0;
            int paddingRight = 0;
            int paddingBottom = 0;
            int backgroundId = R.color.transparent;

            // New layout params with a 5 dp right margin replace whatever the view had on each
            // bind.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = DeviceUtils4.dipToPx(mContext, 5);

            String statusStr = "";
            // Only status 1 counts as serial; every other value, 0 or unknown included, gets the
            // finished badge: white 10 sp text, 3 dp by 1 dp padding and a shaped background.
            if (dataInfo.status == 1) {
                statusStr = mContext.getString(R.string.tv_book_detail_activity_book_status_serial);
                color = ContextCompat.getColor(mContext, R.color.gray_8D8D8D);
            } else {
                statusStr = mContext.getString(R.string.tv_recommend_list_book_status_finish);
                color = ContextCompat.getColor(mContext, R.color.white_FFFFFF);
                paddingLeft = DeviceUtils4.dipToPx(mContext, 3);
                paddingTop = DeviceUtils4.dipToPx(mContext, 1);
                paddingRight = DeviceUtils4.dipToPx(mContext, 3);
                paddingBottom = DeviceUtils4.dipToPx(mContext, 1);
                textSize = 10;
                backgroundId = R.drawable.shape_bookstore_finish_status;
            }

            // Text, colour, size, padding and background are all set on every bind, so a recycled
            // row never keeps the other style's badge look.
            finishStatusView.setText(statusStr);
            finishStatusView.setTextColor(color);
            finishStatusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            finishStatusView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            finishStatusView.setBackgroundResource(backgroundId);
            finishStatusView.setLayoutParams(layoutParams);
        }

        if (wordCountView != null) {
            // An empty word count leaves the previous text in place.
            if (!TextUtils.isEmpty(dataInfo.words)) {
                wordCountView.setText(dataInfo.words);
            }
        }

        //在标题同行显示置顶推荐理由
        showTopReason(mContext, dataInfo);

        //有标签时简介显示两行，否则显示三行
        boolean hasTags = false;
        if (tagScrollView != null && tagLayout != null) {
            // Hidden first, so a row with no tags, or whose views are missing, never shows a
            // recycled row's tag strip.
            tagScrollView.setVisibility(View.GONE);
            // A subject alone is enough to count as having tags, even when tagList is null or
            // empty.
            if (dataInfo.subject != null) {
                hasTags = true;
            } else if (dataInfo.tagList != null && dataInfo.tagList.size() > 0) {
                hasTags = true;
            }
            if (hasTags) {
                tagScrollView.setVisibility(View.VISIBLE);
                // Old tag views are removed before new ones are added; otherwise tags from earlier
                // binds would pile up.
                tagLayout.removeAllViews();
                addTags((Activity) mContext, tagLayout, dataInfo);
            }
        }

        if (describeView != null) {
            // With tags the description gets 2 lines, otherwise 3, so both layouts take about the
            // same height.
            describeView.setMaxLines(hasTags ? 2 : 3);
            describeView.setText(dataInfo.describe);
        }

    }

    /**
     * 若置顶推荐理由与小说标题同行显示不下，则置顶推荐理由不显示
     */
    private void showTopReason(final Context mContext, final RecommendBookData dataInfo) {
        // Returns without any change when the context or data is null, so any reason views keep
        // their earlier state.
        if (mContext == null || dataInfo == null) {
            return;
        }

        final RelativeLayout titleBarLayout = this.titleBar;
        final TextView titleText = this.titleView;
        final TextView topReason = this.topReasonView;
        final TextView recommendReason = this.recommendReasonView;

        // All four views are needed; without any one of them the method returns early and changes
        // no visibility.
        if (titleBarLayout == null || titleText == null || topReason == null || recommendReason == null) {
            return;
        }

        // Both reason views start hidden on each bind; only topReason can be shown again below,
        // through bindReason.
        topReason.setVisibility(View.GONE);
        recommendReason.setVisibility(View.GONE);

        // Only the first reason in the list is ever considered; the rest are ignored.
        if (dataInfo.commendReason == null || dataInfo.commendReason.size() == 0) {
            return;
        }

        final RecommendReason firstReason = dataInfo.commendReason.get(0);
        if (firstReason == null || TextUtils.isEmpty(firstReason.reason)) {
            return;
        }

        //布局完成后测量宽度
        titleBarLayout.post(new Runnable() {
            @Override
            public void run() {
                // The check is posted to the title bar so it runs after layout; before layout
                // getWidth returns 0 and the reason would never fit.
                int maxWidth = titleBarLayout.getWidth();
                float totalWidth = 0;
                float titleWidth = 0;
                float reason1Width = 0;

                TextPaint titlePaint = titleText.getPaint();
                TextPaint reasonPaint = topReason.getPaint();

                // The title is measured with the title view's own paint and the reason with the
                // reason view's, so the fonts and sizes match what is drawn.
                titleWidth = TextUtils.isEmpty(dataInfo.title) ? 0 : titlePaint.measureText(dataInfo.title);
                // 20 is passed through dipToPx and added as room for the reason view's
                // surroundings. Example: a bar 300 px wide, a title of 180 px and a reason of 90
                // px plus 40 px gives 310, which is not below 300, so the reason stays hidden.
                reason1Width = reasonPaint.measureText(firstReason.reason) + DeviceUtils4.dipToPx(mContext, 20);

                totalWidth = titleWidth + reason1Width;
                //显示得下才显示置顶理由
                if (maxWidth > totalWidth) {
                    // The strict comparison means a total exactly equal to the bar width is also
                    // left hidden.
                    bindReason(mContext, topReason, firstReason);
                }

            }
        });

    }

    /**
     * 绑定推荐理由
     */
    private void bindReason(final Context mContext, TextView recommendReason, final RecommendReason reasonInfo) {
        // Null inputs or an empty reason leave the view hidden, as showTopReason left it.
        if (mContext == null || recommendReason == null || reasonInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(reasonInfo.reason)) {
            return;
        }

        // Only called once the width check passes, so the view becomes visible only when it fits
        // beside the title.
        recommendReason.setVisibility(View.VISIBLE);
        recommendReason.setText(reasonInfo.reason);
        recommendReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rank reasons open the rank screen and H5 reasons open a web view; any other type
                // gives a click that does nothing.
                if (reasonInfo.type == RecommendReason.TYPE_RANK) {
                    RecommendRankActivity.start(mContext, reasonInfo.title, reasonInfo.id, true);
                } else if (reasonInfo.type == RecommendReason.TYPE_H5) {
                    if (!TextUtils.isEmpty(reasonInfo.url)) {
                        OpenWebViewActivity.startWithId(mContext, reasonInfo.title, reasonInfo.url, reasonInfo.id);
                    } else {
                        // An H5 reason with an empty url shows a toast and does not open a page.
                        ToastUtils.showToast(mContext, mContext.getString(R.string.toast_recommend_list_url_null));
                    }
                }
            }
        });
    }

    /**
     * 添加标签
     */
    private void addTags(final Activity mContext, LinearLayout tagLayout, final RecommendBookData dataInfo) {
        // Tags are appended to tagLayout; bind clears the layout first, so this method never
        // removes views itself.
        if (mContext == null || tagLayout == null || dataInfo == null) {
            return;
        }

        //专区标签不为空时先加
        if (dataInfo.subject != null) {
            // The subject tag is added before the list tags, so it always sits leftmost when
            // present.
            final SubjectTag subject = dataInfo.subject;
            int color = ContextCompat.getColor(mContext, R.color.brown_905C55);
            // createTagView returns null for an empty subject title, and that tag is then skipped
            // while the strip stays visible.
            TextView textView = createTagView(mContext, subject.title, color, R.drawable.shape_book_tag_bg);
            if (textView != null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Right margin of 10 dp separates the subject tag from the tags that follow it.
                layoutParams.rightMargin = DeviceUtils4.dipToPx(mContext, 10);
                textView.setLayoutParams(layoutParams);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With a url the subject opens as a topic page, built from the subject's
                        // fields; without one it only shows a toast.
                        if (!TextUtils.isEmpty(subject.url)) {
                            TopicListData.TopicData topicData = new TopicListData.TopicData();
                            topicData.id = subject.id;
                            topicData.banner = subject.banner;
                            topicData.title = subject.title;
                            topicData.describe = subject.describe;
                            topicData.subjectDetailPath = subject.url;

                            OpenWebViewActivity.startFromTopic(mContext, subject.title, subject.url, subject.id, true, topicData);
                        } else {
                            ToastUtils.showToast(mContext, mContext.getString(R.string.toast_recommend_list_url_null));
                        }
                        // The event is reported whether or not a url was present; type "1" marks a
                        // subject click.
                        HashMap<String, String> tags = new HashMap<String, String>();
                        tags.put("id", subject.id);
                        tags.put("type", "1");
                        StatReporter.reportEventMap(mContext, "Tag", tags);
                    }
                });
                // Only tags that createTagView actually built are added.
                tagLayout.addView(textView);
            }
        }

        //添加标签
        if (dataInfo.tagList != null && dataInfo.tagList.size() > 0) {
            // len is read once; the loop depends on the list not changing while tags are built.
            final int len = dataInfo.tagList.size();
            for (int i = 0; i < len; i++) {
                final BookTagBean bean = dataInfo.tagList.get(i);
                // Null entries are skipped but still take up an index.
                if (bean != null) {
                    int color = ContextCompat.getColor(mContext, R.color.gray_626262);
                    TextView textView = createTagView(mContext, bean.display, color, R.drawable.shape_book_tag_bg);
                    if (textView != null) {
                        // All tags except the list's last index get a 10 dp right margin; the last
                        // keeps the layout's default parameters. Because the check uses the index,
                        // if the final entry is null or untitled the tag before it still keeps its
                        // margin.
                        if (i < len - 1) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.rightMargin = DeviceUtils4.dipToPx(mContext, 10);
                            textView.setLayoutParams(layoutParams);
                        }
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The search uses tagName, while the label shown comes from
                                // display, so the two may differ.
                                SearchResultActivity.start(mContext, SearchParam.SEARCH_TYPE_TAG, bean.tagName);
                                HashMap<String, String> tags = new HashMap<String, String>();
                                tags.put("id", bean.id);
                                tags.put("type", "2");
                                // Type "2" marks a list-tag click, reported with the tag's id.
                                StatReporter.reportEventMap(mContext, "Tag", tags);
                            }
                        });
                        tagLayout.addView(textView);
                    }
                }
            }
        }
    }

    /**
     * Builds one styled tag label, or returns null when the context is null or the title is empty;
     * callers must handle the null.
     */
    public TextView createTagView(Context mContext, String title, int titleColor, int backgroundId) {
        TextView textView = null;
        if (mContext != null && !TextUtils.isEmpty(title)) {
            textView = new TextView(mContext);
            // The label is limited to one ellipsized line and a maximum width of 270 through
            // dipToPx, so a long tag cannot fill the whole strip.
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(1);
            textView.setMaxWidth(DeviceUtils4.dipToPx(mContext, 270));
            // 13 left and right and 4 top and bottom, each through dipToPx, set the tag's space
            // inside its background shape.
            textView.setPadding(
                    DeviceUtils4.dipToPx(mContext, 13), DeviceUtils4.dipToPx(mContext, 4),
                    DeviceUtils4.dipToPx(mContext, 13), DeviceUtils4.dipToPx(mContext, 4));
            textView.setTextColor(titleColor);
            textView.setBackgroundResource(backgroundId);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setText(title);
        }
        return textView;
    }

}
