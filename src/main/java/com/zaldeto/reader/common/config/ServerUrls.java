/*
 * Builds the server endpoint URLs of the reader app as public static strings, most of them one of
 * nine base URLs joined with a fixed path. When the debug flag copied into useFixedHosts is on,
 * the base URLs come from hard-coded hosts; otherwise they come from hosts looked up in
 * UrlConfigManager. Every value is computed once during class initialization, in declaration
 * order: the flag, the configured hosts, the fixed hosts, the base URLs, then the endpoints.
 * Changing the flag or a base URL after the class has loaded leaves the endpoint strings as they
 * were.
 */
package com.zaldeto.reader.common.config;

import com.zaldeto.baselib.utils.Flags;
import com.example.urlconfig.UrlConfigManager;

public class ServerUrls {
    // When set, the fixed hosts below are used instead of the configured ones
    private static boolean useFixedHosts = Flags.debugEnabled;

    /**
     * Each configured host is fetched from UrlConfigManager when ServerUrls is first initialized,
     * so the manager must already hold its URLs by the first access to any field here, and a later
     * change in the manager is not seen. These seven lookups run even when useFixedHosts is true.
     */
    private static final String javaConfigHost = UrlConfigManager.getInstance().getUrl(UrlConfigManager.JAVA_KEY);
    private static final String jingyuConfigHost = UrlConfigManager.getInstance().getUrl(UrlConfigManager.WWW_KEY);
    private static final String pstConfigHost = UrlConfigManager.getInstance().getUrl(UrlConfigManager.PST_KEY);
    private static final String socialConfigHost = UrlConfigManager.getInstance().getUrl(UrlConfigManager.SOCIAL_KEY);
    private static final String imConfigHost = UrlConfigManager.getInstance().getUrl(UrlConfigManager.IM_KEY);
    private static final String stsConfigHost = UrlConfigManager.getInstance().getUrl(UrlConfigManager.STS_KEY);
    /**
     * The mobile host is never switched by useFixedHosts, so the share and level page URLs below
     * always use the configured mobile host.
     */
    private static final String mjingyuConfigHost = UrlConfigManager.getInstance().getUrl(UrlConfigManager.MOBILE_KEY);

    /**
     * The fixed hosts are plain string literals, so they already hold their values when the base
     * URLs below read them. Each serverHost name ends with the port of its URL.
     */
    private static final String iosApiHost = "https://ios-api.novel-service.example";

    private static final String serverHost9997 = "http://203.0.113.10:9997";

    private static final String serverHost8091 = "http://203.0.113.10:8091";

    private static final String serverHost9201 = "http://203.0.113.10:9201";

    private static final String serverHost9999 = "http://203.0.113.10:9999";

    private static final String serverHost65500 = "http://203.0.113.10:65500";

    private static final String serverHost8888 = "http://203.0.113.10:8888";

    private static final String serverHost8100 = "http://203.0.113.10:8100";

    /**
     * Holds the same string as serverHost9999. In fixed mode the diary, report and STS base URLs
     * all read this field.
     */
    private static final String serverHostAlt9999 = "http://203.0.113.10:9999";

    /**
     * Each base URL picks its fixed host or its configured host once. The base URLs must be
     * computed after the host fields, because a static field read before its initializer has run
     * still holds null, and the joins below would then yield text starting with null. In fixed
     * mode apiBaseUrl is the HTTPS iosApiHost, while the other base URLs are HTTP.
     */
    private static String apiBaseUrl = useFixedHosts ? iosApiHost : javaConfigHost;
    /**
     * coreBaseUrl, bookBaseUrl and supportBaseUrl share jingyuConfigHost in normal mode but split
     * onto ports 8091, 65500 and 8888 in fixed mode. Moving an endpoint between these three
     * therefore changes only its fixed-mode target.
     */
    private static String coreBaseUrl = useFixedHosts ? serverHost8091 : jingyuConfigHost;
    private static String bookBaseUrl = useFixedHosts ? serverHost65500 : jingyuConfigHost;
    private static String supportBaseUrl = useFixedHosts ? serverHost8888 : jingyuConfigHost;
    private static String reviewBaseUrl = useFixedHosts ? serverHost8100 : pstConfigHost;
    /**
     * diaryBaseUrl and reportBaseUrl are set from the same hosts in both modes, so they always
     * hold equal strings and only group the endpoints.
     */
    private static String diaryBaseUrl = useFixedHosts ? serverHostAlt9999 : socialConfigHost;
    private static String reportBaseUrl = useFixedHosts ? serverHostAlt9999 : socialConfigHost;
    private static String cfgBaseUrl = useFixedHosts ? serverHost9997 : imConfigHost;
    /**
     * stsBaseUrl shares the social fixed host in fixed mode but uses its own configured host
     * otherwise.
     */
    private static String stsBaseUrl = useFixedHosts ? serverHostAlt9999 : stsConfigHost;



