/*
 * Holds a large set of public string constants and routes statistics calls to the analytics SDKs.
 * Resume and pause go to StatAgent first and then, through the private helpers, to MobclickAgent
 * and QHStatAgent. Every event overload funnels into reportEventFull, with the shorter ones
 * filling in needPath false and duration 0. reportEventFull forwards to StatAgent.onEventTracked
 * with an extra flag that is true only when the event id is USER_SHELF. Page start and end calls
 * pass straight to StatAgent and nothing else.
 */
package com.zaldeto.reader.common.helper;

import android.content.Context;

import com.talsanor.jystatagent.StatAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 统计上报.
 */
public class StatReporter {

    /**
     * Several constants in this class hold the same text under different names, for example
     * SHARE_BID, BID_ALT, BID_LOWER and BID are all "bid". Either name reports the same string,
     * but changing one value leaves the others unchanged.
     */
    public static final String SHARE = "Share";
    public static final String SHARE_BID = "bid";
    public static final String SHARE_PLATFORM = "platform";
    public static final String SHARE_FROM = "from";

    /**
     * DETAIL holds the same "detail" as DETAIL_PAGE declared further down.
     */
    public static final String DETAIL = "detail";
    public static final String BOOKSHELF = "bookshelf";
    public static final String READER = "reader";
    public static final String READ_END = "readend";
    /**
     * The one constant this class's own code reads: isUserShelfEvent compares event ids against it
     * with case-sensitive equals, so "usershelf" would not set the flag.
     */
    public static final String USER_SHELF = "UserShelf";

    /**
     * These repeat SHARE_BID and SHARE_FROM; FROM_LOGIN, FROM_CHARGE and FROM_SOURCE also hold
     * "from".
     */
    public static final String BID_ALT = "bid";
    public static final String FROM_ALT = "from";

    public static final String RECOM_DETAIL = "recom_detail";
    public static final String RECOM_READER = "recom_reader";

    public static final String NEW_SURVEY = "newsurvey";

    /**
     * ID_IM, ID_CHAPTER_AD, ID_DISCOVERY, ID_PUSH and ID_CHARGE all hold "id" like ID. TYPE_IM,
     * TYPE_LOGIN, TYPE_CHAPTER_AD and TYPE_PUSH all hold "type" like TYPE.
     */
    public static final String TAG = "Tag";
    public static final String ID = "id";
    public static final String TYPE = "type";
    /**
     * ACTION_1, ACTION_2 and ACTION_4 hold the same digits as OPTION_1 and OPTION_1_ALT, OPTION_2
     * and OPTION_2_ALT, and OPTION_4, so those names give identical reported values.
     */
    public static final String ACTION_1 = "1";
    public static final String ACTION_2 = "2";
    public static final String ACTION_4 = "4";
    public static final String ACTION_5 = "5";
    public static final String ACTION_6 = "6";

    /**
     * Capitalised "Click", a different string from the lower-case "click" in CLICK_EVENT and
     * CLICK_ALT, so swapping them changes what is reported.
     */
    public static final String CLICK = "Click";
    public static final String NAME = "name";
    public static final String SURVEY_BTN1 = "surveyBtn1";
    public static final String SURVEY_BTN2 = "surveyBtn2";

    /**
     * Declared ahead of DETAIL_1 to DETAIL_8; declaration order has no effect on any value.
     */
    public static final String DETAIL_9 = "detail9";
    public static final String DETAIL_10 = "detail10";
    public static final String DETAIL_11 = "detail11";
    public static final String DETAIL_12 = "detail12";
    public static final String DETAIL_13 = "detail13";
    public static final String DETAIL_14 = "detail14";
    public static final String DETAIL_15 = "detail15";
    public static final String DETAIL_16 = "detail16";
    public static final String DETAIL_17 = "detail17";

    @Deprecated
    public static final String BOOKSHELF_1 = "bookshelf1";

    @Deprecated
    public static final String BOOKSHELF_2 = "bookshelf2";

    @Deprecated
    public static final String BOOKSHELF_3 = "bookshelf3";

    @Deprecated
    public static final String BOOKSHELF_4 = "bookshelf4";

    @Deprecated
    public static final String BOOKSHELF_5 = "bookshelf5";

