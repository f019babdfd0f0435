/*
 * Holds a text row's EmojiTextView and an ImageView overlay and is shared by both text items. Only
 * ReceivedTextItem uses the overlay: it reads the public textMask field directly to fill it with a
 * blurred copy of the text and to show or hide it.
 */
package com.zaldeto.reader.message.chat.holder;

import android.view.View;
import android.widget.ImageView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;

public class TextWithMaskHolder extends MessageViewHolder {

    private EmojiTextView contentText = null;
    public ImageView textMask;

    public TextWithMaskHolder(View itemView) {
        super(itemView);
        contentText = itemView.findViewById(R.id.tv_content);
        textMask = itemView.findViewById(R.id.iv_text_mask);
    }

    public EmojiTextView getContentText() {
        return contentText;
    }

}
