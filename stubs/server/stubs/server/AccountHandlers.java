/*
 * Serves the account, session, profile, third-party binding and wallet endpoints of the local API
 * server. register() attaches one lambda per path to the ApiServer. Each lambda reads its
 * parameters through Req, changes the Store's users and tables, and returns a map that the server
 * sends back, or throws ApiServer.Fail with a status and a message. Routes that change the profile
 * end through changed(), which stamps modifyTime and answers with the reissued user. Phone and
 * email codes share the store's issue/check/take calls, keyed by the number or the address. The
 * helpers at the end compute vouchers, levels, spending and paging for these routes.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Account and "me" endpoints of the API stand-in (AccountApi, WalletRecordApi, TaskApi): device
 * registration, phone codes and login, sessions, profile, wallet. Recharge never credits: the
 * payment SDK stand-ins answer unpaid.
 */
final class AccountHandlers {

    /** The appids LoginModeActivity sends, in ThirdBindInfo.type order (1 WeChat, 2 QQ, 3 Weibo). */
    static final List<String> THIRD_TYPES = List.of("wxa712ca15d8563ed2", "101381392", "2964010035");
    /** The same appids in UserInfor.supportType order (1 WeChat, 2 Weibo, 3 QQ). */
    static final List<String> SUPPORT_TYPES = List.of("wxa712ca15d8563ed2", "2964010035", "101381392");

    /**
     * Only static routes and helpers live here, so no instance is ever made.
     */
    private AccountHandlers() {
    }

    /** The user record as the app's UserInfor reads it. */
    static Map<String, Object> userInfor(Store.User user) {
        // LinkedHashMap keeps insertion order, so the JSON keys come out in this order; type and
        // status are fixed at 1 for every user.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", user.id);
        m.put("u", user.u);
        m.put("s", user.s);
        m.put("userKey", user.userKey);
        m.put("type", 1);
        m.put("status", 1);
        m.put("mobile", user.mobile);
        m.put("email", user.email);
        m.put("nick", user.nick);
        m.put("avatar", user.avatar);
        m.put("sex", user.sex);
        m.put("birthday", user.birthday);
        m.put("isPublic", user.isPublic);
        m.put("supportType", user.supportType);
        m.put("modifyTime", user.modifyTime);
        // "point" carries the coin balance acc; no separate points field exists.
        m.put("point", user.acc);
        m.put("country", user.country);
        m.put("province", user.province);
        m.put("city", user.city);
        m.put("createTime", user.createTime);
        // updateTime repeats lastLoginTime, so it changes on login rather than on profile edits.
        m.put("updateTime", user.lastLoginTime);
        m.put("lastLoginTime", user.lastLoginTime);
        return m;
    }

    /** After a profile change: a fresh token u carrying the new profile (UserDataStore reads it from u). */
    static Map<String, Object> changed(Req req, Store.User user) {
        // Seconds, not milliseconds: 12,345,678 ms becomes 12,345.
        user.modifyTime = System.currentTimeMillis() / 1000;
        // The reply is built from whatever user reissue returns, not from the user passed in.
        return userInfor(req.store.reissue(user));
    }

    /**
     * Four balances; roseCoupon goes out under the snake_case key rose_coupon.
     */
    static Map<String, Object> wallet(Store.User user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("acc", user.acc);
        m.put("coupon", user.coupon);
        m.put("rose", user.rose);
        m.put("rose_coupon", user.roseCoupon);
        return m;
    }

