/*
 * Shows a reading-progress panel with a seek bar, a progress bubble and previous/next chapter
 * buttons. It works in two modes: for a GenuineReadActivity not in localMode, seek positions are
 * chapter indexes; otherwise they are thousandths of the book, from 0 to 1000. updateSchedule
 * loads the chapter list and positions, so chapter mode relies on it having run first. Dragging
 * previews the target in onProgressChanged, and releasing opens the chapter or jumps to the text
 * offset. Drag starts and step buttons record lastProgress, which the bubble's return button
 * restores before replaying the stop-drag jump.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ViewUtils;
import com.zaldeto.baselib.widget.readview.BaseBookReadView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineEventManager;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.LocalReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.LocalReadPresenter;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.widget.ReadProgressbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择进度
 */
public class SelectScheduleView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ReadProgressbar.ReturnClickListener {

    private final BaseBookReadView readView;
    private Context context;
    private BaseReadActivity readActivity;
    private ReadProgressbar progressBar;
    private SeekBar seekBar;
    private TextView lessView;
    private TextView plusView;
    /**
     * When true, the thousandths branch is used even if the activity is a GenuineReadActivity.
     */
    private final boolean localMode;

    public SelectScheduleView(BaseReadActivity activity, BaseBookReadView readView, boolean localMode) {
        super(activity);
        this.context = ZaldeToApplication.getAppContext();
        this.readActivity = activity;
        this.readView = readView;
        this.localMode = localMode;
        initViews();
    }