    @Deprecated
    public static final String BOOKSHELF_6 = "bookshelf6";
    /**
     * The series goes on past this block with BOOKSHELF_18 and BOOKSHELF_19 further down, none of
     * them deprecated.
     */
    public static final String BOOKSHELF_7 = "bookshelf7";
    public static final String BOOKSHELF_8 = "bookshelf8";
    public static final String BOOKSHELF_9 = "bookshelf9";
    public static final String BOOKSHELF_10 = "bookshelf10";
    @Deprecated
    public static final String BOOKSHELF_11 = "bookshelf11";
    public static final String BOOKSHELF_12 = "bookshelf12";
    public static final String BOOKSHELF_13 = "bookshelf13";
    public static final String BOOKSHELF_14 = "bookshelf14";
    public static final String BOOKSHELF_15 = "bookshelf15";
    public static final String BOOKSHELF_16 = "bookshelf16";
    public static final String BOOKSHELF_17 = "bookshelf17";

    public static final String READER_1 = "reader1";
    public static final String READER_2 = "reader2";
    public static final String READER_3 = "reader3";
    public static final String READER_4 = "reader4";
    public static final String READER_5 = "reader5";
    public static final String READER_6 = "reader6";
    public static final String READER_7 = "reader7";
    public static final String READER_8 = "reader8";
    public static final String READER_9 = "reader9";
    public static final String READER_10 = "reader10";
    public static final String READER_11 = "reader11";
    public static final String READER_12 = "reader12";
    public static final String READER_13 = "reader13";
    public static final String READER_14 = "reader14";

    public static final String BOOKSTORE_1 = "bookstore1";
    public static final String BOOKSTORE_2 = "bookstore2";
    public static final String BOOKSTORE_3 = "bookstore3";
    public static final String BOOKSTORE_4 = "bookstore4";

    public static final String DETAIL_1 = "detail1";
    public static final String DETAIL_2 = "detail2";
    public static final String DETAIL_3 = "detail3";
    public static final String DETAIL_4 = "detail4";
    public static final String DETAIL_5 = "detail5";
    public static final String DETAIL_6 = "detail6";
    public static final String DETAIL_7 = "detail7";
    public static final String DETAIL_8 = "detail8";

    /**
     * CDIALOG_9 to CDIALOG_18 come before CDIALOG_1 to CDIALOG_8, which are declared later. The
     * ROSECLICK and BOOKSTORE series are split across the class in the same way.
     */
    public static final String CDIALOG_9 = "cdialog9";
    public static final String CDIALOG_10 = "cdialog10";
    public static final String CDIALOG_11 = "cdialog11";
    public static final String CDIALOG_12 = "cdialog12";
    public static final String CDIALOG_13 = "cdialog13";
    public static final String CDIALOG_14 = "cdialog14";
    public static final String CDIALOG_15 = "cdialog15";
    public static final String CDIALOG_16 = "cdialog16";
    public static final String CDIALOG_17 = "cdialog17";
    public static final String CDIALOG_18 = "cdialog18";

    public static final String PUBCIRCLE_1 = "pubcircle1";
    public static final String PUBCIRCLE_2 = "pubcircle2";
    public static final String PUBCIRCLE_3 = "pubcircle3";
    public static final String PUBCIRCLE_4 = "pubcircle4";
    public static final String PUBCIRCLE_5 = "pubcircle5";
    public static final String PUBCIRCLE_6 = "pubcircle6";
    public static final String PUBCIRCLE_7 = "pubcircle7";
    public static final String PUBCIRCLE_8 = "pubcircle8";
    public static final String PUBCIRCLE_9 = "pubcircle9";
    public static final String PUBCIRCLE_10 = "pubcircle10";
    public static final String PUBCIRCLE_11 = "pubcircle11";
    public static final String PUBCIRCLE_12 = "pubcircle12";
    public static final String PUBCIRCLE_13 = "pubcircle13";
    public static final String PUBCIRCLE_14 = "pubcircle14";

    public static final String ROSECLICK_1 = "roseclick1";
    public static final String ROSECLICK_2 = "roseclick2";

    /**
     * READEND_1, NEW_SURVEY_1 and HONGBAO_1 are deprecated. NEW_SURVEY_1 has a non-deprecated
     * twin, NEW_SURVEY_1_ALT, holding the same "newSurvey1".
     */
    @Deprecated
    public static final String READEND_1 = "readend1";

    @Deprecated
    public static final String NEW_SURVEY_1 = "newSurvey1";

