/*
 * Extends a font description with the path of its local copy and persists it in the Font table. A
 * LocalFont is either copied from a Font, leaving sdPath null until set, or read back from a row
 * by MAPPER. toContentValues writes the same seven columns MAPPER reads, so the two must change
 * together.
 */
package com.zaldeto.reader.bookshelf.chapter.item;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaldeto.reader.bookshelf.mapping.Font;
import com.zaldeto.reader.common.db.SqlManager;

import rx.functions.Func1;

public class LocalFont extends Font {

    /**
     * Column names are upper-case, unlike the lower-case names of the other tables here; the
     * font's own id is stored under FONT_ID.
     */
    public static class LocalFontColumns extends SqlManager.IdColumn {

        public static final String FONT_ID = "FONT_ID";

        public static final String IMG = "IMG";

        public static final String LENGTH = "LENGTH";

        public static final String MD5 = "MD5";

        public static final String URL = "URL";

        public static final String FONT = "FONT";

        public static final String SD_PATH = "SD_PATH";

    }

    public static final String TABLE_NAME = "Font";

    public String sdPath;

    /**
     * Copies the six inherited fields, and sdPath stays null. A null font throws
     * NullPointerException on the first assignment.
     */
    public LocalFont(Font font) {
        this.id = font.id;
        this.img = font.img;
        this.length = font.length;
        this.md5 = font.md5;
        this.url = font.url;
        this.font = font.font;
    }
    public LocalFont(){}

    /**
     * LENGTH is read with getLong, and every other column as a string. A null cursor gives an
     * empty LocalFont.
     */
    public static Func1<Cursor, LocalFont> MAPPER = new Func1<Cursor, LocalFont>() {

        @Override
        public LocalFont call(Cursor from) {
            LocalFont localFont = new LocalFont();
            if (from != null) {
                localFont.id = from.getString(from.getColumnIndexOrThrow(LocalFontColumns.FONT_ID));
                localFont.img = from.getString(from.getColumnIndexOrThrow(LocalFontColumns.IMG));
                localFont.length = from.getLong(from.getColumnIndexOrThrow(LocalFontColumns.LENGTH));
                localFont.md5 = from.getString(from.getColumnIndexOrThrow(LocalFontColumns.MD5));
                localFont.url = from.getString(from.getColumnIndexOrThrow(LocalFontColumns.URL));
                localFont.font = from.getString(from.getColumnIndexOrThrow(LocalFontColumns.FONT));
                localFont.sdPath = from.getString(from.getColumnIndexOrThrow(LocalFontColumns.SD_PATH));
            }

            return localFont;
        }
    };

    public static ContentValues toContentValues(LocalFont localFont) {
        ContentValues values = new ContentValues();
        if (localFont != null) {
            values.put(LocalFontColumns.FONT_ID, localFont.id);
            values.put(LocalFontColumns.IMG, localFont.img);
            values.put(LocalFontColumns.LENGTH, localFont.length);
            values.put(LocalFontColumns.MD5, localFont.md5);
            values.put(LocalFontColumns.URL, localFont.url);
            values.put(LocalFontColumns.FONT, localFont.font);
            values.put(LocalFontColumns.SD_PATH, localFont.sdPath);
        }

        return values;
    }

    /**
     * Lists sdPath first, then appends the inherited Font text.
     */
    @Override
    public String toString() {
        return "LocalFont{" +
                "sdpath='" + sdPath + '\'' +
                "} " + super.toString();
    }
}
