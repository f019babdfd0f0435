/*
 * Book record for the shelf, built from three server shapes: a bookshelf entry, a book
 * introduction and an end-page recommendation. Each factory starts from a fresh record, whose
 * constructor sets recordId to -1 and visible and enabled to true. It then copies the fields that
 * shape carries. copyIntroductionDetails fills the author, photo, category and read-status fields,
 * which isIncomplete later checks. The record can be passed as a Parcel: writeToParcel and the
 * Parcel constructor must list the same fields in the same order, after BaseBook's own two values.
 */
package com.zaldeto.reader.bookshelf.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaldeto.reader.bookshelf.mapping.EndpageRecommend;
import com.zaldeto.reader.bookshelf.mapping.GetBookshelf;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;

import java.util.Date;

public class NovelRecord extends BaseBook {
	public static final int KIND_DEFAULT = 0;
	public static final int KIND_ALT = 1;

	/**
	 * Starts at -1, and both constructors keep that value until setRecordId or a Parcel read
	 * replaces it.
	 */
	private long recordId = -1;
	private String cover;
	private String bid;
	private String description;
	private String latestReadTitle;
	private String latestReadChapterId;

	private int rect;
	private int latestReadOffset;
	/**最后一次阅读的章节索引*/
	private int chapterIndex;
	/**阅读到一章里的第几页*/
	private int pageIndex;
	private int totalChapters;
	private int bookStatus;
	private String latestTitle;
	private boolean deleted;
	private long modTime;
	private boolean autoOrder;
	private boolean inBookshelf;
	private boolean hasNew;
	private long upchapterTime;
	/**书籍是否可见*/
	private boolean visible;
	/**
	 * lastOpenTime and syncTime are left out of writeToParcel, like preloaded, defCheckAutoOrder,
	 * turnedToEndPage and lastReadCover. A record rebuilt from a Parcel has them at their
	 * defaults: 0, false, and true for lastReadCover.
	 */
	private long lastOpenTime;
	private long syncTime;
	/*************书籍信息*************/
	private String profilePhoto;
	private String authorName;
	private String topCategoryName;
	private String categoryName;
	private int readStatus;
	/**是否被预加载*/
	private boolean preloaded;

	private boolean hidden;
	private boolean enabled;
	/**自动订阅是否为默认勾选*/
	private boolean defCheckAutoOrder;
	/**是否已翻到书末页*/
	private boolean turnedToEndPage;
	/**上次阅读停在封面*/
	private boolean lastReadCover = true;

	public NovelRecord() {
		this.recordId = -1;
		this.visible = true;
		this.hidden = false;
		this.enabled = true;
	}

	/**
	 * Reads each field in exactly the order writeToParcel writes it, starting with BaseBook's
	 * values through super(in). A mismatch in order or type shifts every later read.
	 */
	protected NovelRecord(Parcel in) {
		super(in);

		recordId = -1;
		visible = true;
		hidden = false;
		enabled = true;

		recordId = in.readLong();
		bid = in.readString();
		description = in.readString();

		latestReadTitle = in.readString();
		latestReadChapterId = in.readString();
		latestReadOffset = in.readInt();

		chapterIndex = in.readInt();

		pageIndex = in.readInt();
		bookStatus = in.readInt();
		latestTitle = in.readString();
		totalChapters = in.readInt();
		cover = in.readString();
		deleted = in.readByte() != 0;
		modTime = in.readLong();
		autoOrder = in.readByte() != 0;
		inBookshelf = in.readByte() != 0;
		hasNew = in.readByte() != 0;
		rect = in.readInt();
		upchapterTime = in.readLong();
		visible = in.readByte() != 0;

		profilePhoto = in.readString();
		authorName = in.readString();
		topCategoryName = in.readString();
		categoryName = in.readString();

		hidden = in.readByte() != 0;
		enabled = in.readByte() != 0;
		readStatus = in.readInt();
	}

	/**
	 * Typed CREATOR that hides BaseBook.CREATOR, so unparceling through this class yields full
	 * NovelRecord objects.
	 */
	public static final Creator<NovelRecord> CREATOR = new Creator<NovelRecord>() {
		@Override
		public NovelRecord createFromParcel(Parcel in) {
			return new NovelRecord(in);
		}

		@Override
		public NovelRecord[] newArray(int size) {
			return new NovelRecord[size];
		}
	};

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getBookStatus() {
		return bookStatus;
	}

	public void setBookStatus(int bookStatus) {
		this.bookStatus = bookStatus;
	}

	public String getLatestTitle() {
		return latestTitle;
	}

	public void setLatestTitle(String latestTitle) {
		this.latestTitle = latestTitle;
	}

	public int getTotalChapters() {
		return totalChapters;
	}

