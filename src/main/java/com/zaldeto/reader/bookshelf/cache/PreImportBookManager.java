/*
 * Singleton that seeds the bookshelf with books listed in the pre_import_books.json asset. The
 * constructor parses the file only while AppConfigStore says a local import is still needed.
 * importBooks then adds each parsed record through BookshelfManager and clears that flag. If the
 * flag was already off at construction, records stays null, and importBooks adds nothing and
 * returns 0.
 */
package com.zaldeto.reader.bookshelf.cache;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookshelf.bean.NovelRecord;
import com.zaldeto.reader.common.config2.AppConfigStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreImportBookManager {
    private static PreImportBookManager instance;
    private static final String PRE_IMPORT_FILE_NAME = "pre_import_books.json";
    private List<NovelRecord> records;

    public static PreImportBookManager getInstance() {
        if (null == instance) {
            instance = new PreImportBookManager();
        }

        return instance;
    }

    /**从assets目录下加载预导入数据*/
    private PreImportBookManager() {
        if (AppConfigStore.getInstance().isNeedImportLocal()){
            loadPreImportData();
        }
    }

    /**加载预导入数据*/
    private void loadPreImportData() {
        records = new ArrayList<>();

        // Any failure is logged and swallowed. records keeps the entries parsed before the
        // failure, so a bad third element still leaves the first two to import.
        try {
            InputStream is = BaseApplication.getInstance().getAssets().open(PRE_IMPORT_FILE_NAME);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            String json = new String(buffer);
            JSONArray arr = new JSONArray(json);
            JSONObject bookObj;

            for (int i = 0; i < arr.length(); i++) {
                bookObj = arr.getJSONObject(i);

                NovelRecord record = new NovelRecord();
                // bookId is required: getString throws when it is missing, which ends the loop
                // through the catch. Name and cover are optional.
                record.setBid(bookObj.getString("bookId"));
                if(bookObj.has("bookName")) {
                    record.setBookName(bookObj.getString("bookName"));
                }
                if(bookObj.has("coverUrl")) {
                    record.setCover(bookObj.optString("coverUrl"));
                }

                records.add(record);
            }
        } catch (Exception e) {
            DebugLog.error("PreImportBookManager", "initPreImportData:" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**导入预存入的书籍*/
    public int importBooks() {
        int size = 0;

        if (null != records) {
            for (NovelRecord record : records) {
                BookshelfManager.getInstance(BaseApplication.getInstance()).addRecord(record);
            }
            // Cleared after the adds, so a manager constructed later does not load the asset
            // again.
            AppConfigStore.getInstance().setNeedImportLocal(false);
            size = records.size();
        }

        return size;
    }
}