    public void initViews() {
        View.inflate(getContext(), R.layout.layout_select_schedule, this);

        progressBar = (ReadProgressbar) findViewById(R.id.readProgressbar);
        progressBar.setReturnOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.sb_schedule);
        seekBar.setOnSeekBarChangeListener(this);
        lessView = (TextView) findViewById(R.id.tv_less);
        plusView = (TextView) findViewById(R.id.tv_plus);

    }

    public void updateSchedule() {
        if (!localMode && readActivity instanceof GenuineReadActivity) {
            GenuineReadActivity genuineReadActivity = (GenuineReadActivity) readActivity;
            chapters = ((GenuineEventManager) genuineReadActivity.eventManager).chapters;
            if (chapters == null) {
                // A null list is replaced with an empty one so the size checks below and in the
                // other methods work.
                chapters = new ArrayList<>();
            }

            if (chapters.isEmpty()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
            }
            // Positions run from 0 to size-1; 120 chapters give 0 to 119.
            int max = chapters.size() - 1;
            seekBar.setMax(max);
            int currentPos = ((GenuineEventManager) genuineReadActivity.eventManager).currentInfo.index;
            // The current chapter index is clamped into range: index 130 with 120 chapters becomes
            // 119.
            if (currentPos < 0) {
                currentPos = 0;
            } else if (currentPos > max) {
                currentPos = max;
            }
            seekBar.setProgress(currentPos);
            updatePrevButton();
            updateNextButton();
            progressBar.setMaxProgress(max);
            progressBar.setProgress(currentPos);
        } else {
            // The event manager's progress is a percentage, scaled by 10 into thousandths: 37.5
            // becomes 375, clamped to 0 to 1000.
            int progress = (int) (readActivity.eventManager.getProgress() * 10);
            if (progress < 0) {
                progress = 0;
            } else if (progress > 1000) {
                progress = 1000;
            }
            seekBar.setMax(1000);
            seekBar.setProgress(progress);
            // Chapter stepping has no meaning in this mode, so its buttons are hidden.
            lessView.setVisibility(GONE);
            plusView.setVisibility(GONE);
            findViewById(R.id.ll_less_or_plus).setVisibility(GONE);
            progressBar.setMaxProgress(1000);
            progressBar.setProgress(progress);
        }
    }


    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped so a single tap opens only one chapter.
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.tv_less) {
            if (!localMode && readActivity instanceof GenuineReadActivity && seekBar.getProgress() > 0) {
                GenuineReadActivity genuineReadActivity = (GenuineReadActivity) readActivity;
                // Saves the position before the step so the return button can go back.
                lastProgress = seekBar.getProgress();
                int progress = seekBar.getProgress() - 1;
                // The seek position is the chapter index.
                String chapterId = chapters.get(progress).id;
                ((GenuineEventManager) genuineReadActivity.eventManager).openChapter(chapterId);
                // setProgress also fires onProgressChanged, which refreshes the bubble and the
                // enabled state of both buttons.
                seekBar.setProgress(progress);
                showProgress(progress);
                progressBar.setReturnVisible(true);
                progressBar.invalidate();

                StatReporter.reportEventPair(readActivity, "Click", "name", "reader10");
            }
        } else if (v.getId() == R.id.tv_plus) {
            // Stepping forward stops at the last chapter, size-1.
            if (!localMode && readActivity instanceof GenuineReadActivity && seekBar.getProgress() < chapters.size() - 1) {
                lastProgress = seekBar.getProgress();
                GenuineReadActivity genuineReadActivity = (GenuineReadActivity) readActivity;
                int progress = seekBar.getProgress() + 1;
                String chapterId = chapters.get(progress).id;
                ((GenuineEventManager) genuineReadActivity.eventManager).openChapter(chapterId);
                seekBar.setProgress(progress);
                showProgress(progress);
                progressBar.setReturnVisible(true);
                progressBar.invalidate();
                StatReporter.reportEventPair(readActivity, "Click", "name", "reader11");
            }
        }
    }

    private List<ChapterCatalog> chapters;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Thousandths are shown as a percentage: 375 becomes 37.5.
        if (localMode) {
            float value = (progress / 10.0f);
            progressBar.setTitle(context.getString(R.string.format_readview_progress, value));
            progressBar.setProgress(progress);
            progressBar.invalidate();
        } else if (readActivity instanceof GenuineReadActivity) {
            showProgress(progress);
            updatePrevButton();
            updateNextButton();
        }
    }

    private void showProgress(int progress) {
        // The title is the chapter name when the index is in range, otherwise empty.
        progressBar.setTitle(chapters != null && chapters.size() > progress ? chapters.get(progress).name : "");
        float value = 0;
        if (chapters != null && !chapters.isEmpty()) {
            // The percentage is index/size*100: index 30 of 120 chapters gives 25.0, so the first
            // chapter shows 0.
            value = progress * 1.0f / chapters.size();
            value = 100 * value;
        }
        progressBar.setSubTitle(context.getString(R.string.format_readview_progress, value));
        progressBar.setProgress(progress);
        progressBar.invalidate();
    }

    /**
     * The seek position before the latest drag or step, restored by onReturnClick.
     */
    private int lastProgress;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (localMode || !(readActivity instanceof GenuineReadActivity)) {
            float value = (readActivity.eventManager.getProgress());
            progressBar.setTitle(context.getString(R.string.format_readview_progress, value));
        } else {
            String chapterName = ((GenuineEventManager) ((GenuineReadActivity) readActivity).eventManager).getCurrentChapterName();
            progressBar.setTitle(chapterName);
            float value = (readActivity.eventManager.getProgress());
            progressBar.setSubTitle(context.getString(R.string.format_readview_progress, value));
        }
        // Records the position before the drag so the return button can undo it.
        lastProgress = seekBar.getProgress();
        progressBar.setReturnVisible(true);
        progressBar.invalidate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (localMode || !(readActivity instanceof GenuineReadActivity)) {
            if (readActivity instanceof LocalReadActivity) {
                LocalReadActivity localReadActivity = (LocalReadActivity) readActivity;
                LocalReadPresenter localReadPresenter = (LocalReadPresenter) localReadActivity.eventManager;
                // Turns thousandths into a fraction of the book's total length: 375 with a length
                // of 200,000 gives offset 75,000.
                float progress = seekBar.getProgress();
                progress /= 1000;
                int offset = localReadPresenter.getTotalLength();
                offset = Math.round(offset * progress);
                localReadPresenter.jumpToPage(offset, false);
                readView.invalidate();
            }

        } else {
            GenuineReadActivity genuineReadActivity = (GenuineReadActivity) readActivity;
            // Opens the chapter at the released index, using the list loaded by updateSchedule.
            String chapterId = chapters.get(seekBar.getProgress()).id;
            ((GenuineEventManager) genuineReadActivity.eventManager).openChapter(chapterId);
            StatReporter.reportEventPair(readActivity, "Click", "name", "reader2");
        }

    }

    private void updateNextButton() {
        // The listener is removed along with disabling, so the last chapter's plus button cannot
        // reach onClick.
        if (chapters != null && chapters.size() != 0 && seekBar.getProgress() != chapters.size() - 1) {
            plusView.setEnabled(true);
            plusView.setOnClickListener(this);
        } else {
            plusView.setEnabled(false);
            plusView.setOnClickListener(null);
        }
    }


    private void updatePrevButton() {
        // The previous button is live only when there are chapters and the position is past the
        // first.
        if (chapters != null && chapters.size() != 0 && seekBar.getProgress() != 0) {
            lessView.setEnabled(true);
            lessView.setOnClickListener(this);
        } else {
            lessView.setEnabled(false);
            lessView.setOnClickListener(null);
        }
    }

    public void release() {

    }

    @Override
    public void onReturnClick() {
        // Restoring the progress fires onProgressChanged for the preview. Calling
        // onStopTrackingTouch then performs the real jump back, including its stat report in
        // chapter mode.
        seekBar.setProgress(lastProgress);
        progressBar.setReturnVisible(false);
        progressBar.invalidate();
        onStopTrackingTouch(seekBar);
    }
}
