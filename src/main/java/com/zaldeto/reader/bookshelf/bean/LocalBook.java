package com.zaldeto.reader.bookshelf.bean;

/**
 * Book backed by a file. id, filePath and progress are not written to a Parcel; only the
 * BaseBook fields are.
 */
public class LocalBook extends BaseBook {
	private long id;
	private String filePath;
	private int progress;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

}
