/*
 * Holds one image's media-store id and file path plus two view flags: checked, which starts false,
 * and enabled, which starts true and is set in bulk by AlbumManager for the selected photos.
 */
package com.zaldeto.reader.me.bean;

public class PhotoItem {
    private int id;
    private boolean enabled = true;
    private boolean checked;
    private String path;

    public PhotoItem(int id, String path) {
        this.id = id;
        checked = false;
        this.path = path;
    }

    /**
     * Leaves path null, so getPath returns null for items built this way.
     */
    public PhotoItem(int id, boolean checked) {
        this.id = id;
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