    @Deprecated
    public static final String HONGBAO_1 = "hongbao1";
    /**
     * GIFT_1_OLD to GIFT_7_OLD, declared later and deprecated, hold exactly these same strings.
     * GIFT_8_OLD has no non-deprecated counterpart in this class.
     */
    public static final String GIFT_1 = "gift1";
    public static final String GIFT_2 = "gift2";
    public static final String GIFT_3 = "gift3";
    public static final String GIFT_4 = "gift4";
    public static final String GIFT_5 = "gift5";
    public static final String GIFT_6 = "gift6";
    public static final String GIFT_7 = "gift7";

    public static final String ROSEBONUS_1 = "rosebonus1";
    public static final String ROSEBONUS_2 = "rosebonus2";

    public static final String ROSEHINT_1 = "rosehint1";
    public static final String ROSEHINT_2 = "rosehint2";
    public static final String ROSEHINT_3 = "rosehint3";
    public static final String ROSEHINT_4 = "rosehint4";
    public static final String ROSEHINT_5 = "rosehint5";
    public static final String ROSEHINT_6 = "rosehint6";

    public static final String CDIALOG_1 = "cdialog1";
    public static final String CDIALOG_2 = "cdialog2";
    public static final String CDIALOG_3 = "cdialog3";
    public static final String CDIALOG_4 = "cdialog4";
    public static final String CDIALOG_5 = "cdialog5";
    public static final String CDIALOG_6 = "cdialog6";
    public static final String CDIALOG_7 = "cdialog7";
    public static final String CDIALOG_8 = "cdialog8";

    public static final String ROSECLICK_3 = "roseclick3";
    public static final String ROSECLICK_4 = "roseclick4";
    public static final String ROSECLICK_5 = "roseclick5";
    public static final String ROSECLICK_6 = "roseclick6";
    public static final String ROSECLICK_7 = "roseclick7";
    public static final String ROSECLICK_8 = "roseclick8";
    public static final String ROSECLICK_9 = "roseclick9";
    public static final String ROSECLICK_10 = "roseclick10";

    /**
     * These sit between ROSECLICK_10 and ROSECLICK_11 only by position; their strings are distinct
     * from the rest of the series.
     */
    public static final String ROSECLICK_100 = "roseclick100";
    public static final String ROSECLICK_101 = "roseclick101";
    public static final String ROSECLICK_102 = "roseclick102";
    public static final String ROSECLICK_103 = "roseclick103";
    public static final String ROSECLICK_104 = "roseclick104";
    public static final String ROSECLICK_105 = "roseclick105";

    public static final String ROSECLICK_11 = "roseclick11";
    public static final String ROSECLICK_12 = "roseclick12";
    public static final String ROSECLICK_13 = "roseclick13";
    public static final String ROSECLICK_14 = "roseclick14";
    public static final String MESSAGE_1 = "message1";

    public static final String MECLICK_1 = "meclick1";
    public static final String MECLICK_2 = "meclick2";
    public static final String MECLICK_3 = "meclick3";
    public static final String MECLICK_4 = "meclick4";
    public static final String MECLICK_5 = "meclick5";
    public static final String MECLICK_6 = "meclick6";
    public static final String MECLICK_7 = "meclick7";
    public static final String MECLICK_8 = "meclick8";

    public static final String TAB_1 = "tab1";

    public static final String BOOKSTORE_5 = "bookstore5";
    public static final String BOOKSTORE_6 = "bookstore6";
    public static final String BOOKSTORE_7 = "bookstore7";
    public static final String BOOKSTORE_8 = "bookstore8";

    /**
     * Same text as GIFT_9 declared further down; GIFT_10_ALT likewise equals GIFT_10.
     */
    public static final String GIFT_9_ALT = "gift9";

    public static final String READER_15 = "reader15";
    public static final String READER_16 = "reader16";

    public static final String DYNAMIC_PRAISE_1 = "dynamicPraise1";
    public static final String DYNAMIC_PRAISE_2 = "dynamicPraise2";
    public static final String DYNAMIC_AT_1 = "dynamicAt1";
    public static final String DYNAMIC_AT_2 = "dynamicAt2";