    static void register(ApiServer server) {
        server.route("/api/user/registerDevice", req -> {
            // Copies every parameter except sign and keys the record by imei, or by a fresh id
            // when imei is missing, so the same imei sent again replaces the earlier record.
            Map<String, String> device = new LinkedHashMap<>(req.params);
            device.remove("sign");
            req.store.devices.put(req.str("imei") == null ? req.store.newId() : req.str("imei"), device);
            return "";
        });
        server.route("/api/user/getMobileCode", req -> {
            String mobile = req.need("mobile");
            // The whole string must be 11 digits starting with 1: "13800000000" passes, while
            // "+8613800000000" and "2380000000" fail.
            if (!mobile.matches("1\\d{10}")) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "手机号格式不正确");
            }
            String type = req.str("type");
            // Changing the number asks a code for the caller's own number first (ModifyPhoneOneActivity).
            Store.User owner = req.store.userByMobile(mobile);
            // Only bind and modify requests check ownership. They are refused when the number
            // belongs to someone other than the caller, including when nobody is signed in. Any
            // other type, such as a login, skips this check.
            if (("bindMobile".equals(type) || "modifyMobile".equals(type)) && owner != null && owner != req.user()) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "该手机号已绑定其他账号");
            }
            // The code leaves the server only on stdout, and only when printCodes is set; the
            // reply never contains it.
            String code = req.store.issueMobileCode(mobile);
            if (server.printCodes) {
                System.out.println("SMS to " + mobile + ": " + code);
            }
            return "";
        });
        server.route("/api/user/checkMobileCode", req -> {
            // The code stays good: ModifyPhoneTwoActivity sends it again as modifyMobile's bindcode.
            if (!req.store.checkMobileCode(req.need("mobile"), req.str("code"))) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "验证码错误");
            }
            // Answers with the number it checked; the code itself is not echoed.
            return Map.of("mobile", req.need("mobile"));
        });
        server.route("/api/user/quickLogin", req -> {
            String mobile = req.need("mobile");
            // Unlike checkMobileCode above, login goes through takeMobileCode.
            if (!req.store.takeMobileCode(mobile, req.str("code"))) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "验证码错误");
            }
            Store.User user = req.store.userByMobile(mobile);
            // An unknown number creates a new user, so this route also signs users up.
            if (user == null) {
                user = req.store.newUser();
                user.mobile = mobile;
            }
            // Overwritten on every login; it becomes null when the request has no imei.
            user.imei = req.str("imei");
            return userInfor(req.store.login(user));
        });
        server.route("/api/user/loginByThird", req -> {
            // The sign-in SDKs are stand-ins; the openid they hand over names the account here.
            String key = "third:" + req.need("appid") + ":" + req.need("openid");
            Store.User user = null;
            // Linear scan of the "third" table; if several rows share the key, the last one wins.
            for (Map<String, Object> row : req.store.table("third")) {
                if (key.equals(row.get("key"))) {
                    user = req.store.user((String) row.get("userId"));
                }
            }
            // First sign-in with this appid/openid pair creates a user and a "third" row linking
            // the key to it.
            if (user == null) {
                user = req.store.newUser();
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("key", key);
                row.put("userId", user.id);
                row.put("appid", req.str("appid"));
                req.store.insert("third", row);
            }
            return userInfor(req.store.login(user));
        });
        server.route("/api/user/refreshSession", req -> userInfor(req.me()));
        server.route("/api/user/logout", req -> {
            req.store.logout(req.me());
            return "";
        });
        server.route("/api/user/bindMobile", req -> {
            Store.User me = req.me();
            String mobile = req.need("mobile");
            // Any existing owner blocks the bind, the caller included. The check runs before the
            // code is taken.
            if (req.store.userByMobile(mobile) != null) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "该手机号已绑定其他账号");
            }
            if (!req.store.takeMobileCode(mobile, req.str("code"))) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "验证码错误");
            }
            me.mobile = mobile;
            return changed(req, me);
        });
        server.route("/api/user/modifyMobile", req -> {
            Store.User me = req.me();
            String mobile = req.need("newmobile");
            // Two codes are needed: bindcode for the current number, which checkMobileCode left
            // usable, and code for the new one. A user with no number fails with the first error.
            if (me.mobile == null || !req.store.takeMobileCode(me.mobile, req.str("bindcode"))) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "原手机验证码错误");
            }
            if (!req.store.takeMobileCode(mobile, req.str("code"))) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "验证码错误");
            }
            me.mobile = mobile;
            return changed(req, me);
        });
        server.route("/api/user/unbundlingMobile", req -> {
            Store.User me = req.me();
            // Removing the number needs a code sent to that same number.
            if (me.mobile == null || !req.store.takeMobileCode(me.mobile, req.str("code"))) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "验证码错误");
            }
            me.mobile = null;
            return changed(req, me);
        });
        server.route("/api/user/getThirdInfo", req -> {
            Store.User me = req.me();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> row : req.store.table("third")) {
                if (me.id.equals(row.get("userId"))) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    // Position in THIRD_TYPES plus one, so the first appid gives 1 and the third
                    // gives 3; an appid not in the list gives -1 + 1 = 0. Every row reports the
                    // user's own nick.
                    m.put("type", THIRD_TYPES.indexOf(row.get("appid")) + 1);
                    m.put("nickname", me.nick);
                    out.add(m);
                }
            }
            return out;
        });
        server.route("/api/user/bindThird", req -> {
            Store.User me = req.me();
            String key = "third:" + req.need("appid") + ":" + req.need("openid");
            // A key that is already bound is refused, even when the caller owns it.
            for (Map<String, Object> row : req.store.table("third")) {
                if (key.equals(row.get("key"))) {
                    throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "该账号已绑定");
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("key", key);
            row.put("userId", me.id);
            row.put("appid", req.str("appid"));
            req.store.insert("third", row);
            // Uses SUPPORT_TYPES order, where the last two appids are swapped: the appid at
            // THIRD_TYPES index 1 gives supportType 3 here but type 2 in getThirdInfo. The newest
            // bind overwrites the earlier value.
            me.supportType = SUPPORT_TYPES.indexOf(req.str("appid")) + 1;
            return changed(req, me);
        });
        server.route("/api/user/unbindThird", req -> {
            Store.User me = req.me();
            String appid = req.need("appid");
            // Drops every one of the caller's rows for this appid. supportType is then rebuilt
            // from the caller's remaining rows: the last one in table order wins, and it stays 0
            // if none remain.
            req.store.table("third").removeIf(r -> me.id.equals(r.get("userId")) && appid.equals(r.get("appid")));
            me.supportType = 0;
            for (Map<String, Object> r : req.store.table("third")) {
                if (me.id.equals(r.get("userId"))) {
                    me.supportType = SUPPORT_TYPES.indexOf(r.get("appid")) + 1;
                }
            }
            return changed(req, me);
        });
        server.route("/api/user/getEmailCode", req -> {
            String email = req.need("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "邮箱格式不正确");
            }
            // Email codes go through the same store as phone codes, keyed by the address, which is
            // why bindingEmail takes the code by email.
            String code = req.store.issueMobileCode(email);
            if (server.printCodes) {
                System.out.println("Mail to " + email + ": " + code);
            }
            return "";
        });
        server.route("/api/user/bindingEmail", req -> {
            Store.User me = req.me();
            if (!req.store.takeMobileCode(req.need("email"), req.str("code"))) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "验证码错误");
            }
            me.email = req.need("email");
            return changed(req, me);
        });
        server.route("/api/user/unbundlingEmail", req -> {
            Store.User me = req.me();
            // Unbinding an email needs no code.
            me.email = null;
            return changed(req, me);
        });
        server.route("/apiRecommend/getMobileSuggest", req -> {
            Store.User me = req.user();
            Map<String, Object> m = new LinkedHashMap<>();
            // Works without a session: mobile is null when nobody is signed in.
            m.put("mobile", me == null ? null : me.mobile);
            return m;
        });
        server.route("/apiSts/stsCredentials", req -> {
            // The media store needs no credentials; the address is this server's /oss/ folder.
            Map<String, Object> m = new LinkedHashMap<>();
            // The endpoint is the base file URL, so keys such as avatar paths resolve under it.
            m.put("endpoint", server.fileUrl(""));
            m.put("userId", req.me().id);
            return m;
        });
        server.route("/apiUser/modifyUserInfo", req -> {
            Store.User me = req.me();
            // Text fields change only when sent. gender and isPublic keep their current values
            // when absent or unreadable as numbers.
            if (req.str("nickname") != null) {
                me.nick = req.str("nickname");
            }
            me.sex = req.num("gender", me.sex);
            if (req.str("birthday") != null) {
                me.birthday = req.str("birthday");
            }
            me.isPublic = req.num("isPublic", me.isPublic);
            me.country = req.str("country") != null ? req.str("country") : me.country;
            me.province = req.str("province") != null ? req.str("province") : me.province;
            me.city = req.str("city") != null ? req.str("city") : me.city;
            me.intro = req.str("intro") != null ? req.str("intro") : me.intro;
            if (req.str("picbase64") != null) {
                // Each upload gets a new key, "avatar/<userId>_<newId>.jpg", so earlier images
                // stay in store.files. The MIME decoder accepts base64 with line breaks.
                String key = "avatar/" + me.id + "_" + req.store.newId() + ".jpg";
                req.store.files.put(key, java.util.Base64.getMimeDecoder().decode(req.str("picbase64")));
                me.avatar = server.fileUrl(key);
            }
            return changed(req, me);
        });
        server.route("/api/userBalance", req -> {
            Store.User me = req.me();
            Map<String, Object> m = wallet(me);
            // The detail is added only for the exact value "Y"; the voucher list is paged by
            // currentPage through BookstoreHandlers.pageOf.
            if ("Y".equals(req.str("need_detail"))) {
                // BookTicketActivity: the vouchers still held, one row per grant; none expires here.
                List<Map<String, Object>> held = vouchers(req.store, me);
                m.put("coupon_total", held.size());
                m.put("expire_coupon", BookstoreHandlers.pageOf(req, held, "currentPage").get("list"));
                m.put("expire_info", "没有即将过期的金券");
            }
            return m;
        });
        server.route("/api/getUserLevel", req -> {
            Store.User me = req.me();
            // Growth is exp plus spent/10, using integer division. For example, exp 25 and spent
            // 1234 give 25 + 123 = 148, which is level 3 (at least 100, below 300); spent 1234 is
            // VIP 1 (at least 1000, below 5000).
            int spent = spent(req.store, me);
            int growth = me.exp + spent / 10;
            int level = levelOf(LEVEL_GROWTH, growth);
            int vip = levelOf(VIP_SPEND, spent);
            // GetUserLevelInfo reads these snake_case names.
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ori_level", level);
            m.put("ori_max_level", LEVEL_GROWTH.length - 1);
            // At the top level, the requirement reports the current growth and the gap is 0. In
            // the example above, level 3 needs 300, with 152 to go.
            m.put("exp_need", level + 1 < LEVEL_GROWTH.length ? LEVEL_GROWTH[level + 1] : growth);
            m.put("diff_exp", level + 1 < LEVEL_GROWTH.length ? LEVEL_GROWTH[level + 1] - growth : 0);
            m.put("vip_level", vip);
            m.put("vip_max_level", VIP_SPEND.length - 1);
            // Same scheme for VIP: 1234 spent needs 5000 for the next level, with 3766 to go.
            m.put("point_need", vip + 1 < VIP_SPEND.length ? VIP_SPEND[vip + 1] : spent);
            m.put("diff_point", vip + 1 < VIP_SPEND.length ? VIP_SPEND[vip + 1] - spent : 0);
            m.put("meet_base_cost", spent > 0);
            m.put("total_cost", spent);
            m.put("cur_amount", spent);
            m.put("cur_month_tickets", VoteHandlers.earnedMonthTickets(req.store, me));
            m.put("alreadyCharge", 0);
            return m;
        });
        // The level pages (growth rules from the comment screens and GrowthLevelFragment, VipLevelFragment).
        server.page("/static/jingyu/level.html", req -> levelPage("等级说明", "LV.", LEVEL_GROWTH, "成长值"));
        server.page("/static/index", req -> {
            // The page parameter selects the VIP or growth table; any other value gives 404.
            if ("vip_level".equals(req.str("page"))) {
                return levelPage("VIP等级", "VIP", VIP_SPEND, "累计消费创币");
            }
            if ("up_level".equals(req.str("page"))) {
                return levelPage("成长规则", "LV.", LEVEL_GROWTH, "成长值");
            }
            throw new ApiServer.Fail(404, "页面不存在");
        });
        server.route("/api/getChargeInfo", req -> {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Map<String, Object>> plans = new ArrayList<>();
            // Each plan's money converts at the fixed rate of 100, so 6 gives 600 coins; the
            // voucher bonus is always 0.
            for (int money : req.store.rechargePlans.toJavaList(Integer.class)) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("money", money);
                p.put("acc", money * 100);
                p.put("coupon", 0);
                plans.add(p);
            }
            m.put("rate", 100);
            m.put("list", plans);
            // Balances are added only for a signed-in caller, and they are sent as floats.
            if (req.user() != null) {
                m.put("acc", (float) req.user().acc);
                m.put("coupon", (float) req.user().coupon);
            }
            return m;
        });
        server.route("/api/appcharge", req -> {
            // An order is kept unpaid: the payment SDK stand-ins never confirm it.
            Store.User me = req.me();
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("userId", me.id);
            // The order is stored as unpaid, and no route in this class changes that state.
            order.put("chargeValue", req.need("chargeValue"));
            order.put("payWay", req.num("payWay", 0));
            order.put("state", "unpaid");
            req.store.insert("charge", order);
            // The id and createTime read here are filled in by insert.
            String id = (String) order.get("id");
            Map<String, Object> pay = new LinkedHashMap<>();
            // payWay 4 builds WeChat fields and 2 builds iAppPay fields. Any other value sends the
            // plain string "order=<id>" instead of JSON.
            if (req.num("payWay", 0) == 4) {
                // WeChat Pay's app request (RechargeCenterActivity reads these names); prepayid names the order.
                pay.put("appid", THIRD_TYPES.get(0));
                pay.put("partnerid", "stub-merchant");
                pay.put("prepayid", id);
                pay.put("noncestr", req.store.token());
                pay.put("timestamp", String.valueOf(order.get("createTime")));
                pay.put("package", "Sign=WXPay");
                // The signature is the uppercase MD5 of the map's toString, taken over the six
                // entries put so far, in insertion order.
                pay.put("sign", Store.md5(pay.toString()).toUpperCase());
            } else if (req.num("payWay", 0) == 2) {
                // iAppPay: the merchant's app id and the trade code of this order.
                pay.put("angent_id", "stub-iapppay");
                pay.put("bank_trade_code", id);
            }
            // When fields exist, paydata is a JSON string nested inside the reply map.
            return Map.of("paydata", pay.isEmpty() ? "order=" + id : JSON.toJSONString(pay));
        });
        server.route("/api/chargelog", req -> {
            // rows come newest first; charge_total counts all rows, while the list holds one page.
            List<Map<String, Object>> rows = rowsOf(req.store, "charge", req.me().id);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("charge_total", rows.size());
            m.put("charge_list", page(req, rows).get("list"));
            return m;
        });
        server.route("/api/paylog", req -> {
            List<Map<String, Object>> rows = rowsOf(req.store, "pay", req.me().id);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("pay_total", rows.size());
            m.put("pay_list", page(req, rows).get("list"));
            return m;
        });
        // Deals are returned in full, without paging.
        server.route("/apiPaylog/getDeals", req -> Map.of("deals", rowsOf(req.store, "deal", req.me().id)));
    }

    /**
     * The vouchers a user still holds (BookTicket rows: coupon_amount, expire_time 0 as none
     * expires), newest grant first: task rewards and redeemed codes, less what purchases took
     * (Store.charge spends the vouchers, so the oldest grants went first).
     */
    static List<Map<String, Object>> vouchers(Store store, Store.User user) {
        // Grants are the user's taskGift rows plus the redeem codes the user used; createTime must
        // be a Long and amount an Integer.
        List<Map<String, Object>> grants = new ArrayList<>(rowsOf(store, "taskGift", user.id));
        for (Map<String, Object> code : store.table("redeemCode")) {
            if (user.id.equals(code.get("usedBy"))) {
                grants.add(code);
            }
        }
        grants.sort((a, b) -> Long.compare((Long) b.get("createTime"), (Long) a.get("createTime")));
        List<Map<String, Object>> out = new ArrayList<>();
        // The remaining coupon balance is spread over the grants from newest to oldest, each
        // capped at its amount. With coupon 70 and grants 50, 40, 30, the rows are 50 and 20, and
        // the oldest grant is left out.
        int left = user.coupon;
        for (Map<String, Object> grant : grants) {
            int amount = Math.min(left, (Integer) grant.get("amount"));
            if (amount > 0) {
                out.add(Map.of("coupon_amount", amount, "expire_time", 0));
                left -= amount;
            }
        }
        return out;
    }

    /** Growth (task points plus one per ten coins spent) each reader level needs. */
    static final int[] LEVEL_GROWTH = {0, 10, 30, 100, 300, 1000};
    /** Coins spent each VIP level needs. */
    static final int[] VIP_SPEND = {0, 1000, 5000, 20000};

    /**
     * One rules section, then one section per threshold; for example, index 2 of LEVEL_GROWTH
     * reads "LV.2" with "成长值达到30".
     */
    static String levelPage(String title, String prefix, int[] thresholds, String unit) {
        List<String[]> sections = new ArrayList<>();
        sections.add(new String[] {null, "规则", "完成任务得成长值，每消费10创币再得1成长值；VIP等级按累计消费的创币计。"});
        for (int i = 0; i < thresholds.length; i++) {
            sections.add(new String[] {null, prefix + i, unit + "达到" + thresholds[i]});
        }
        return ApiServer.html(title, sections);
    }

    /**
     * Steps up while the next threshold is reached. The arrays rise, so this gives the highest
     * level reached. Anything below thresholds[1], negatives included, gives 0; with VIP_SPEND,
     * 20000 or more gives 3.
     */
    static int levelOf(int[] thresholds, int value) {
        int level = 0;
        while (level + 1 < thresholds.length && value >= thresholds[level + 1]) {
            level++;
        }
        return level;
    }

    static int spent(Store store, Store.User user) {
        int sum = 0;
        // Sums "price" over the user's pay rows, each price an Integer; a user with no purchases
        // gets 0.
        for (Map<String, Object> row : rowsOf(store, "pay", user.id)) {
            sum += (Integer) row.get("price");
        }
        return sum;
    }

    static List<Map<String, Object>> rowsOf(Store store, String table, String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : store.table(table)) {
            if (userId.equals(row.get("userId"))) {
                // Inserting at index 0 reverses table order, so later rows come first.
                out.add(0, row);
            }
        }
        return out;
    }

    /** A page of rows ({list, total, page}) by the app's page / pageSize parameters. */
    static Map<String, Object> page(Req req, List<Map<String, Object>> rows) {
        // pageSize wins over size, and both default to 20; page is at least 1. With 45 rows and
        // size 20, page 3 is rows 40 to 44 and page 4 is empty. The list is a subList view of
        // rows.
        int size = req.num("pageSize", req.num("size", 20));
        int page = Math.max(1, req.num("page", 1));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", rows.size());
        m.put("page", page);
        m.put("list", rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size)));
        return m;
    }
}
