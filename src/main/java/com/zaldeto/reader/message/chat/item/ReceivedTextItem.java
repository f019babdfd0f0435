/*
 * Builds and binds the chat row for a received text message. createViewHolder inflates
 * item_chat_text_rec into a TextWithMaskHolder, and bindView sets the emoji text, then either
 * leaves it readable or covers it with a blurred image of itself. That blur is made just before
 * the next draw and kept in EmojiBitmapCache under the displayed string, so rows with equal text
 * share one bitmap. The context must be a ChatActivity, because it is cast to reach the chat
 * adapter.
 */
package com.zaldeto.reader.message.chat.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zaldeto.baselib.utils.BitmapUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.message.chat.holder.MessageViewHolder;
import com.zaldeto.reader.message.chat.holder.TextWithMaskHolder;
import com.zaldeto.reader.message.model.ClickTag;
import com.zaldeto.reader.message.ui.activity.ChatActivity;
import com.zaldeto.reader.message.utils.cache.EmojiBitmapCache;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.bean.TextMessageBody;

public class ReceivedTextItem extends ChatMessageItem {

    public ReceivedTextItem(int type) {
        super(type);
    }

    @Override
    public MessageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        MessageViewHolder holder = null;

        if (inflater != null) {
            View itemView = inflater.inflate(R.layout.item_chat_text_rec, parent, false);
            holder = new TextWithMaskHolder(itemView);
        }

        return holder;
    }

    @Override
    public void bindView(final Context context, MessageViewHolder holder, IMMessage item, final int position) {
        super.bindView(context, holder, item, position);

        if (item != null) {
            TextMessageBody textMessageBody = (TextMessageBody) item.msgBody;
            final TextWithMaskHolder textWithMaskHolder = (TextWithMaskHolder) holder;

            // The text stays unmasked while the adapter reports a send in progress, or when it
            // equals the expect-first-message placeholder string; every other received text gets
            // the mask.
            if (((ChatActivity) context).getChatAdapter().isSending() ||
                    context.getString(R.string.tv_chat_activity_expect_first_message).equals(textMessageBody.text)) {
                textWithMaskHolder.getContentText().setEmojiText(textMessageBody.text);
                textWithMaskHolder.textMask.setVisibility(View.GONE);
            } else {
                textWithMaskHolder.getContentText().setEmojiText(textMessageBody.text);
                // cover the text with a blurred copy of itself, cached per content
                textWithMaskHolder.getContentText().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener unregisters itself first, so each bind triggers it once; by
                        // pre-draw the text has been measured and laid out, so the drawing cache
                        // holds the rendered text.
                        textWithMaskHolder.getContentText().getViewTreeObserver().removeOnPreDrawListener(this);
                        String content = textWithMaskHolder.getContentText().getText().toString();
                        Bitmap bitmap = EmojiBitmapCache.getInstance().get(content);

                        // On a cache miss the current rendering is snapshotted, passed with 22 to
                        // BitmapUtils.blurBitmap and stored, so a later row showing the same
                        // string skips this work.
                        if (bitmap == null) {
                            textWithMaskHolder.getContentText().buildDrawingCache();
                            Bitmap bmp = textWithMaskHolder.getContentText().getDrawingCache();
                            bitmap = BitmapUtils.blurBitmap(context, bmp, 22);
                            EmojiBitmapCache.getInstance().put(content, bitmap);
                        }

                        textWithMaskHolder.textMask.setImageBitmap(bitmap);

                        // Returning true lets the pending frame draw.
                        return true;
                    }
                });
                // The overlay is made visible right away, before the listener has supplied its
                // bitmap.
                textWithMaskHolder.textMask.setVisibility(View.VISIBLE);
            }

            ClickTag clickTag = new ClickTag(position, 0, item);
            bindClickListeners(context, textWithMaskHolder.getContentText(), clickTag);
        }
    }
}
