/*
 * Binds chat sessions to rows of a RecyclerView, showing avatar, unread badge, nickname and a
 * one-line brief, and passes row taps to an ItemClickListener by position. The data list comes in
 * through setData, and the brief text is chosen from the session's message type and unlock state.
 */
package com.zaldeto.reader.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.message.adapter.holder.SessionViewHolder;
import com.zaldeto.reader.message.chat.ChatHelper;
import com.talsanor.im.dao.SessionDao;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.model.ChatSession;

import java.util.ArrayList;
import java.util.List;

public class SessionListAdapter extends RecyclerView.Adapter<SessionViewHolder> {
	private Context context = null;
	private ArrayList<ChatSession> sessions = null;
	private ItemClickListener clickListener = null;
	private int defaultAvatar = 0;
	private boolean showHint = false;

	public SessionListAdapter(Context context) {
		this.context = context;
		sessions = new ArrayList<>();
		// Used as both the placeholder and the error image for avatars.
		defaultAvatar = AvatarUtils.getOppositeDefaultAvatar();

		// Read once in the constructor, so later changes to the gender match do not affect this
		// adapter.
		showHint = UserAccountManager.getInstance().isGenderMatched();
	}

	@Override
	public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SessionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_session_list, parent, false));
	}

	@Override
	public void onBindViewHolder(SessionViewHolder holder, int position) {
		// Out-of-range positions give null, and then the row is left as it was.
		ChatSession session = getSession(position);
		if (session != null) {
			CircleImageView avatar = holder.getAvatar();
			if (avatar != null) {
				ImageRequest request = new ImageRequest.Builder()
						.setSource(session.getAvatar())
						.setPlaceholder(defaultAvatar)
						.setErrorResId(defaultAvatar)
						.setTarget(avatar)
						.build();
				ImageLoader.getInstance().loadImage(context, request);
			}
			
			TextView unreadCount = holder.getUnreadCount();
			if (unreadCount != null) {
				// The badge is hidden first because recycled holders may still show another
				// session's count.
				unreadCount.setVisibility(View.GONE);
				if (session.getUnreadCount() > 0) {
					unreadCount.setVisibility(View.VISIBLE);
					unreadCount.setText(ChatHelper.formatUnreadCount(session.getUnreadCount()));
				}
			}

			TextView nick = holder.getNick();
			if (nick != null) {
				nick.setText(session.getNick());
			}

			EmojiTextView brief = holder.getBrief();
			if (brief != null) {
				// The brief is chosen in order: an at-mention message shows a prompt built with
				// the nickname; otherwise, when showHint is set, the session is not unlocked and
				// the type is not 7, the rose prompt replaces the brief; in all other cases the
				// session's own brief is shown.
				if (session.getMsgType() == IMMessage.MSG_TYPE_DYNAMIC_AT) {
					brief.setEmojiText(context.getString(R.string.tv_recommend_friend_list_activity_dynamic_at, session.getNick()));
				} else if (showHint
						&& !SessionDao.isUnlocked(session.getSessionId())
						&& session.getMsgType() != 7) {
					brief.setEmojiText(context.getString(R.string.tv_chat_activity_present_rose_prompt));
				} else {
					brief.setEmojiText(session.getBrief());
				}
			}

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						// Reports the position given to this bind.
						clickListener.onItemClick(v, position);
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// A null list, as set through setData(null), counts as empty.
		return sessions == null ? 0 : sessions.size();
	}

	public void setData(List<ChatSession> sessions) {
		// The list must be an ArrayList or the cast throws ClassCastException; it is stored as
		// given, without notifying, so callers must refresh the view themselves.
		this.sessions = (ArrayList<ChatSession>) sessions;
	}

	private ChatSession getSession(int position) {
		return sessions != null && getItemCount() > position && position >= 0 ? sessions.get(position) : null;
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.clickListener = listener;
	}
}
