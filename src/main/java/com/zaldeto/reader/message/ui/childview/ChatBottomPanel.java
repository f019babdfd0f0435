/*
 * A chat input bar that switches between typed text, hold-to-record voice, an emoji panel and a
 * rose panel, and passes the user's actions to one OnBottomPanelEventListener. Click handlers open
 * one mode while closing the others and the soft keyboard. Showing a panel or the keyboard calls
 * notifyPanelChanged, but hiding one does not. Two flags hold shared state: isVoiceMode tracks
 * which input is visible, and isSendEnabled decides whether icons may change. setSendMsgEnabled
 * greys the controls out and raises a mask whose clicks are forwarded. A text watcher swaps the
 * image button for the send button once text exists. Touches on the record label turn into start,
 * move, cancel and end callbacks.
 */
package com.zaldeto.reader.message.ui.childview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.TextMeasure;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.EmojiEditText;
import com.zaldeto.reader.common.ui.commonview.EmojiPanelView;
import com.zaldeto.reader.message.mapping.rose.RosePrice;

import java.util.List;

/**
 * ChatActivity底部面板
 */
public class ChatBottomPanel extends LinearLayout implements View.OnClickListener {

    /**
     * Pixels above the record label's top edge at which a drag counts as a cancel. A y of -60 or
     * lower cancels, while -59 still counts as a move.
     */
    private static final int   CANCEL_OFFSET_Y      = 60;

    /**
     * Checked against text.getBytes(), which uses the platform default charset (UTF-8 on Android).
     * For example, 233 three-byte Chinese characters (699 bytes) pass, but 234 (702 bytes) are
     * rejected.
     */
    private static final int   MAX_TEXT_BYTES       = 700;

    private ImageView   roseButton          = null;
    private ImageView   voiceButton         = null;
    private TextView    recordText          = null;
    private EmojiEditText inputEditText     = null;
    private ImageView   emojiButton         = null;
    private ImageView   imageButton         = null;
    private TextView    sendButton          = null;
    private View        maskView            = null;
    private ChatPresentRosePanel rosePanel  = null;
    private EmojiPanelView emojiPanel       = null;

    private InputMethodManager inputMethodManager   = null;

    private Context context                         = null;

    private OnBottomPanelEventListener eventListener= null;

    /**
     * Only the voice-button branch sets this to true, and every showTextInput call clears it.
     */
    private boolean isVoiceMode                     = false;
    /**
     * While false, the show and hide helpers leave the icons alone, so the greyed icons from
     * setSendMsgEnabled stay in place.
     */
    private boolean isSendEnabled                   = true;

    public ChatBottomPanel(Context context) {
        this(context, null);
    }