    /**
     * Each endpoint is its base URL followed by a path that begins with a slash, and none of the
     * fixed hosts ends with a slash. For example, in fixed mode registerDeviceUrl is iosApiHost
     * followed by /api/user/registerDevice. These fields are not compile-time constants, so other
     * classes read the joined value at run time instead of an inlined copy.
     */
    public static final String registerDeviceUrl = apiBaseUrl + "/api/user/registerDevice";

    public static final String refreshSessionUrl = apiBaseUrl + "/api/user/refreshSession";

    public static final String pushRegisterUrl = supportBaseUrl + "/apiPushPlatform/register";

    public static final String pushConfirmUrl = supportBaseUrl + "/apiPushPlatform/confirm";

    public static final String mobileSuggestUrl = bookBaseUrl + "/apiRecommend/getMobileSuggest";

    public static final String thirdPartyLoginUrl = apiBaseUrl + "/api/user/loginByThird";

    public static final String quickLoginUrl = apiBaseUrl + "/api/user/quickLogin";

    public static final String mobileCodeUrl = apiBaseUrl + "/api/user/getMobileCode";

    public static final String checkMobileCodeUrl = apiBaseUrl + "/api/user/checkMobileCode";

    public static final String bindMobileUrl = apiBaseUrl + "/api/user/bindMobile";

    public static final String modifyMobileUrl = apiBaseUrl + "/api/user/modifyMobile";

    public static final String thirdInfoUrl = apiBaseUrl + "/api/user/getThirdInfo";

    public static final String bindThirdUrl = apiBaseUrl + "/api/user/bindThird";

    public static final String unbindThirdUrl = apiBaseUrl + "/api/user/unbindThird";

    /**
     * Built on reportBaseUrl, which equals diaryBaseUrl, and uses the same apiUser prefix as the
     * social user endpoints further down.
     */
    public static final String modifyUserInfoUrl = reportBaseUrl + "/apiUser/modifyUserInfo";

    public static final String logoutUrl = apiBaseUrl + "/api/user/logout";

    public static final String userLevelUrl = bookBaseUrl + "/api/getUserLevel";

    /**
     * Ends with an empty callback query value, so callers append the callback name directly to
     * this string.
     */
    public static final String chargeInfoUrl = coreBaseUrl + "/api/getChargeInfo?callback=";

    public static final String appChargeUrl = coreBaseUrl + "/api/appcharge";

    public static final String userBalanceUrl = coreBaseUrl + "/api/userBalance";

    /**
     * Has the same base and path as userBalanceUrl, so the two fields hold equal strings.
     */
    public static final String userBalanceAltUrl = coreBaseUrl + "/api/userBalance";

    public static final String chargeLogUrl = coreBaseUrl + "/api/chargelog";

    public static final String payLogUrl = coreBaseUrl + "/api/paylog";

    /**
     * The deals list uses the social host group, while the charge and pay log endpoints above use
     * coreBaseUrl.
     */
    public static final String dealsUrl = diaryBaseUrl + "/apiPaylog/getDeals";

    public static final String feedbackAddUrl = apiBaseUrl + "/api/feedback/add";

    public static final String moduleListUrl = coreBaseUrl + "/api/moduleList";

    public static final String rankListUrl = apiBaseUrl + "/api/ranklist/list";

