package com.zaldeto.reader.bookshelf.bean;

/**
 * Book backed by a file. fileSize, filePath and format are not written to a Parcel; only the
 * BaseBook fields are.
 */
public class LocalBook extends BaseBook {
	private long fileSize;
	private String filePath;
	private int format;

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

}