    public static final String DYNAMIC_AT_3 = "dynamicAt3";
    public static final String DYNAMIC_AT_4 = "dynamicAt4";
    public static final String DYNAMIC_AT_5 = "dynamicAt5";
    public static final String DYNAMIC_AT_6 = "dynamicAt6";
    public static final String DYNAMIC_AT_7 = "dynamicAt7";
    public static final String DYNAMIC_AT_8 = "dynamicAt8";
    public static final String DYNAMIC_AT_9 = "dynamicAt9";
    public static final String DYNAMIC_AT_10 = "dynamicAt10";

    public static final String NEARBY_CLICK_1 = "nearbyClick1";
    public static final String NEARBY_CLICK_2 = "nearbyClick2";
    public static final String NEARBY_CLICK_3 = "nearbyClick3";
    public static final String NEARBY_CLICK_4 = "nearbyClick4";
    public static final String NEARBY_CLICK_5 = "nearbyClick5";
    public static final String NEARBY_CLICK_6 = "nearbyClick6";
    public static final String NEARBY_CLICK_7 = "nearbyClick7";
    public static final String NEARBY_CLICK_8 = "nearbyClick8";

    public static final String INVITE_ADD_TAG_1 = "inviteAddTag1";
    public static final String INVITE_ADD_TAG_2 = "inviteAddTag2";

    public static final String PERSONAL_INFO_1 = "personalInfo1";
    public static final String PERSONAL_INFO_2 = "personalInfo2";
    public static final String PERSONAL_SPACE_1 = "personalSpace1";
    public static final String PERSONAL_SPACE_2 = "personalSpace2";

    public static final String CHAT_ROSE_BTN = "chatRoseBtn";

    public static final String READER_17  = "reader17";
    public static final String READER_18  = "reader18";
    public static final String READER_19  = "reader19";
    public static final String READER_20  = "reader20";
    public static final String READER_21  = "reader21";
    public static final String READER_22  = "reader22";
    public static final String READER_23  = "reader23";
    public static final String READER_24  = "reader24";
    public static final String GIFT_10_ALT  = "gift10";
    public static final String READER_25  = "reader25";

    public static final String BOOKSHELF_18  = "bookshelf18";
    public static final String BOOKSHELF_19  = "bookshelf19";

    /**
     * 统计事件:显示.
     */
    public static final String VIEW_CAPITAL = "View";
    /**
     * Same "name" as NAME.
     */
    public static final String NAME_ALT = "name";
    public static final String SURVEY_1 = "survey1";

    public static final String SURVEY_2 = "survey2";
    public static final String NEW_SURVEY_1_ALT = "newSurvey1";
    public static final String NEW_SURVEY_2 = "newSurvey2";


    @Deprecated
    public static final String GIFT_1_OLD = "gift1";

    @Deprecated
    public static final String GIFT_2_OLD = "gift2";

    @Deprecated
    public static final String GIFT_3_OLD = "gift3";

    @Deprecated
    public static final String GIFT_4_OLD = "gift4";

    @Deprecated
    public static final String GIFT_5_OLD = "gift5";

    @Deprecated
    public static final String GIFT_6_OLD = "gift6";

    @Deprecated
    public static final String GIFT_7_OLD = "gift7";

    @Deprecated
    public static final String GIFT_8_OLD = "gift8";

    /**
     * The _ALT constants in this stretch repeat earlier values: ROSEBONUS_1 and ROSEBONUS_2,
     * ROSEHINT_1 to ROSEHINT_6, PUBCIRCLE_1 and MESSAGE_1. ROSEHINTS_1 and ROSEHINTS_6 differ from
     * them by the extra "s".
     */
    public static final String ROSEBONUS_1_ALT = "rosebonus1";
    public static final String ROSEBONUS_2_ALT = "rosebonus2";

    public static final String ROSEHINT_1_ALT = "rosehint1";
    public static final String ROSEHINTS_1 = "rosehints1";
    public static final String ROSEHINT_2_ALT = "rosehint2";
    public static final String ROSEHINT_3_ALT = "rosehint3";
    public static final String ROSEHINT_4_ALT = "rosehint4";
    public static final String ROSEHINT_5_ALT = "rosehint5";
    public static final String ROSEHINT_6_ALT = "rosehint6";
    public static final String ROSEHINTS_6 = "rosehints6";

    public static final String VDIALOG_1 = "vdialog1";
    public static final String VDIALOG_2 = "vdialog2";

    public static final String PUBCIRCLE_1_ALT = "pubcircle1";

