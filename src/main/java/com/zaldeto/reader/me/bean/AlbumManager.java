/*
 * Scans the device's external image store and groups the rows into albums, keeping the results and
 * the user's photo selection in static fields that every caller shares. loadAlbums rebuilds the
 * shared album list in place and returns it. getCurrentAlbum and getSelectedPhotos create empty
 * holders on first use. release tears down image loading, the bitmap cache and all three static
 * fields, after which the lazy getters start over with fresh objects.
 */
package com.zaldeto.reader.me.bean;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.me.helper.AsyncImageLoader;
import com.zaldeto.reader.me.helper.BitmapCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumManager {

    private static Album currentAlbum;
    private static List<Album> albums;
    private static List<PhotoItem> selectedPhotos;

    /**
     * Column order matters: loadAlbums reads path, id, bucket id and bucket name by the indices 1,
     * 3, 4 and 5.
     */
    private static final String[] PROJECTION = {
            //显示的名字
            Images.ImageColumns.DISPLAY_NAME,
            Images.ImageColumns.DATA,
            Images.ImageColumns.DATE_ADDED,
            Images.ImageColumns._ID,
            Images.ImageColumns.BUCKET_ID,
            Images.ImageColumns.BUCKET_DISPLAY_NAME};


    public static Album getCurrentAlbum() {
        if (currentAlbum == null) {
            currentAlbum = new Album();
        }
        return currentAlbum;
    }

    public static void setCurrentAlbum(Album mCurrentAlbum) {
        currentAlbum = mCurrentAlbum;
    }

    public static List<Album> loadAlbums(Context context) {
        if (albums != null) {
            albums.clear();
        } else {
            albums = new ArrayList<Album>();
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            // Sorting by date_added descending puts the newest image first, so the first row seen
            // for a bucket supplies that album's cover.
            Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, "date_added desc");
            DebugLog.error("getAlbumList", "cursor:" + cursor.getCount());
            Map<String, Album> map = new HashMap<String, Album>();
            // Aggregate album holding every image; it is stored under the key all and kept out of
            // the per-bucket ordering below.
            Album album = new Album();
            album.setName("全部照片");
            album.setCount("0");
            map.put("all", album);
            int index = 0;
            while (cursor.moveToNext()) {
                // Column 1 is DATA from PROJECTION, the file path.
                String path = cursor.getString(1);
                String id = cursor.getString(3);
                String bucketId = cursor.getString(4);
                String bucketName = cursor.getString(5);

                Album album1;
                if (!map.containsKey(bucketId)) {
                    album1 = new Album();
                    album1.setName(bucketName);
                    album1.setId(Integer.parseInt(id));
                    album1.setCoverPath(path);
                    album1.setCount("1");
                    album1.getPhotos().add(new PhotoItem(Integer.parseInt(id), path));
                    map.put(bucketId, album1);
                } else {
                    album1 = map.get(bucketId);
                    album1.setCount(String.valueOf(Integer.parseInt(album1.getCount()) + 1));
                    album1.getPhotos().add(new PhotoItem(Integer.parseInt(id), path));
                }
                // Every row is also added to the aggregate album; while its count is still 0 the
                // row is the first and newest one, so its id and path become the aggregate's id
                // and cover.
                album1 = map.get("all");
                int count = Integer.parseInt(album1.getCount());
                if (count == 0) {
                    album1.setId(Integer.parseInt(id));
                    album1.setCoverPath(path);
                }
                count += 1;
                album1.setCount(String.valueOf(count));
                album1.getPhotos().add(new PhotoItem(Integer.parseInt(id), path));
            }
            cursor.close();
            // Camera albums go to position 0 and bump index, screenshots go in at index right
            // after them, and everything else is appended. Because camera inserts always use
            // position 0, the final order is camera, screenshots, then the rest in hash-map order,
            // whatever order the keys arrive in; for example keys seen as A, screenshots, camera
            // give [camera, screenshots, A].
            Iterator<String> it = map.keySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String entry = it.next();
                Album current = map.get(entry);
                String s = current.getName();
                if (entry.toLowerCase().contains("all")) {
                    // 没有照片时不显示"全部照片"
                    if (Integer.parseInt(current.getCount()) <= 0) {
                        current = null;
                    }
                    album = current;
                } else if (s.toLowerCase().contains("camera")) {
                    current.setName("相册");
                    albums.add(0, current);
                    ++index;
                } else if (s.toLowerCase().contains("screenshots")) {
                    current.setName("截图");
                    albums.add(index, current);
                } else if (s.toLowerCase().contains("sdcard")) {
                    current.setName("存储卡根目录");
                    albums.add(current);
                } else {
                    albums.add(current);
                }
            }
            // Added after the loop so it lands ahead of the camera albums; it is null, and
            // skipped, when no images were found.
            if (album != null) {
                albums.add(0, album);
            }
        } catch (Exception e) {
            // Any failure, such as a null cursor or a non-numeric id, empties the list so callers
            // see no albums rather than a partial set.
            albums.clear();
        }
        return albums;
    }

    public static List<PhotoItem> getSelectedPhotos() {
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<PhotoItem>();
        }
        return selectedPhotos;
    }

    public static void setSelectedPhotosEnabled(boolean status) {
        List<PhotoItem> temp = getSelectedPhotos();
        Iterator<PhotoItem> iter = temp.iterator();
        while (iter.hasNext()) {
            iter.next().setEnabled(status);
        }
    }

    public static void release() {
        AsyncImageLoader.clearPendingTasks();
        BitmapCache.destroy();

        if (selectedPhotos != null) {
            selectedPhotos.clear();
            selectedPhotos = null;
        }

        if (currentAlbum != null) {
            currentAlbum = null;
        }

        if (albums != null) {
            albums.clear();
            albums = null;
        }
    }
}