    public static final String subjectListUrl = apiBaseUrl + "/api/subject/list";

    public static final String rankBookListByIdUrl = apiBaseUrl + "/api/ranklist/getRanklistBookListById";

    public static final String rankCategoryFilterUrl = apiBaseUrl + "/api/ranklist/categoryFilterList";

    public static final String cateListUrl = coreBaseUrl + "/apiConfig/getCateList";

    public static final String categoryDetailUrl = coreBaseUrl + "/api/getCategoryDetail";

    public static final String bangdanListUrl = coreBaseUrl + "/api/bangdanList";

    public static final String bangdanBooksUrl = coreBaseUrl + "/api/bangdanBooks";

    public static final String ticketRemainUrl = apiBaseUrl + "/api/book/ticketRemain";

    public static final String ticketDetailUrl = apiBaseUrl + "/api/book/ticketDetail";

    public static final String feedbackListUrl = apiBaseUrl + "/api/feedback/list";

    public static final String emailCodeUrl = apiBaseUrl + "/api/user/getEmailCode";

    public static final String bindEmailUrl = apiBaseUrl + "/api/user/bindingEmail";

    public static final String unbindEmailUrl = apiBaseUrl + "/api/user/unbundlingEmail";

    public static final String unbindMobileUrl = apiBaseUrl + "/api/user/unbundlingMobile";

    public static final String bookShopUrl = bookBaseUrl + "/api/bookShopV2";

    public static final String bookShopIndexDownUrl = apiBaseUrl + "/api/bookShop/indexDown";

    public static final String saveDislikeUrl = apiBaseUrl + "/api/commend/saveDislike";
    /**
     * An alias that holds saveDislikeUrl's value, so both names reach the same endpoint.
     */
    public static final String removeTagsUrl = saveDislikeUrl;

    public static final String bookInfoUrl = bookBaseUrl + "/api/bookinfo";

    public static final String bookListAboutUrl = coreBaseUrl + "/api/bookListAbout";

    public static final String rewardListUrl = coreBaseUrl + "/api/rewardList";

    public static final String rewardRankUrl = coreBaseUrl + "/api/rewardRank";

    public static final String submitScoreUrl = coreBaseUrl + "/book/submitScore";

    public static final String novelRewardUrl = bookBaseUrl + "/api/novelReward";

    public static final String rewardConfigUrl = coreBaseUrl + "/apiConfig/getRewardConfig";

    public static final String subjectsByBookIdUrl = coreBaseUrl + "/api/getSubjectsByBookId";

    public static final String devoteTicketUrl = bookBaseUrl + "/api/devoteTicket";

    public static final String devoteInfoUrl = bookBaseUrl + "/api/devoteInfo";

    public static final String allDevoteInfoUrl = bookBaseUrl + "/api/allDevoteInfo";

    public static final String addBookshelfUrl = coreBaseUrl + "/apiBookshelf/addBookshelf";

    public static final String syncBookshelfUrl = coreBaseUrl + "/apiBookshelf/syncBookshelf";

    public static final String delBookshelfUrl = coreBaseUrl + "/apiBookshelf/delBookshelf";

    public static final String bookshelfRecommendUrl = apiBaseUrl + "/api/bookshelf/recommend";

    public static final String chapListUrl = coreBaseUrl + "/api/getChapList";

    public static final String rewardCountByBookIdUrl = coreBaseUrl + "/api/getRewardCountByBookId";

    public static final String everyoneSearchUrl = apiBaseUrl + "/api/search/everyoneSearch";

    public static final String searchSuggestUrl = apiBaseUrl + "/api/search/searchSuggest";

    public static final String bookSearchUrl = apiBaseUrl + "/api/search/bookSearch";

    public static final String commentSubmitUrl = coreBaseUrl + "/comment/submit";

    public static final String commentListByBookIdUrl = coreBaseUrl + "/comment/getListByBookId";

    public static final String likeCommentUrl = coreBaseUrl + "/comment/likeComment";

    public static final String userTaskUrl = coreBaseUrl + "/userTask/getUserTask";

    public static final String finishTaskUrl = coreBaseUrl + "/userTask/finishTask";

