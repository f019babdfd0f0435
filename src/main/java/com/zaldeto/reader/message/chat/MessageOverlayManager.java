/*
 * Singleton that shows a one-line banner for an incoming chat message on whichever screen is
 * attached. A screen builds its banner with inflateOverlay, adds it with attach when resumed,
 * hides it with detach when paused and drops it with removeOverlay when destroyed.
 * setPendingMessage hands the message to the main thread, which shows it at once if a banner is
 * attached and otherwise keeps it for the next attach. Each show restarts a five-second hide
 * timer, and scheduleAutoHide restarts it on later touches.
 */
package com.zaldeto.reader.message.chat;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talsanor.im.dao.ContactDao;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.respond.ContactInfo;
import com.zaldeto.reader.message.ui.activity.ChatActivity;

/**
 * In-app banner for a chat message that arrived while the user is on another screen. Screens
 * that enable messages (BaseFragmentActivity.isMessageEnabled) carry the banner on top of their
 * content while resumed; a tap opens the chat, and it hides a few seconds after the last touch.
 */
public class MessageOverlayManager {

    /**
     * Milliseconds from the last show or scheduleAutoHide call until the banner hides.
     */
    private static final long AUTO_HIDE_DELAY = 5000L;

    /**
     * Created lazily under the class lock by getInstance and dropped by release.
     */
    private static MessageOverlayManager instance;

    /**
     * Main-looper handler: setPendingMessage posts through it so the views and the fields below
     * are touched on the UI thread, and it runs the hide timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The attached banner, or null while no screen is attached; a later attach replaces it.
     */
    private OverlayViews current;
    /**
     * Message that arrived while no banner was attached; show clears it, so it is announced once.
     */
    private IMMessage pendingMessage;

    /** The banner of one screen. */
    public static class OverlayViews {
        final TextView banner;

        OverlayViews(TextView banner) {
            this.banner = banner;
        }
    }

    public static synchronized MessageOverlayManager getInstance() {
        if (instance == null) {
            instance = new MessageOverlayManager();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            // Drops the pending hide and any setPendingMessage posts not yet run; the next
            // getInstance builds a fresh manager.
            instance.handler.removeCallbacksAndMessages(null);
            instance.current = null;
            instance.pendingMessage = null;
            instance = null;
        }
    }

    public OverlayViews inflateOverlay(Activity activity) {
        TextView banner = new TextView(activity);
        banner.setBackgroundColor(0xE6333333);
        banner.setTextColor(Color.WHITE);
        banner.setSingleLine(true);
        banner.setEllipsize(TextUtils.TruncateAt.END);
        // 12 dp in pixels, e.g. 24 px at density 2.0.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        banner.setPadding(padding, padding, padding, padding);
        banner.setVisibility(View.GONE);
        return new OverlayViews(banner);
    }

    /** Puts the banner over the screen's content and shows a message still waiting for it. */
    public void attach(Activity activity, OverlayViews views) {
        if (views == null) {
            return;
        }
        // Adding only a parentless banner lets attach run on every resume without adding the view
        // twice, which addView would reject.
        if (views.banner.getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(views.banner, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        current = views;
        if (pendingMessage != null) {
            show(pendingMessage);
        }
    }

    public void detach(OverlayViews views) {
        // A late detach from a screen whose banner was already replaced by another screen's attach
        // leaves the newer banner alone.
        if (views != null && current == views) {
            views.banner.setVisibility(View.GONE);
            current = null;
        }
    }

    public void removeOverlay(Activity activity, OverlayViews views) {
        // Detaching first clears current, so the timer cannot later act on a banner that has left
        // the view tree.
        detach(views);
        if (views != null && views.banner.getParent() != null) {
            ((ViewGroup) views.banner.getParent()).removeView(views.banner);
        }
    }

    /** A new message to announce; it waits for the next screen that carries the banner. */
    public void setPendingMessage(final IMMessage message) {
        // Posting makes this callable from any thread; a null message clears a waiting one without
        // showing anything.
        handler.post(new Runnable() {
            @Override
            public void run() {
                pendingMessage = message;
                if (current != null && message != null) {
                    show(message);
                }
            }
        });
    }

    public void scheduleAutoHide() {
        // Removing first keeps one timer at most, e.g. touches at 0 s and 3 s hide the banner at 8
        // s.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, AUTO_HIDE_DELAY);
    }

    public void hideOverlay() {
        handler.removeCallbacks(hideRunnable);
        hideRunnable.run();
    }

    /**
     * Acts on whatever banner is current when it fires; after detach nothing happens.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (current != null) {
                current.banner.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Callers reach this only with current set.
     */
    private void show(final IMMessage message) {
        // Cleared first so the next attach does not announce the same message again.
        pendingMessage = null;
        final TextView banner = current.banner;
        ContactInfo contact = ContactDao.queryContact(message.from);
        // Falls back to the sender id when there is no contact or an empty nickname; a null brief
        // leaves text like "id: ".
        String nick = contact == null || TextUtils.isEmpty(contact.nickName) ? message.from : contact.nickName;
        banner.setText(nick + ": " + (message.brief == null ? "" : message.brief));
        // Replaced on every show, so a tap opens the chat of the latest message.
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banner.setVisibility(View.GONE);
                ChatActivity.startChat(v.getContext(), message.sessionId, message.from, null, null);
            }
        });
        banner.setVisibility(View.VISIBLE);
        // Keeps the banner drawn above content views added after it.
        banner.bringToFront();
        scheduleAutoHide();
    }
}
