/*
 * Shows a list of photo albums in a PopupWindow placed above a given view and lets the user pick
 * one. show builds the popup, reloads the albums from AlbumManager into a static field and hands
 * them to an inner adapter that binds a cover, name, count and check icon for each row. Tapping a
 * row makes it the only selected album, stores it through AlbumManager.setCurrentAlbum, broadcasts
 * the change_album action and closes the popup. A tap on the outer layout also closes it.
 * getPopupWindow returns null until show has run.
 */
package com.zaldeto.reader.me.ui.commonview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.bean.Album;
import com.zaldeto.reader.me.bean.AlbumManager;
import com.zaldeto.reader.me.helper.AsyncImageLoader;
import com.zaldeto.reader.me.helper.BitmapCache;

import java.util.List;

/**
 * album popup窗口
 * 
 */
public class AlbumPopup {

	/**
	 * Used to inflate layouts, load albums and send the selection broadcast.
	 */
	private Activity activity;
	/**
	 * Created anew on each show call, and null before the first one.
	 */
	private PopupWindow popupWindow;

	/**
	 * Static, so every instance and its adapter share it; each show call replaces it with a
	 * freshly loaded list.
	 */
	private static List<Album> albumList;

	/**
	 * Read only in show, where it is compared with the literal there to decide whether the first
	 * album is preselected.
	 */
	private String selectedAlbumName;

	/**
	 * AlbumList构造类
	 * 
	 * @param activity
	 * @param albumName
	 */
	public AlbumPopup(Activity activity, String albumName) {

		this.activity = activity;
		this.selectedAlbumName = albumName;
	}

	/**
	 * 显示AlbumList
	 * 
	 * @param v
	 */
	public void show(View v) {

		View contentView = LayoutInflater.from(activity).inflate(R.layout.window_photo_album_list, null);
		// The height is a fixed 400dp converted to pixels, so a long album list scrolls inside the
		// ListView.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils4.dipToPx(activity, 400));

		// 需要设置一下此参数，点击外边可消失
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		LinearLayout parentLayout = (LinearLayout) contentView.findViewById(R.id.linear_pop);
		ListView content = (ListView) contentView.findViewById(R.id.lv_album_list);

		// The listener sits on the content's root layout, so a tap that reaches it rather than a
		// list row closes the popup.
		parentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (popupWindow != null && popupWindow.isShowing()) {

					popupWindow.dismiss();
				}
			}
		});

		// Reloaded on every show, overwriting the static list that the adapter reads.
		albumList = AlbumManager.loadAlbums(activity);
		// Only this case is preselected, and it uses index 0, so the loaded list must hold at
		// least one album here.
		if ("全部照片".equals(selectedAlbumName)) {

			albumList.get(0).setSelected(true);
		}

		AlbumAdapter adapter = new AlbumAdapter();
		content.setAdapter(adapter);

		// The popup's top is placed its own height above the anchor's top, so its bottom edge
		// meets the anchor; an anchor at y=1500 px with a 1200 px popup (400dp at density 3) gives
		// y=300.
		int[] location = new int[2];
		v.getLocationOnScreen(location);

		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, location[1] - popupWindow.getHeight());
	}

	public PopupWindow getPopupWindow() {

		return this.popupWindow;
	}

	/**
	 * AlbumList适配器
	 */
	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Reads the static list, so it reflects the most recent show call.
			return albumList.size();
		}

		@Override
		public Object getItem(int position) {

			return albumList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Ids are just positions, which fits BaseAdapter's default of no stable ids.
			return position;
		}

		/**
		 * Holds a row's child views so that recycled rows skip findViewById.
		 */
		class AlbumViewHolder {

			ImageView thumbnail;
			TextView nameView;
			ImageView checkView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			AlbumViewHolder albumVH;

			// Only a fresh row is inflated and given a holder; a recycled convertView already
			// carries its holder in its tag.
			if (convertView == null) {

				convertView = LayoutInflater.from(activity).inflate(R.layout.album_list_item, parent, false);

				albumVH = new AlbumViewHolder();
				albumVH.thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
				albumVH.nameView = (TextView) convertView.findViewById(R.id.tv_album_name);
				albumVH.checkView = (ImageView) convertView.findViewById(R.id.iv_select);

				convertView.setTag(albumVH);

			} else {

				albumVH = (AlbumViewHolder) convertView.getTag();
			}

			final Album album = albumList.get(position);

			// Tags the image view with the cover path this row now shows, replacing any path left
			// by the row that last used the recycled view.
			albumVH.thumbnail.setTag(album.getCoverPath());
			albumVH.thumbnail.setImageBitmap(null); //防止View复用时显示上次的bitmap
			// A cached bitmap is shown at once; otherwise loading is handed to AsyncImageLoader
			// with this image view as the target.
			Bitmap bitmap = BitmapCache.getInstance().get(album.getCoverPath());
			if (bitmap != null) {

				albumVH.thumbnail.setImageBitmap(bitmap);
			} else {

				AsyncImageLoader.getInstance().load(albumVH.thumbnail, album.getCoverPath(), false);
			}

			// An album named Camera with a count of 12 is labelled "Camera ( 12 )".
			albumVH.nameView.setText(album.getName() + " ( " + album.getCount() + " )");

			if(album.isSelected()){
				albumVH.checkView.setBackgroundResource(R.mipmap.global_checkbox_select);
			}else{
				albumVH.checkView.setBackgroundResource(R.mipmap.global_checkbox_normal);
			}

			// Clearing every album before setting this one leaves exactly one selected, and
			// notifyDataSetChanged redraws all check icons. The current album is stored before the
			// broadcast, so receivers that read it from AlbumManager see the new choice.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					for (int index = 0; index < albumList.size(); index++) {

						albumList.get(index).setSelected(false);
					}
					album.setSelected(true);

					notifyDataSetChanged();

					AlbumManager.setCurrentAlbum(album);
					activity.sendBroadcast(new Intent("change_album"));

					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});

			return convertView;
		}
	}
}