    public static final String surveyUrl = apiBaseUrl + "/api/user/survey";

    public static final String surveySubmitUrl = apiBaseUrl + "/api/user/survey/submit";

    public static final String surveyCateBookUrl = coreBaseUrl + "/api/getSurveyCateBook";

    public static final String noticeUserAllUrl = apiBaseUrl + "/api/notice/userAll";

    public static final String userNoticesUrl = apiBaseUrl + "/api/notice/listUserNotices";

    /**
     * Ends with id=, so the caller appends the book id. Because it is built on the mobile host,
     * the share link does not follow useFixedHosts.
     */
    public static final String novelShareUrl = mjingyuConfigHost + "/novel/share?id=";

    public static final String appVersionCheckUrl = apiBaseUrl + "/api/app/version/check";

    public static final String shuJuanAboutUrl = apiBaseUrl + "/static/about/shuJuan.html";

    public static final String serviceTermsUrl = apiBaseUrl + "/static/about/serviceTerms.html";

    /**
     * The query parameters are part of the literal, so a caller adding more parameters must join
     * them with an ampersand, not a question mark. The uppercase field below is an alias that
     * holds the same string.
     */
    public static final String vipLevelPageUrl = mjingyuConfigHost + "/static/index?code=109&osType=0&page=vip_level";
    public static final String VIP_LEVEL_PAGE_URL = vipLevelPageUrl;

    public static final String upLevelPageUrl = mjingyuConfigHost + "/static/index?code=109&osType=0&page=up_level";
    public static final String UP_LEVEL_PAGE_URL = upLevelPageUrl;

    public static final String levelPageUrl = mjingyuConfigHost + "/static/jingyu/level.html";

    /**
     * Holds the same string as serviceTermsUrl.
     */
    public static final String serviceTermsAltUrl = apiBaseUrl + "/static/about/serviceTerms.html";

    public static final String loginHelpUrl = apiBaseUrl + "/static/login_help/step_1.html";



    /**
     * Fetching and liking a review use reviewBaseUrl, which is the pst host in normal mode, while
     * the review comment lists go to coreBaseUrl.
     */
    public static final String bookReviewUrl = reviewBaseUrl + "/api/getBookReview";

    public static final String reviewCommentListUrl = coreBaseUrl + "/comment/getListByReviewId";

    public static final String chapterCommentCountUrl = coreBaseUrl + "/comment/getCountByChapterId";

    public static final String likeReviewUrl = reviewBaseUrl + "/api/likeReview";

    public static final String chapterCommentListUrl = coreBaseUrl + "/comment/getListByChapterId";

    public static final String taskFreeBookUrl = coreBaseUrl + "/api/getTaskFreeBook";

    public static final String topReviewCommentListUrl = coreBaseUrl + "/api/getTopReviewCommentListByBookId";

    public static final String reviewCommentListByBookUrl = coreBaseUrl + "/api/getReviewCommentListByBookId";

    public static final String commentListByChapterUrl = coreBaseUrl + "/api/getCommentListByChapterId";

    /**
     * Holds the same string as reviewCommentListUrl.
     */
    public static final String reviewListAltUrl = coreBaseUrl + "/comment/getListByReviewId";

    public static final String commentReplyListUrl = coreBaseUrl + "/api/getListByCommentId";

    public static final String bookReviewDetailUrl = coreBaseUrl + "/api/getBookReviewDetail";

    public static final String commentDetailUrl = coreBaseUrl + "/api/getCommentDetail";

    public static final String userTaskFreeBookUrl = coreBaseUrl + "/api/getUserTaskFreeBook";

    public static final String giftRecordUrl = coreBaseUrl + "/api/getGiftRecord";

    public static final String lastPageBookUrl = coreBaseUrl + "/api/getLastPageBook";

    public static final String payBuyUrl = bookBaseUrl + "/api/paybuy";

    public static final String payReadUrl = coreBaseUrl + "/api/payread";

    public static final String batchPayDiscountUrl = coreBaseUrl + "/api/batchPayDiscount";

    public static final String batchPayUrl = bookBaseUrl + "/api/batchPay";