    public static final String MESSAGE_1_ALT = "message1";

    public static final String START_1 = "start1";
    public static final String START_2 = "start2";

    public static final String C_PRICE = "cPrice";

    public static final String IM = "Im";

    public static final String ID_IM = "id";
    public static final String TYPE_IM = "type";

    public static final String METHOD = "method";
    public static final String IM_1 = "im1";
    public static final String IM_2 = "im2";
    public static final String IM_3 = "im3";
    public static final String IM_4 = "im4";
    public static final String IM_5 = "im5";
    public static final String IM_6 = "im6";
    public static final String IM_7 = "im7";

    /**
     * Lower-case "view", shared with VIEW_ALT and distinct from VIEW_CAPITAL's "View".
     */
    public static final String VIEW = "view";
    public static final String CLICK_EVENT = "click";

    public static final String OPTION_1 = "1";
    public static final String OPTION_2 = "2";

    public static final String LOGIN = "Login";

    public static final String TYPE_LOGIN = "type";
    public static final String FROM_LOGIN = "from";

    /**
     * The only ints in the class; every report method takes String values, so these need
     * converting before they can be passed.
     */
    public static final int VARIANT_1 = 1;
    public static final int VARIANT_2 = 2;

    /**
     * SUBID_CHAPTER_AD, SUBID and SUBID_ALT all hold "subid", while BANNER_SUBID is the distinct
     * "bannersubid".
     */
    public static final String CHAPTER_AD = "ChapterAD";
    public static final String TYPE_CHAPTER_AD = "type";
    public static final String ID_CHAPTER_AD = "id";
    public static final String SUBID_CHAPTER_AD = "subid";

    public static final String DISCOVERY = "discovery";

    public static final String ID_DISCOVERY = "id";

    /**
     * Equal to BOOKSTORE_1 and BOOKSTORE_2.
     */
    public static final String BOOKSTORE_1_ALT = "bookstore1";
    public static final String BOOKSTORE_2_ALT = "bookstore2";

    public static final String GIFT_9 = "gift9";
    public static final String GIFT_10 = "gift10";

    public static final String READ_SETTING = "ReadSetting";

    /**
     * VALUE_SETTING and VALUE_CHARGE both hold "value"; TIME_CHARGE and TIME_NIGHT both hold
     * "time".
     */
    public static final String VALUE_SETTING = "value";

    public static final String TASK = "Task";

    public static final String TID = "tid";

    public static final String PUSH = "Push";
    public static final String TYPE_PUSH = "type";

    public static final String ID_PUSH = "id";

    /**
     * Same text as SHARE_PLATFORM.
     */
    public static final String PLATFORM = "platform";

    public static final String VIEW_ALT = "view";
    public static final String CLICK_ALT = "click";

    public static final String OPTION_1_ALT = "1";
    public static final String OPTION_2_ALT = "2";
    public static final String OPTION_3 = "3";
    public static final String OPTION_4 = "4";

    public static final String G_CHARGE = "GCharge";

    public static final String ID_CHARGE = "id";
    public static final String VALUE_CHARGE = "value";
    public static final String FROM_CHARGE = "from";
    public static final String TIME_CHARGE = "time";

    public static final String NIGHT_SWITCH = "NightSwitch";

    public static final String STATUS = "status";
    public static final String TIME_NIGHT = "time";
    public static final String FROM_SOURCE = "from";

    /**
     * SHELF is "shelf", not the "bookshelf" held by BOOKSHELF; DETAIL_PAGE repeats DETAIL.
     */
    public static final String SHELF = "shelf";
    public static final String DETAIL_PAGE = "detail";
    public static final String END = "end";

    public static final String CATEGORY = "category";
    public static final String COMMENT = "comment";
    public static final String RECOM = "Recom";
    public static final String BID_LOWER = "bid";
    public static final String ADID = "adid";
    public static final String SUBID = "subid";

    public static final String RANK_BID = "rankbid";
    public static final String DIS_TYPE = "disType";
    public static final String CATE_ID = "cateid";

    public static final String BANNER = "Banner";
    public static final String BANNER_BID = "bannerbid";
    public static final String BANNER_ADID = "banneradid";
    public static final String BANNER_SUBID = "bannersubid";

    public static final String SUB = "Sub";
    public static final String SUBID_ALT = "subid";

