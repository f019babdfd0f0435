/*
 * Supplies a list of emoji entries to an AdapterView and shows each entry as its image resource in
 * an inflated item layout. The ImageView is kept as the row's tag, so a reused row skips the view
 * lookup. getItem returns null and getItemId returns 0, so callers read entries from the list they
 * passed in.
 */
package com.zaldeto.reader.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.EmojiManager;

import java.util.List;

public class EmojiAdapter extends BaseAdapter{
	private List<EmojiManager.EmojiInfo> emojis;
	private Context context; 
	 
	public EmojiAdapter(Context context,List<EmojiManager.EmojiInfo> emojis){ 
	  this.context = context; 
	  this.emojis = emojis; 
	}
	
	
	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused view without a tag was not built here, so it is inflated again.
		if(convertView == null || convertView.getTag() == null){
			convertView = View.inflate(context, R.layout.item_emoji_image, null);
			convertView.setTag((ImageView)convertView.findViewById(R.id.iv_emoji));
		}
		
		((ImageView)convertView.getTag()).setImageResource(emojis.get(position).getResId());
		
		return convertView;
	}
}