    public static final String activityInfoUrl = coreBaseUrl + "/api/getActivityInfo";

    public static final String freeBookActivityUrl = coreBaseUrl + "/api/getFreeBookActicity";

    public static final String freeBookUrl = coreBaseUrl + "/api/getFreeBook";



    /**
     * The diary, community, follow, blacklist and flower endpoints from here down use
     * diaryBaseUrl, apart from payBuyRoseUrl and stsCredentialsUrl.
     */
    public static final String nearbyDiaryListUrl = diaryBaseUrl + "/apiDiary/getNearbyDiaryList";

    public static final String nearbyPhotoDiaryListUrl = diaryBaseUrl + "/apiDiary/getNearbyPhotoDiaryList";

    public static final String nearbyUserAvatarUrl = diaryBaseUrl + "/apiDiary/getNearbyUserAvatar";

    public static final String fontConfigUrl = coreBaseUrl + "/apiConfig/getFontConfig";

    public static final String userDiaryListUrl = diaryBaseUrl + "/apiDiary/getUserDiaryList";

    public static final String likeRecordListUrl = diaryBaseUrl + "/apiDiary/likeRecordList";

    public static final String likeDiaryUrl = diaryBaseUrl + "/apiDiary/likeDiary";

    public static final String deleteDiaryUrl = diaryBaseUrl + "/apiDiary/deleteDiary";

    public static final String followUserDiaryListUrl = diaryBaseUrl + "/apiDiary/getMyFollowUserDiaryList";

    public static final String userPostListUrl = diaryBaseUrl + "/apiCommunity/getUserPostList";

    public static final String reportPostUrl = diaryBaseUrl + "/apiReport/reportCommunityPost";

    public static final String deletePostUrl = diaryBaseUrl + "/apiCommunity/deletePost";

    public static final String followUserListUrl = diaryBaseUrl + "/apiUser/getMyFollowUserList";

    public static final String followUserUrl = diaryBaseUrl + "/apiUser/followUser";

    public static final String unfollowUserUrl = diaryBaseUrl + "/apiUser/unfollowUser";

    public static final String blacklistUrl = diaryBaseUrl + "/apiUser/getMyBlacklist";

    public static final String removeBlacklistUrl = diaryBaseUrl + "/apiUser/removeBlacklist";

    public static final String addBlacklistUrl = diaryBaseUrl + "/apiUser/addBlacklist";

    public static final String personInfoUrl = diaryBaseUrl + "/apiUser/getPersonInfo";

    public static final String userInfoUrl = diaryBaseUrl + "/apiUser/getUserInfo";

    public static final String userPhotoListUrl = diaryBaseUrl + "/apiDiary/getUserPhotoList";

    public static final String userVoiceListUrl = diaryBaseUrl + "/apiDiary/getUserVoiceList";

    public static final String tagConfigUrl = diaryBaseUrl + "/apiConfig/getTagConfig";

    public static final String addTagUrl = diaryBaseUrl + "/apiUser/addTag";

    public static final String uploadPhotoUrl = diaryBaseUrl + "/apiDiary/uploadPhoto";

    public static final String addPhotoDiaryUrl = diaryBaseUrl + "/apiDiary/addPhotoDiary";

    public static final String uploadVoiceUrl = diaryBaseUrl + "/apiDiary/uploadVoice";

    public static final String addVoiceDiaryUrl = diaryBaseUrl + "/apiDiary/addVoiceDiary";

    public static final String exampleDiaryListUrl = diaryBaseUrl + "/apiDiary/getExampleDiaryList";

    public static final String remindUserListUrl = diaryBaseUrl + "/apiDiary/getRemindUserList";

    public static final String chatInfoUrl = diaryBaseUrl + "/apiGreet/getChatInfo";

    public static final String productUrl = diaryBaseUrl + "/apiGreet/getProduct";

    public static final String sendFlowerUrl = diaryBaseUrl + "/apiGreet/sendFlower";

    public static final String flowerUrl = diaryBaseUrl + "/apiGreet/getFlower";

    public static final String receivedFlowerListUrl = diaryBaseUrl + "/apiGreet/getMyReceivedFlowerList";

