/*
 * Supplies the schema of youzhai.db through the DatabaseConfig interface to DAOs such as
 * TimeLimitedDao: the name, version 17, create statements for the full current schema, and upgrade
 * statements keyed by target version. getCreateStatements fills sqlStatements through the
 * per-table helpers, and getUpgradeStatements fills upgradeStatements from the upgradeToN methods.
 * The builders for recommendList, timelimited, Font, recommendFriendTable, dynamicTable and
 * EndpageData serve both the create path and upgrade steps, so editing one changes both. Columns
 * added over time appear in the create SQL and as alter statements in the step that added them,
 * such as novelrecord.rect in upgradeTo4.
 */
package com.zaldeto.reader.common.db;

import com.zaldeto.baselib.db.DatabaseConfig;
import com.zaldeto.baselib.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SqlManager implements DatabaseConfig {
	private static final String TAG = "SqlManager";

    private static final String DB_NAME = "youzhai.db";
    /**
     * Matches the highest key in buildUpgradeMap; a schema change adds an upgradeTo step for the
     * next number and raises this value to it.
     */
    private static final int DB_VERSION = 17;

    /**
     * Filled on each getCreateStatements call and never cleared, so a second call appends another
     * copy of every statement; all of them use create table if not exists, so the repeats do not
     * fail.
     */
    private List<String> sqlStatements = null;
    /**
     * TreeMap keeps the keys sorted, so iteration yields steps 2 through 17 in ascending order; a
     * refill through putAll replaces the lists under the same keys.
     */
    private TreeMap<Integer, List<String>> upgradeStatements = null;

    private SqlManager() {
        sqlStatements = new ArrayList<>();
        upgradeStatements = new TreeMap<>();
    }

    /**
     * Holder idiom: the instance is built when SingletonHolder is first loaded, and JVM class
     * initialization makes that happen only once, even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final SqlManager instance = new SqlManager();
    }

    public static SqlManager getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public String getDatabaseName() {
        return DB_NAME;
    }

    @Override
    public int getDatabaseVersion() {
        return DB_VERSION;
    }

    @Override
    public List<String> getCreateStatements() {
        createTables();
        afterCreateTables();
        return sqlStatements;
    }

    @Override
    public TreeMap<Integer, List<String>> getUpgradeStatements() {
        initUpgradeStatements();
        afterUpgrade();
        return upgradeStatements;
    }

    /**
     * Appends one statement per helper call in the order shown and logs the elapsed milliseconds
     * through DebugLog.error.
     */
    private void createTables() {
        long currentTimeMillis = System.currentTimeMillis();
        addRecommendListTable();
        addLocalBookTable();
        addNovelRecordTable();
        addGenuineCatalogTable();
        addLocalBookmarkTable();
        addGenuineBookmarkTable();
        addBrowseHistoryTable();
        addLocalBookmarkTable();
        addSearchHistoryTable();
        addBookstoreBannerTable();
        addTimeLimitedTable();
        addFontTable();
        addRecommendFriendTable();
        addDynamicTable();
        addPersonInfoTable();
        addEndpageDataTable();
        DebugLog.error("createTables", "time:" + (System.currentTimeMillis() - currentTimeMillis));
    }

    private void afterCreateTables() {}

    private void initUpgradeStatements(){
        this.buildUpgradeMap();
    }

    private void afterUpgrade() {}

    private void addRecommendListTable(){
        sqlStatements.add(recommendListTableSql());
    }
    /**
     * Shared with upgradeTo14, which drops recommendList and recreates it with this SQL.
     * recommendId is unique on conflict abort, so an insert that repeats an existing recommendId
     * fails instead of replacing the row.
     */
    private String recommendListTableSql() {
        return "create table if not exists recommendList (id integer primary key autoincrement, " +
                "recommendId text unique on conflict abort, contentId text, " +
                "contentType integer default 0, currentTime integer default 0, " +
                "describe text, title text, url text, imageUrl text, displayType integer default 0, " +
                "clazz integer default 0, bookList text,catList text)";
    }

    private void addLocalBookTable() {
        sqlStatements.add("create table if not exists localbook (id integer primary key autoincrement, "
                + "bname text, createTime integer default 0, lastReadTime integer default 0, bookPath text, progress integer default -1, isTop integer default 0)");
    }

    /**
     * bid is unique on conflict abort. Columns added by later steps are listed here too, so a new
     * database gets them directly: rect (4), updateTime and isDefCheckAutoOrder (6), profilePhoto,
     * authorName, categoryName and typeName (7), isTurnedToEndPage (8), lastReadIsCover (9) and
     * clazz (12).
     */
    private void addNovelRecordTable() {
        sqlStatements.add("create table if not exists novelrecord (id integer primary key autoincrement, "
                + "bid text unique on conflict abort,"
                + "bname text, createTime integer default 0, bookStatus integer default 0, "
                + "latestTitle text, totalChapters integer default 0, cover text, isDeleted integer default 0, "
                + "modTime integer default 0, autoOrder integer default 0, hasNew integer default 0, "
                + "isInBookshelf integer default 0, lastReadTime integer default 0, lastReadTitle text, "
                + "chapterIndex integer default -1, lastReadCid text, lastReadOffset integer default -1, "
                + "pageIndex integer default -1, isTop integer default 0, rect integer default 0, updateTime integer default 0,isDefCheckAutoOrder integer default 0"
                + ",authorName text,profilePhoto text,categoryName text,isTurnedToEndPage integer default 0,lastReadIsCover integer default 1"
                + ",typeName text,clazz integer default 0)");
    }

    /**
     * The (book_id, chapter_id) pair is unique with REPLACE, so inserting a chapter already stored
     * for that book deletes the old row and inserts the new one with a new id. bookStatus defaults
     * to 1, the same default as the alter in upgradeTo7.
     */
    private void addGenuineCatalogTable() {
        sqlStatements.add("create table if not exists GenuineCatalog (id integer primary key autoincrement, "
                + "book_id text,chapter_id text, name text, is_free text, charge_type integer default 0, "
                + "price integer default 0, size integer default 0, is_buyed integer default 0, "
                + "bookStatus integer default 1, unique ( book_id , chapter_id ) "
                + "on conflict REPLACE )");
    }

    /**
     * Rows are unique per book, user and progress; inserting a repeat of that triple replaces the
     * earlier row.
     */
    private void addLocalBookmarkTable() {
        sqlStatements.add("create table if not exists LocalBookmark (id integer primary key autoincrement, "
                + "book_id text,user_id text,progress integer default 0, mark text, timemillis text, "
                + "chapter_title text, unique ( book_id , user_id , progress ) "
                + "on conflict REPLACE )");
    }

    /**
     * Uses the same replace rule as LocalBookmark, but keyed on chapterId and chapterOffset
     * instead of progress.
     */
    private void addGenuineBookmarkTable() {
        sqlStatements.add("create table if not exists GenuineBookmark (id integer primary key autoincrement, "
                + "book_id text,user_id text,chapterOffset integer default 0, chapterId text, mark text, timemillis text, "
                + "chapter_title text, unique ( book_id , user_id , chapterId , chapterOffset ) "
                + "on conflict REPLACE )");
    }

    /**
     * A repeated searchKeyword aborts the insert rather than replacing the existing row.
     */
    private void addSearchHistoryTable() {
        sqlStatements.add("create table if not exists searchHistory (id integer primary key autoincrement, "
                + "searchKeyword text unique on conflict abort, time integer default 0 )");
    }

    private void addBrowseHistoryTable() {
        sqlStatements.add("create table if not exists browseHistoryTable (id integer primary key autoincrement, "
                + "bid text, alias text, name text, descr text, profilePhoto text, coverUrl text, scoreCount text, tagList text, broweTime integer )");
    }

    private void addBookstoreBannerTable() {
        sqlStatements.add("create table if not exists bookstoreBanner (id integer primary key autoincrement, "
                + "bookstoreBannerId text unique on conflict abort, bannerId text, "
                + "sex integer default 0, type integer default 0, typeData text, clickUrl text, "
                + "banner text, title text, describe text, position integer default 0 )");
    }

    private void addTimeLimitedTable(){
        sqlStatements.add(timeLimitedTableSql());
    }

    /**
     * Also run by upgradeTo7. bid alone is unique, not bid together with uid, so the table holds
     * at most one row per book whatever the user.
     */
    private String timeLimitedTableSql() {
        return "create table if not exists timelimited"
                + " (id integer primary key autoincrement, "
                + "bid text unique on conflict abort, startTime integer default 0, "
                + "endTime integer default 0, uid text )";
    }

    private void addFontTable() {
        sqlStatements.add(fontTableSql());
    }

    /**
     * Used by the create path, upgradeTo9 and upgradeTo10; FONT_ID is unique with REPLACE.
     */
    private String fontTableSql() {
        return "create table if not exists Font (id integer primary key autoincrement, "
                + "FONT_ID text, FONT text, IMG text, "
                + "URL text, MD5 text, SD_PATH text, "
                + "LENGTH integer default 0, unique ( FONT_ID"
                + " ) "
                + "on conflict REPLACE )";
    }

    private void addRecommendFriendTable() {
        sqlStatements.add(recommendFriendTableSql());
    }

    /**
     * Also run by upgradeTo12 under if not exists. Rows are unique per (dynamic_id, user_id) with
     * REPLACE.
     */
    private String recommendFriendTableSql() {
        return "create table if not exists recommendFriendTable (id integer primary key autoincrement, " +
                        "user_id text, data text, create_time integer, has_gap integer default 0, " +
                        "list_type text, list_id text, dynamic_id text, dynamic_qid text, book_count integer default 0, " +
                        "photo_count integer default 0, voice_count integer default 0, unique ( " +
                        "dynamic_id , user_id ) on conflict REPLACE)";
    }

    private void addDynamicTable() {
        sqlStatements.add(dynamicTableSql());
    }

    private String dynamicTableSql() {
        return "create table if not exists dynamicTable (id integer primary key autoincrement, " +
                "did text, user_id text, data text, create_time integer )";
    }

    private void addPersonInfoTable() {
        sqlStatements.add(personInfoTableSql());
    }

    /**
     * Holds the full current column set. upgradeTo12 creates an older set inline, and upgradeTo17
     * adds like_count, birthday, is_public and tag to reach this one.
     */
    private String personInfoTableSql() {
        return "create table if not exists personInfoTable (id integer primary key autoincrement, " +
                "user_id text, image_id text, nickname text, sex integer, address text, " +
                "intro text, is_follow integer, follow_Count integer, diary_count integer, " +
                "photo_count integer, voice_count integer, book_count integer, like_count integer, " +
                "birthday text,is_public integer, tag text,personalIntro text)";
    }

    private void addEndpageDataTable() {
        sqlStatements.add(endpageDataTableSql());
    }

    /**
     * Also run by upgradeTo11; a second row with the same bookID replaces the first.
     */
    private String endpageDataTableSql() {
        return "create table if not exists EndpageData (id integer primary key autoincrement, "
                + "recommendIndex integer default 0, "
                + "bookID text, "
                + "unique ( "
                + "bookID"
                + " ) "
                + "on conflict REPLACE )";
    }

    /**
     * Name of the autoincrement primary key that every table above declares; column holders such
     * as TimeLimitedColumns extend this class.
     */
    public static class IdColumn {
        public final static String ID = "id";
    }

    /**
     * Collects the steps in a HashMap and copies them into the sorted TreeMap field, keyed by the
     * version each method is named for. Steps 2, 3 and 5 are empty lists.
     */
    private void buildUpgradeMap() {
        Map<Integer, List<String>> versions = new HashMap<>();
        versions.put(2, this.upgradeTo2());
        versions.put(3, this.upgradeTo3());
        versions.put(4, this.upgradeTo4());
        versions.put(5, this.upgradeTo5());
        versions.put(6, this.upgradeTo6());
        versions.put(7, this.upgradeTo7());
        versions.put(8, this.upgradeTo8());
        versions.put(9, this.upgradeTo9());
        versions.put(10, this.upgradeTo10());
        versions.put(11, this.upgradeTo11());
        versions.put(12, this.upgradeTo12());
        versions.put(13, this.upgradeTo13());
        versions.put(14, this.upgradeTo14());
        versions.put(15, this.upgradeTo15());
        versions.put(16, this.upgradeTo16());
        versions.put(17, this.upgradeTo17());

        this.upgradeStatements.putAll(versions);
    }

    private List<String> upgradeTo2() {
        return new ArrayList<>();
    }

    private List<String> upgradeTo3() {
        return new ArrayList<>();
    }

    private List<String> upgradeTo4() {
        List<String> statements = new ArrayList<>();
        statements.add("alter table novelrecord add column rect  integer default 0");
        return statements;
    }

    private List<String> upgradeTo5() {
        return new ArrayList<>();
    }

    private List<String> upgradeTo6() {
        List<String> statements = new ArrayList<>();
        statements.add("alter table novelrecord add column updateTime integer default 0");
        statements.add("alter table novelrecord add column isDefCheckAutoOrder integer default 0");
        return statements;
    }

    private List<String> upgradeTo7() {
        List<String> statements = new ArrayList<>();
        //novelrecord add column
        statements.add("alter table novelrecord add column profilePhoto text");
        statements.add("alter table novelrecord add column authorName text");

        //add timelimited
        statements.add(timeLimitedTableSql());
        statements.add("alter table novelrecord add column categoryName text");
        statements.add("alter table novelrecord add column typeName text");
        statements.add("alter table GenuineCatalog add column bookStatus  integer default 1");
        return statements;
    }

    private List<String> upgradeTo8() {
        List<String> statements = new ArrayList<>();
        statements.add("alter table novelrecord add column isTurnedToEndPage integer default 0");
        return statements;
    }

    private List<String> upgradeTo9() {
        List<String> statements = new ArrayList<>();
        statements.add(fontTableSql());
        statements.add("alter table novelrecord add column lastReadIsCover integer default 1");
        return statements;
    }

    /**
     * Drops Font and recreates it from fontTableSql, so any rows stored before this step are lost.
     */
    private List<String> upgradeTo10() {
        List<String> statements = new ArrayList<>();
        statements.add("drop table Font");
        statements.add(fontTableSql());
        return statements;
    }

    private List<String> upgradeTo11() {
        List<String> statements = new ArrayList<>();
        statements.add(endpageDataTableSql());
        return statements;
    }


    private List<String> upgradeTo12() {
        List<String> statements = new ArrayList<>();

        // Uses the current builder SQL for recommendFriendTable and dynamicTable, so editing those
        // builders also changes what this step creates. personInfoTable gets its version 12 columns.
        String recommendFriendTable = recommendFriendTableSql();
        String dynamicTable = dynamicTableSql();
        String personInfoTable = "create table if not exists personInfoTable (id integer primary key autoincrement, " +
                "user_id text, image_id text, nickname text, sex integer, address text, " +
                "intro text, is_follow integer, follow_Count integer, diary_count integer, " +
                "photo_count integer, voice_count integer, book_count integer, personalIntro text)";

        statements.add("alter table novelrecord add column clazz integer default 0");
        statements.add(recommendFriendTable);
        statements.add(dynamicTable);
        statements.add(personInfoTable);
        return statements;
    }

    /**
     * Empties recommendFriendTable without changing its columns.
     */
    private List<String> upgradeTo13() {
        List<String> statements = new ArrayList<>();
        statements.add("delete from recommendFriendTable");
        return statements;
    }

    /**
     * Drops recommendList and recreates it from the current builder. It then drops
     * recommendFriendTable, including any copy made in upgradeTo12 from the full builder, and
     * recreates it with the columns listed inline.
     */
    private List<String> upgradeTo14() {
        List<String> statements = new ArrayList<>();
        String recommendListTable = recommendListTableSql();
        statements.add("drop table recommendList");
        statements.add(recommendListTable);
        // This set lacks dynamic_qid, photo_count, book_count, voice_count and list_id, which
        // upgradeTo15 and upgradeTo16 add by alter.
        String recommendFriendTable = "create table if not exists recommendFriendTable (id integer primary key autoincrement, " +
                        "user_id text, data text, create_time integer, has_gap integer default 0, " +
                        "list_type text, dynamic_id text, unique ( " +
                        "dynamic_id , user_id ) on conflict REPLACE)";
        statements.add("drop table recommendFriendTable");
        statements.add(recommendFriendTable);
        return statements;
    }

    /**
     * Deletes the existing rows first, then adds four of the five columns missing since
     * upgradeTo14.
     */
    private List<String> upgradeTo15() {
        List<String> statements = new ArrayList<>();
        statements.add("delete from recommendFriendTable");
        statements.add("alter table recommendFriendTable add column dynamic_qid text");
        statements.add("alter table recommendFriendTable add column photo_count integer default 0");
        statements.add("alter table recommendFriendTable add column book_count integer default 0");
        statements.add("alter table recommendFriendTable add column voice_count integer default 0");
        return statements;
    }

    /**
     * Deletes rows again and adds list_id, the last column separating the version 14 table from
     * recommendFriendTableSql.
     */
    private List<String> upgradeTo16() {
        List<String> statements = new ArrayList<>();
        statements.add("delete from recommendFriendTable");
        statements.add("alter table recommendFriendTable add column list_id text");
        return statements;
    }

    /**
     * Deletes stored rows, then adds the four columns that separate upgradeTo12's inline
     * personInfoTable from personInfoTableSql.
     */
    private List<String> upgradeTo17() {
        List<String> statements = new ArrayList<>();
        statements.add("delete from personInfoTable");
        statements.add("alter table personInfoTable add column like_count integer");
        statements.add("alter table personInfoTable add column birthday text");
        statements.add("alter table personInfoTable add column is_public integer");
        statements.add("alter table personInfoTable add column tag text");
        return statements;
    }
}
