package com.zaldeto.reader.bookshelf.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.common.CommonTestSupport;

import org.junit.Test;

/**
 * The end page of a book (J22) shows a recommended book that the server names.
 */
public class EndpageJobTest extends CommonTestSupport {

    @Test
    public void endPageShowsItsRecommendation() throws Exception {
        start();
        NovelRecord record = new NovelRecord();
        record.setBid("5001");
        record.setBookName("灯塔守夜人");
        EndpageActivity.start(app(), record, 2, 3, "5001003", "第三章 归航");
        EndpageActivity activity = started(EndpageActivity.class);

        // The end page names one of the other books in its recommendation.
        View root = activity.getWindow().getDecorView();
        await(() -> {
            for (String name : new String[] {"星河剑录", "春日来信"}) {
                TextView shown = shown(root, name);
                if (shown != null && shown.getId() == R.id.tv_recommend_name) {
                    return true;
                }
            }
            return false;
        });
    }
}