    public static final String validFlowersUrl = diaryBaseUrl + "/apiGreet/getValidFlowers";

    public static final String hasNewFollowDiaryUrl = diaryBaseUrl + "/apiDiary/hasNewFollowUserDiary";

    public static final String jobsUrl = diaryBaseUrl + "/apiJobs";

    public static final String sendGiftFlowerUrl = diaryBaseUrl + "/apiGreet/sendGiftFlower";

    /**
     * Server time is read through diaryBaseUrl, which is the social host group.
     */
    public static final String serverTimeUrl = diaryBaseUrl + "/apiSystem/getTime";

    public static final String totalFlowerUrl = diaryBaseUrl + "/apiGreet/getTotalFlower";

    public static final String inviteAddTagUrl = diaryBaseUrl + "/apiGreet/inviteAddTag";

    /**
     * Buying roses goes through coreBaseUrl, although the flower endpoints just above use
     * diaryBaseUrl.
     */
    public static final String payBuyRoseUrl = coreBaseUrl + "/apiPay/payBuyRose";

    /**
     * This is the only endpoint built on stsBaseUrl.
     */
    public static final String stsCredentialsUrl = stsBaseUrl + "/apiSts/stsCredentials";

    public static final String reportUserUrl = reportBaseUrl + "/apiReport/reportUser";

    public static final String reportDiaryUrl = reportBaseUrl + "/apiReport/reportDiary";



    /**
     * A complete literal that is not joined with any base URL, so neither useFixedHosts nor
     * UrlConfigManager affects it. Its client id, response type, redirect and display settings are
     * fixed in the query string.
     */
    public static final String oauthAuthorizeUrl = "https://openapi.360.cn/oauth2/authorize?client_id=YOUR_360_CLIENT_ID&response_type=token&redirect_uri=oob&scope=basic&display=mobile.new";

    public static final String codeExchangeUrl = coreBaseUrl + "/api/codeExchange";

    public static final String footerConfigUrl = coreBaseUrl + "/apiConfig/getFooterConfig";

    /**
     * This is the only endpoint built on cfgBaseUrl, which is the IM configured host normally and
     * the 9997 fixed host in fixed mode.
     */
    public static final String cfgGetUrl = cfgBaseUrl + "/Cfg/get";

    public static final String activityListUrl = coreBaseUrl + "/api/getActivityList";
    /**
     * ACTIVITY_LIST_URL here and activityListAltUrl below both hold the same string as
     * activityListUrl.
     */
    public static final String ACTIVITY_LIST_URL = activityListUrl;

    public static final String payWholeBookUrl = bookBaseUrl + "/api/payWholeBook";

    public static final String queryDiaryListUrl = reportBaseUrl + "/apiDiary/queryDiaryList";

    /**
     * The two topic URLs differ only in the fixed sex query value, which is part of the literal.
     */
    public static final String maleTopicUrl = supportBaseUrl + "/api/getTopicBySex?sex=1";

    public static final String femaleTopicUrl = supportBaseUrl + "/api/getTopicBySex?sex=2";

    public static final String contactUrl = supportBaseUrl + "/api/contact";

    /**
     * The part after # is a URL fragment, which a browser or web view keeps on the client and does
     * not send to the server. The four fragment links therefore load the same help page and differ
     * only in the section shown.
     */
    public static final String rechargeHelpUrl = supportBaseUrl + "/appPage/help#rechargeQ";

    public static final String taskHelpUrl = supportBaseUrl + "/appPage/help#taskQ";

    public static final String helpPageUrl = supportBaseUrl + "/appPage/help";

    public static final String monthlyTicketHelpUrl = supportBaseUrl + "/appPage/help#monthlyTicketQ";

    public static final String recommVotesHelpUrl = supportBaseUrl + "/appPage/help#recommVotesQ";

    public static final String activityListAltUrl = coreBaseUrl + "/api/getActivityList";

    /**
     * Ends at the apiAd prefix with no further path segment, as jobsUrl does with apiJobs.
     */
    public static final String adUrl = reportBaseUrl + "/apiAd";

}
