package stubs.server;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Vote endpoints of the API stand-in (BookstoreApi.voteBook, getBookVoteInfo, getBookTicketInfo):
 * monthly tickets (type 1) and recommend tickets (type 2) a reader gives a book. A reader gets one
 * recommend ticket a day and one monthly ticket per {@link #COINS_PER_MONTH_TICKET} coins spent in
 * the month, plus what a test grants; votes count per book (monthly ones per month).
 */
final class VoteHandlers {

    static final int MONTH = 1;
    static final int RECOMMEND = 2;
    static final int COINS_PER_MONTH_TICKET = 1000;

    private VoteHandlers() {
    }

    static long monthStart() {
        return LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).toEpochDay() * 86400;
    }

    static long dayStart() {
        return LocalDate.now(ZoneOffset.UTC).toEpochDay() * 86400;
    }

    static long since(int type) {
        return type == MONTH ? monthStart() : dayStart();
    }

    /** Coins the user spent since the month began; each COINS_PER_MONTH_TICKET earns a monthly ticket. */
    static int earnedMonthTickets(Store store, Store.User user) {
        int spent = 0;
        for (Map<String, Object> row : store.table("pay")) {
            if (user.id.equals(row.get("userId")) && ((Number) row.get("pay_time")).longValue() >= monthStart()) {
                spent += (Integer) row.get("price");
            }
        }
        return spent / COINS_PER_MONTH_TICKET;
    }

    /** Earned tickets of this type the user gave since the period began. */
    static int usedEarned(Store store, Store.User user, int type) {
        int n = 0;
        for (Map<String, Object> v : store.table("vote")) {
            if (user.id.equals(v.get("userId")) && (Integer) v.get("type") == type
                    && ((Number) v.get("createTime")).longValue() >= since(type)) {
                n += (Integer) v.get("earned");
            }
        }
        return n;
    }

    static int earnedLeft(Store store, Store.User user, int type) {
        int earned = type == MONTH ? earnedMonthTickets(store, user) : 1;
        return Math.max(0, earned - usedEarned(store, user, type));
    }

    /** Tickets of this type the user can still give: the period's earned ones left plus granted ones. */
    static int tickets(Store store, Store.User user, int type) {
        return earnedLeft(store, user, type) + user.grantedTickets.getOrDefault(type, 0);
    }

    /** Votes of this type the book holds (monthly tickets: this month's). */
    static int votes(Store store, String bookId, int type) {
        int n = 0;
        for (Map<String, Object> v : store.table("vote")) {
            if (bookId.equals(v.get("bookId")) && (Integer) v.get("type") == type
                    && (type != MONTH || ((Number) v.get("createTime")).longValue() >= monthStart())) {
                n += (Integer) v.get("num");
            }
        }
        return n;
    }

    static void register(ApiServer server) {
        server.route("/api/devoteTicket", req -> {
            Store.User me = req.me();
            String bookId = req.store.book(req.need("bookId")).id();
            int type = req.num("voteType", 0);
            int num = req.num("num", 0);
            if ((type != MONTH && type != RECOMMEND) || num <= 0) {
                throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "投票参数无效");
            }
            int have = tickets(req.store, me, type);
            if (have < num) {
                throw new ApiServer.Fail(ApiServer.STATUS_BALANCE_LOW, type == MONTH ? "月票不足" : "推荐票不足");
            }
            // The period's earned tickets go first, then granted ones.
            int fromEarned = Math.min(num, earnedLeft(req.store, me, type));
            me.grantedTickets.put(type, me.grantedTickets.getOrDefault(type, 0) - (num - fromEarned));
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("userId", me.id);
            v.put("bookId", bookId);
            v.put("type", type);
            v.put("num", num);
            v.put("earned", fromEarned);
            req.store.insert("vote", v);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("tickets", tickets(req.store, me, type));
            m.put("totalNum", votes(req.store, bookId, type));
            return m;
        });
        server.route("/api/devoteInfo", req -> {
            String bookId = req.store.book(req.need("bookId")).id();
            int type = req.num("voteType", RECOMMEND);
            int mine = votes(req.store, bookId, type);
            int rank = 1;
            int next = Integer.MAX_VALUE;
            for (String other : req.store.books.keySet()) {
                int theirs = votes(req.store, other, type);
                if (!other.equals(bookId) && theirs > mine) {
                    rank++;
                    next = Math.min(next, theirs);
                }
            }
            Store.User me = req.user();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("rankNo", rank);
            m.put("totalNum", mine);
            m.put("diff", rank == 1 ? 0 : next - mine + 1);
            m.put("tickets", me == null ? 0 : tickets(req.store, me, type));
            m.put("buyTkNum", me == null ? 0 : earnedMonthTickets(req.store, me));
            return m;
        });
        server.route("/api/allDevoteInfo", req -> {
            String bookId = req.store.book(req.need("bookId")).id();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("monthTkNum", votes(req.store, bookId, MONTH));
            m.put("suggestTkNum", votes(req.store, bookId, RECOMMEND));
            return m;
        });
    }
}
