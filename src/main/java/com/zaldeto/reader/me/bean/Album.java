/*
 * Holds one photo album for the album picker: a display name, a photo count kept as a decimal
 * string, an id, a cover image path, the album's photos and a selection flag. AlbumManager fills
 * these while scanning the media store, parsing and rewriting the count string for each photo it
 * adds.
 */
package com.zaldeto.reader.me.bean;

import java.util.ArrayList;
import java.util.List;

public class Album {
    private String name;
    private String count;
    private int id;
    private String coverPath;
    /**
     * Starts as an empty list so callers can add photos straight away without calling setPhotos
     * first.
     */
    private List<PhotoItem> photos = new ArrayList<>();
    private boolean selected;

    public Album() {
    }

    public Album(String name, String count, int id, String coverPath) {
        super();
        this.name = name;
        this.count = count;
        this.id = id;
        this.coverPath = coverPath;
    }

    public List<PhotoItem> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoItem> photos) {
        this.photos = photos;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