	public void setTotalChapters(int totalChapters) {
		this.totalChapters = totalChapters;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public long getModTime() {
		return modTime;
	}

	public void setModTime(long modTime) {
		this.modTime = modTime;
	}

	public boolean isAutoOrder() {
		return autoOrder;
	}

	public void setAutoOrder(boolean autoOrder) {
		this.autoOrder = autoOrder;
	}

	public boolean isInBookshelf() {
		return inBookshelf;
	}

	public void setInBookshelf(boolean inBookshelf) {
		this.inBookshelf = inBookshelf;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}

	public String getLatestReadTitle() {
		return latestReadTitle;
	}

	public void setLatestReadTitle(String latestReadTitle) {
		this.latestReadTitle = latestReadTitle;
	}

	public String getLatestReadChapterId() {
		return latestReadChapterId;
	}

	public void setLatestReadChapterId(String latestReadChapterId) {
		this.latestReadChapterId = latestReadChapterId;
	}

	public int getRect() {
		return rect;
	}

	public void setRect(int rect) {
		this.rect = rect;
	}

	public int getLatestReadOffset() {
		return latestReadOffset;
	}

	public void setLatestReadOffset(int latestReadOffset) {
		this.latestReadOffset = latestReadOffset;
	}

	public long getUpchapterTime() {
		return upchapterTime;
	}

	public void setUpchapterTime(long upchapterTime) {
		this.upchapterTime = upchapterTime;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getProfilePhoto() {
		return profilePhoto;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setProfilePhoto(String profilePhoto) {
		this.profilePhoto = profilePhoto;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getTopCategoryName() {
		return topCategoryName;
	}

	public void setTopCategoryName(String topCategoryName) {
		this.topCategoryName = topCategoryName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public long getLastOpenTime() {
		return lastOpenTime;
	}

	public void setLastOpenTime(long lastOpenTime) {
		this.lastOpenTime = lastOpenTime;
	}

	public long getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}

	public boolean isPreloaded() {
		return preloaded;
	}

	public void setPreloaded(boolean preloaded) {
		this.preloaded = preloaded;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isDefCheckAutoOrder() {
		return defCheckAutoOrder;
	}

	public void setDefCheckAutoOrder(boolean defCheckAutoOrder) {
		this.defCheckAutoOrder = defCheckAutoOrder;
	}

	public boolean isTurnedToEndPage() {
		return turnedToEndPage;
	}

	public void setTurnedToEndPage(boolean turnedToEndPage) {
		this.turnedToEndPage = turnedToEndPage;
	}

	public boolean isLastReadCover() {
		return lastReadCover;
	}

	public void setLastReadCover(boolean lastReadCover) {
		this.lastReadCover = lastReadCover;
	}

	/**
	 * The book can still be read: its status is serial or finished, or not known yet (0). Any
	 * other status from the server means it is no longer offered.
	 */
	public boolean isAvailable() {
		return bookStatus == 0 || bookStatus == BookIntroduction.STATUS_SERIAL || bookStatus == BookIntroduction.STATUS_FINISH;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	/**
	 * Maps one bookshelf response entry. latestreadtime and mod_time are treated as seconds and
	 * multiplied by 1000 into Date milliseconds. upchapter_time is stored unscaled, in the same
	 * seconds unit that fromIntroduction produces. Times of zero or less are skipped, which leaves
	 * the date null or upchapterTime at 0.
	 */
	public static NovelRecord fromBookshelf(GetBookshelf storage) {
		final NovelRecord novelRecord = new NovelRecord();

		novelRecord.setBookName(storage.name);
		novelRecord.setBid(storage.bid);
		novelRecord.setCover(storage.cover);

		novelRecord.setLatestTitle(storage.upchapter);
		novelRecord.setTotalChapters(storage.chapters_count);
		// is_serial is used directly as bookStatus, which isAvailable compares with 0 and with the
		// BookIntroduction status constants.
		novelRecord.setBookStatus(storage.is_serial);

		if (storage.latestreadtime > 0) {
			novelRecord.setLatestReadDate(new Date(storage.latestreadtime * 1000));
		}
		if (storage.mod_time > 0) {
			novelRecord.setModDate(new Date(storage.mod_time * 1000));
		}
		if (storage.upchapter_time > 0) {
			novelRecord.setUpchapterTime(storage.upchapter_time);
		}
		novelRecord.setLatestReadTitle(storage.latestreadtitle);
		novelRecord.setLatestReadChapterId(storage.latestreadcid);

		novelRecord.setLatestReadOffset(storage.latestreadoffset);
		novelRecord.setChapterIndex(storage.latestreadcindex);

		// enabled is true only when both values are 0. Chapter index 0 with offset 0 gives true;
		// index 3 with offset 0, or index 0 with offset 120, gives false.
		if (0 == storage.latestreadcindex && 0 == storage.latestreadoffset) {
			novelRecord.setEnabled(true);
		} else {
			novelRecord.setEnabled(false);
		}

		return novelRecord;
	}

	/**
	 * Builds a record from a book detail. The numeric id becomes the string bid, and enabled is
	 * forced true. Author, photo, categories and read status come from copyIntroductionDetails.
	 */
	public static NovelRecord fromIntroduction(BookIntroduction introduction) {
		final NovelRecord record = new NovelRecord();

		record.setBid(String.valueOf(introduction.id));
		record.setBookName(introduction.name);
		record.setDescription(introduction.descr);
		record.setCover(introduction.coverUrl);
		record.setTotalChapters(introduction.chapterNum);
		record.setLatestTitle(introduction.chapterName);
		record.setBookStatus(introduction.status);
		record.setEnabled(true);

		copyIntroductionDetails(introduction, record);

		// Divides by 1000 to match the seconds stored by fromBookshelf: 90000 becomes 90. A value
		// of 0 or less leaves upchapterTime at 0.
		if (introduction.bookUpdateTime > 0) {
			record.setUpchapterTime(introduction.bookUpdateTime / 1000);
		}

		return record;
	}

	/**
	 * A recommendation carries no chapter count, status or read status, so totalChapters,
	 * bookStatus and readStatus stay 0. bookStatus 0 still counts as available, but readStatus 0
	 * makes isIncomplete true. The recommendation's categoryName fills topCategoryName, and its
	 * typeName fills categoryName.
	 */
	public static NovelRecord fromRecommend(EndpageRecommend endpageRecommend) {
		final NovelRecord record = new NovelRecord();

		record.setBid(String.valueOf(endpageRecommend.id));
		record.setBookName(endpageRecommend.name);
		record.setDescription(endpageRecommend.descr);
		record.setCover(endpageRecommend.coverUrl);

		record.setAuthorName(endpageRecommend.authorName);
		record.setTopCategoryName(endpageRecommend.categoryName);
		record.setCategoryName(endpageRecommend.typeName);
		record.setEnabled(true);

		return record;
	}

	/**
	 * Mutates and returns the same record it is given, so callers may chain or ignore the result.
	 * All five fields are assigned as they are, null values included; clazz becomes readStatus.
	 */
	public static NovelRecord copyIntroductionDetails(@NonNull BookIntroduction introduction, @NonNull NovelRecord novelRecord) {
		novelRecord.setAuthorName(introduction.authorName);
		novelRecord.setProfilePhoto(introduction.profilePhoto);

		novelRecord.setTopCategoryName(introduction.topCategoryName);
		novelRecord.setCategoryName(introduction.categoryName);

		novelRecord.setReadStatus(introduction.clazz);

		return novelRecord;
	}

	/**
	 * && binds tighter than ||, so the test reads: author empty, or photo empty, or both category
	 * names empty, or readStatus 0. TextUtils.isEmpty counts null and "" as empty. Example: an
	 * empty top category with a set category does not by itself make the record incomplete.
	 */
	public static boolean isIncomplete(@NonNull NovelRecord record) {
		return TextUtils.isEmpty(record.getAuthorName()) || TextUtils.isEmpty(record.getProfilePhoto()) || TextUtils.isEmpty(record.getTopCategoryName()) && TextUtils.isEmpty(record.getCategoryName()) || record.getReadStatus() == 0;
	}

	@Override
	public String toString() {
		// Lists a subset of fields; recordId, the latest-read fields, upchapterTime and the author
		// details are not shown.
		return "NovelRecord{" +
				"bid='" + bid + '\'' +
				", bname='" + getBookName() + '\'' +
				", chapterIndex=" + chapterIndex +
				", pageIndex=" + pageIndex +
				", bookStatus=" + bookStatus +
				", latestTitle='" + latestTitle + '\'' +
				", totalChapters=" + totalChapters +
				", cover='" + cover + '\'' +
				", isDeleted=" + deleted +
				", modTime=" + modTime +
				", autoOrder=" + autoOrder +
				", isInBookshelf=" + inBookshelf +
				", hasNew=" + hasNew +
				", rect=" + rect +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the contract the Parcel constructor reads back. Each boolean goes out as
		// one byte, 1 for true and 0 for false.
		super.writeToParcel(dest, flags);
		dest.writeLong(recordId);
		dest.writeString(bid);
		dest.writeString(description);

		dest.writeString(latestReadTitle);
		dest.writeString(latestReadChapterId);
		dest.writeInt(latestReadOffset);

		dest.writeInt(chapterIndex);

		dest.writeInt(pageIndex);
		dest.writeInt(bookStatus);
		dest.writeString(latestTitle);
		dest.writeInt(totalChapters);
		dest.writeString(cover);
		dest.writeByte((byte) (deleted ? 1 : 0));
		dest.writeLong(modTime);
		dest.writeByte((byte) (autoOrder ? 1 : 0));
		dest.writeByte((byte) (inBookshelf ? 1 : 0));
		dest.writeByte((byte) (hasNew ? 1 : 0));
		dest.writeInt(rect);
		dest.writeLong(upchapterTime);
		dest.writeByte((byte) (visible ? 1 : 0));

		dest.writeString(profilePhoto);
		dest.writeString(authorName);
		dest.writeString(topCategoryName);
		dest.writeString(categoryName);

		dest.writeByte((byte) (hidden ? 1 : 0));
		dest.writeByte((byte) (enabled ? 1 : 0));
		dest.writeInt(readStatus);
	}
}