    public ChatBottomPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated into this view before bindViews, because bindViews looks up the
     * children by id. The context is stored afterwards; that is fine, since it is read only inside
     * later callbacks.
     */
    public ChatBottomPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.chat_bottom_panel, this);
        bindViews();
        this.context = context;

        inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void bindViews(){
        roseButton  = (ImageView) findViewById(R.id.iv_rose);
        if(roseButton != null) {
            roseButton.setOnClickListener(this);
        }

        voiceButton = (ImageView) findViewById(R.id.iv_voice);
        if(voiceButton != null) {
            voiceButton.setOnClickListener(this);
        }

        inputEditText = (EmojiEditText) findViewById(R.id.et_chat);
        if(inputEditText != null){
            inputEditText.addTextChangedListener(new InputTextWatcher());
            inputEditText.setOnClickListener(this);
            // Gaining focus closes both panels so the keyboard is not stacked under them, and then
            // tells the listener the layout changed.
            inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        hideRosePanel();
                        hideEmojiPanel();
                        notifyPanelChanged();
                    }
                }
            });
        }

        recordText  = (TextView) findViewById(R.id.tv_record);
        recordText.setOnTouchListener(recordTouchListener);

        emojiButton = (ImageView) findViewById(R.id.iv_emoji);
        if(emojiButton != null) {
            emojiButton.setOnClickListener(this);
        }

        imageButton = (ImageView) findViewById(R.id.iv_image);
        if(imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        sendButton  = (TextView) findViewById(R.id.tv_send);
        if(sendButton != null) {
            sendButton.setOnClickListener(this);
        }

        maskView    = findViewById(R.id.view_mask);
        if(maskView != null) {
            maskView.setOnClickListener(this);
        }

        rosePanel   = (ChatPresentRosePanel) findViewById(R.id.chat_present_rose_panel);
        emojiPanel  = (EmojiPanelView) findViewById(R.id.emoji_panel_view);
        if(emojiPanel != null){
            emojiPanel.setOnEmojiItemClickListener(emojiListener);
        }
    }

    /**
     * Each branch shows one input mode and closes the others. Only the image, send and mask clicks
     * leave the current mode as it is.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_rose){
            if(rosePanel != null) {
                // Opening the panel forces text mode, closes the emoji panel and the keyboard, and
                // logs a stat event. Closing it does nothing more.
                if(rosePanel.isShown()){
                    hideRosePanel();
                }else{
                    showRosePanel();
                    showTextInput();
                    hideEmojiPanel();
                    hideKeyboard();
                    StatReporter.reportEventPair(context, "Click", "name", "chatRoseBtn");
                }
            }
            // Fires on both open and close, and even when the rose panel is absent.
            if(eventListener != null){
                eventListener.onRoseClick();
            }
        } else if(id == R.id.iv_voice){
            // Leaving voice mode brings back the edit text and opens the keyboard. Entering it
            // sets the flag first and hides the keyboard, because the edit text is hidden.
            if(isVoiceMode){
                showTextInput();
                hideRosePanel();
                hideEmojiPanel();
                showKeyboard();
            }else{
                isVoiceMode = true;
                showVoiceInput();
                hideRosePanel();
                hideEmojiPanel();
                hideKeyboard();
            }

        } else if(id == R.id.et_chat){
            hideRosePanel();
            hideEmojiPanel();
            showKeyboard();

        } else if(id == R.id.iv_emoji){
            // A second tap on the emoji button swaps the panel for the keyboard. Otherwise the
            // keyboard is hidden before the panel opens, so the two are not shown together.
            if(emojiPanel != null){
                if(emojiPanel.isShown()){
                    hideEmojiPanel();
                    showKeyboard();
                }else {
                    hideRosePanel();
                    showTextInput();
                    hideKeyboard();
                    showEmojiPanel();
                }
            }

        } else if(id == R.id.iv_image){
            if(eventListener != null){
                eventListener.onImageClick();
            }

        } else if(id == R.id.tv_send){
            sendText();

        } else if(id == R.id.view_mask){
            if(eventListener != null){
                eventListener.onMaskClick();
            }
        }
    }

    /**
     * Returns to text mode with nothing open and no focus, without notifying the listener, since
     * none of these helpers calls notifyPanelChanged.
     */
    public void resetInput(){
        hideRosePanel();
        showTextInput();
        hideEmojiPanel();
        hideKeyboard();
        inputEditText.clearFocus();
    }

    public void setRosePrice(List<RosePrice> rosePrice){
        if(rosePanel != null){
            rosePanel.setRosePrice(rosePrice);
        }
    }

    public void setBalance(int balance){
        if(rosePanel != null) {
            rosePanel.setBalance(balance);
        }
    }

    public void setRose(int rose){
        if(rosePanel != null){
            rosePanel.setRose(rose);
        }
    }

    /**
     * The rose panel gets the same listener, so one handler receives events from both. A listener
     * set after construction misses nothing that needs one, because every call site checks for
     * null.
     */
    public void setOnBottomPanelEventListener(OnBottomPanelEventListener listener){
        this.eventListener = listener;
        if(rosePanel != null) {
            rosePanel.setOnBottomPanelEventListener(listener);
        }
    }

    public void setRoseVisible(boolean visible){
        if(roseButton != null) {
            roseButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Does the same as opening the rose panel by click, but logs no stat and sends no onRoseClick.
     */
    public void showRosePanelIfHidden(){
        if(rosePanel != null){
            if(!rosePanel.isShown()) {
                showRosePanel();
                showTextInput();
                hideEmojiPanel();
                hideKeyboard();
            }
        }
    }

    /**
     * Disabling resets the input and clears the draft; the watcher then shows the image button
     * again. The controls switch to their alternate icons, and the mask becomes visible so that
     * taps on the bar arrive as onMaskClick. Enabling restores the normal icons and hides the
     * mask.
     */
    public void setSendMsgEnabled(boolean isEnabled) {
        isSendEnabled = isEnabled;
        if (!isEnabled) {
            resetInput();
            inputEditText.setText("");
        }

        voiceButton.setEnabled(isEnabled);
        voiceButton.setImageResource(isEnabled ? R.mipmap.chat_actionbar_voice : R.mipmap.chat_actionbar_voice2);
        inputEditText.setEnabled(isEnabled);
        emojiButton.setEnabled(isEnabled);
        emojiButton.setImageResource(isEnabled ? R.mipmap.chat_actionbar_expression : R.mipmap.chat_actionbar_expression2);
        imageButton.setEnabled(isEnabled);
        imageButton.setImageResource(isEnabled ? R.mipmap.chat_actionbar_album : R.mipmap.chat_actionbar_album2);
        maskView.setVisibility(isEnabled ? GONE : VISIBLE);
    }

    /**
     * Focus is requested first so that the keyboard targets the edit text. The listener is
     * notified even when there is no edit text.
     */
    private void showKeyboard(){
        if(inputEditText != null) {
            inputEditText.requestFocus();
            inputMethodManager.showSoftInput(inputEditText, 0);   //显示软键盘
        }
        notifyPanelChanged();
    }

    /**
     * Hides the keyboard through the edit text's window token, and does not notify the listener.
     */
    public void hideKeyboard(){
        if(inputEditText != null) {
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    private void showRosePanel(){
        rosePanel.show();
        notifyPanelChanged();
    }

    private void hideRosePanel(){
        if(rosePanel.isShown()){
            rosePanel.hide();
        }
    }

    /**
     * Focus moves to the edit text so that emoji insertions and deletions land in it. The button
     * shows a keyboard icon while the panel is open, because its next tap returns to the keyboard.
     */
    private void showEmojiPanel(){
        inputEditText.requestFocus();
        emojiPanel.show();
        if(isSendEnabled) {
            emojiButton.setImageResource(R.mipmap.chat_actionbar_keyboard);
        }
        notifyPanelChanged();
    }

    private void hideEmojiPanel(){
        if(emojiPanel.isShown()){
            emojiPanel.hide();
        }
        if(isSendEnabled) {
            emojiButton.setImageResource(R.mipmap.chat_actionbar_expression);
        }
    }

    /**
     * Leaves isVoiceMode unchanged; the caller sets it.
     */
    private void showVoiceInput(){
        inputEditText.setVisibility(GONE);
        recordText.setVisibility(VISIBLE);
        if(isSendEnabled) {
            voiceButton.setImageResource(R.mipmap.chat_actionbar_voice_word);
        }
    }

    private void showTextInput(){
        isVoiceMode = false;
        inputEditText.setVisibility(VISIBLE);
        recordText.setVisibility(GONE);
        if(isSendEnabled) {
            voiceButton.setImageResource(R.mipmap.chat_actionbar_voice);
        }
    }

    /**
     * The send button is GONE here, but in showSendButton the image button is only INVISIBLE, so
     * it keeps its space while the send button shows.
     */
    private void showImageButton(){
        imageButton.setVisibility(VISIBLE);
        sendButton.setVisibility(GONE);
    }

    private void showSendButton(){
        sendButton.setVisibility(VISIBLE);
        imageButton.setVisibility(INVISIBLE);
    }

    private void notifyPanelChanged(){
        if(eventListener != null){
            eventListener.onPanelChanged();
        }
    }

    /**
     * A draft that is rejected as empty or over MAX_TEXT_BYTES stays in the box. Sent text is
     * cleared even with no listener, and clearing makes the watcher show the image button.
     */
    private void sendText(){
        String text = inputEditText.getText().toString();
        if(TextUtils.isEmpty(text)){
            ToastUtils.showToast(context, context.getString(R.string.toast_chat_activity_send_text_msg_empty));
        }else if(text.getBytes().length > MAX_TEXT_BYTES) {
            ToastUtils.showToast(context, context.getString(R.string.toast_chat_activity_send_text_msg_exceed_the_limit));
        }else {
            if(eventListener != null){
                eventListener.onTextSend(text);
            }
            inputEditText.setText("");
        }
    }

    private class InputTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the edit text, not s, to choose between the image button (empty box) and the
            // send button (any text).
            if(TextUtils.isEmpty(inputEditText.getText().toString())){
                showImageButton();
            }else{
                showSendButton();
            }
        }
    }

    private EmojiPanelView.OnEmojiItemClickListener emojiListener = new EmojiPanelView.OnEmojiItemClickListener(){
        @Override
        public void onEmojiClick(int groupIndex, String code) {
            // Empty codes are skipped.
            if(inputEditText != null && !TextUtils.isEmpty(code)) {
                inputEditText.setEmojiText(code);
            }
        }

        @Override
        public void onDeleteClick() {
            // Sends a DEL key down and up through the input connection, so one character is
            // deleted as a hardware backspace would do.
            if(inputEditText != null) {
                inputEditText.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                inputEditText.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }
    };

    /**
     * Returns true for every event, so the label claims the whole gesture and keeps receiving MOVE
     * and UP events.
     */
    private OnTouchListener recordTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    if(eventListener != null){
                        eventListener.onRecordStart();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Re-evaluated on every move event, so cancel or move may fire many times in
                    // one gesture. With a 300-pixel label: x=-1 cancels, x=150 with y=-30 is a
                    // move, and y=-60 cancels. Dragging below the label never cancels.
                    if(event.getX() <= 0 || event.getY() <= -CANCEL_OFFSET_Y || event.getX() >= recordText.getWidth()){
                        if(eventListener != null){
                            eventListener.onRecordCancel();
                        }
                    }else{
                        if(eventListener != null){
                            eventListener.onRecordMove();
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if(eventListener != null){
                        // Fires even after a cancel. ACTION_CANCEL reports a cancel and then an
                        // end.
                        eventListener.onRecordEnd();
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    if(eventListener != null){
                        eventListener.onRecordCancel();
                        eventListener.onRecordEnd();
                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Closes at most one panel, the rose panel first. Returns true only if something was closed,
     * so the caller can tell whether the tap was used.
     */
    public boolean collapsePanel(){
        boolean ret = true;
        if(rosePanel != null && rosePanel.isShown()){
            hideRosePanel();
        }else if(emojiPanel != null && emojiPanel.isShown()){
            hideEmojiPanel();
        }else{
            ret = false;
        }
        return ret;
    }

    /**
     * Closes the open rose or emoji panel and an empty keyboard, e.g. when the list is touched.
     */
    public void hideInputPanel(){
        collapsePanel();
        hideKeyboardIfEmpty();
    }

    /**
     * The keyboard stays up while a draft is typed; only an empty box loses the keyboard and the
     * focus.
     */
    public void hideKeyboardIfEmpty(){
        if(inputEditText.getText().length() == 0) {
            hideKeyboard();
            inputEditText.clearFocus();
        }
    }

    /**
     * This class calls every method here except onRoseSend. The same listener is also handed to
     * the rose panel.
     */
    public interface OnBottomPanelEventListener {
        void onRoseClick();

        void onRoseSend(RosePrice rosePrice, int roseNum);

        void onTextSend(String text);

        void onRecordStart();

        void onRecordCancel();

        void onRecordMove();

        void onRecordEnd();

        void onImageClick();

        void onPanelChanged();

        void onMaskClick();
    }

}