    public static final String RANK = "Rank";
    public static final String RANK_ID = "rankid";

    /**
     * "Read" with a capital, a different string from READER's "reader".
     */
    public static final String READ = "Read";
    public static final String BID = "bid";
    public static final String CID = "cid";

    public static final String INDEX = "index";

    /** 恢复时上报 */
    public static void reportResume(Context context) {
        // StatAgent.onResume runs first, then resumeUmengAndQihoo.
        StatAgent.onResume(context);

        resumeUmengAndQihoo(context);
    }

    /** 暂停时上报 */
    public static void reportPause(Context context) {
        // StatAgent.onPause runs first, then pauseUmengAndQihoo.
        StatAgent.onPause(context);

        pauseUmengAndQihoo(context);
    }

    public static void reportPause(Context context, String eventId) {
        // eventId goes to StatAgent.reportPause and is followed by pauseUmengAndQihoo, as in
        // reportPause(Context).
        StatAgent.reportPause(context, eventId);

        pauseUmengAndQihoo(context);
    }

    /**
     * Reports through reportEventPairFlagged with needPath false and duration 0. For example,
     * reportEventPair(ctx, SHARE, SHARE_PLATFORM, p) reaches StatAgent.onEventTracked("Share",
     * {platform=p}, false, false, 0).
     */
    public static void reportEventPair(Context context, String eventId, String key, String value) {
        reportEventPairFlagged(context, eventId, key, value, false);
    }

    /**
     * Builds a fresh one-entry HashMap for each call, so nothing the caller holds is shared. A
     * null key or value is stored as given, since HashMap accepts nulls.
     */
    public static void reportEventPairFlagged(Context context, String eventId, String key, String value,
                                              boolean needPath) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put(key, value);
        reportEventFull(context, eventId, paramMap, needPath, 0);
    }

    /**
     * Passes the caller's own map object on, with needPath false and duration 0.
     */
    public static void reportEventMap(Context context, String eventId, HashMap<String, String> paramMap) {
        reportEventFull(context, eventId, paramMap, false, 0);
    }

    /**
     * Same as reportEventMap except that needPath comes from the caller; duration stays 0.
     */
    public static void reportEventMapFlagged(Context context, String eventId, HashMap<String, String> paramMap,
                                             boolean needPath) {
        reportEventFull(context, eventId, paramMap, needPath, 0);
    }

    /**
     * The single point that reaches StatAgent.onEventTracked. Its fourth argument comes from
     * isUserShelfEvent(eventId), so only an event id of exactly "UserShelf" sets it.
     */
    public static void reportEventFull(Context context, String eventId, HashMap<String, String> paramMap,
                                                               boolean needPath, long duration) {
        StatAgent.onEventTracked(eventId, paramMap, needPath, isUserShelfEvent(eventId), duration);
    }

    /**
     * needPath is fixed at false, and duration is forwarded unchanged with no unit conversion
     * here.
     */
    public static void reportEventMapTimed(Context context, String eventId, HashMap<String, String> paramMap,
                                          long duration) {
        reportEventFull(context, eventId, paramMap, false, duration);
    }

    /**
     * pageId goes to StatAgent alone; unlike the resume and pause paths, neither MobclickAgent nor
     * QHStatAgent is called for pages.
     */
    public static void onPageStart(String pageId) {
        StatAgent.onPageStart(pageId);
    }

    public static void onPageEnd(String pageId) {
        StatAgent.onPageEnd(pageId);
    }

    /**
     * True only for an exact, case-sensitive match; a null eventId gives false because equals is
     * called on the constant.
     */
    private static boolean isUserShelfEvent(String eventId) {
        if (USER_SHELF.equals(eventId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs after StatAgent.onResume in reportResume; pauseUmengAndQihoo below runs after
     * StatAgent.onPause and StatAgent.reportPause instead.
     */
    private static void resumeUmengAndQihoo(Context context) {
        // 第三方补充统计.
        MobclickAgent.onResume(context);
        com.qihoo.sdk.report.QHStatAgent.onResume(context);
    }

    /**
     * Used by both reportPause overloads; like the resume helper, it calls MobclickAgent before
     * QHStatAgent.
     */
    private static void pauseUmengAndQihoo(Context context) {
        // 第三方补充统计.
        MobclickAgent.onPause(context);
        com.qihoo.sdk.report.QHStatAgent.onPause(context);
    }
}
