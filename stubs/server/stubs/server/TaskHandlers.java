package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Task, gift and push endpoints of the API stand-in (TaskApi, GiftApi, push registration, ticket
 * counts). A task pays its reward (vouchers) once, or once a day for daily tasks, and only when
 * the stored state shows it done.
 */
final class TaskHandlers {

    static final int TYPE_DAILY = 2;
    static final int STATUS_DOING = 1;
    static final int STATUS_FINISHED = 3;

    private TaskHandlers() {
    }

    static long today() {
        return LocalDate.now().toEpochDay();
    }

    static boolean paid(Store.User user, JSONObject task) {
        Long day = user.tasksPaid.get(task.getIntValue("id"));
        return day != null && (task.getIntValue("type") != TYPE_DAILY || day == today());
    }

    /** Whether the stored state meets what the task asks for. */
    static boolean met(Store store, Store.User user, JSONObject task) {
        String needs = task.getString("needs");
        if ("shelf".equals(needs)) {
            return !user.shelf.isEmpty();
        }
        if ("mobile".equals(needs)) {
            return user.mobile != null;
        }
        if ("bought".equals(needs)) {
            for (Map<String, Object> row : store.table("pay")) {
                if (user.id.equals(row.get("userId")) && row.get("chapter_id") != null
                        && LocalDate.now().toEpochDay() * 86400 <= ((Number) row.get("pay_time")).longValue()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /** A task as GetTask reads it, with the user's state. */
    static JSONObject taskView(Store.User me, JSONObject stored) {
        JSONObject task = (JSONObject) stored.clone();
        task.remove("needs");
        task.put("progress", "");
        task.put("conds", me == null ? 0 : me.taskTimes.getOrDefault(stored.getIntValue("id"), 0));
        task.put("status", me != null && paid(me, stored) ? STATUS_FINISHED : STATUS_DOING);
        return task;
    }

    /** The common tasks and every day's new-user tasks. */
    static List<Object> allTasks(Store store) {
        List<Object> all = new ArrayList<>(store.tasks);
        for (Object day : store.newUserTasks.getJSONArray("days")) {
            all.addAll(((JSONObject) day).getJSONArray("tasks"));
        }
        return all;
    }

    /**
     * The new-user task list (GetNewUserTaskListResult) for a user in his new-user days (day 1 is
     * the day he signed up) who has not finished them; null for anyone else. A day is finished (3)
     * when all its tasks are, open (2) from its day on, else still to come (1); day 0 is open all along.
     */
    static Map<String, Object> newUserList(Store store, Store.User me) {
        JSONArray days = store.newUserTasks.getJSONArray("days");
        long signUpDay = Instant.ofEpochMilli(me.createTime).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
        long current = today() - signUpDay + 1;
        int last = days.getJSONObject(days.size() - 1).getIntValue("day");
        List<Object> list = new ArrayList<>();
        boolean allDone = true;
        for (Object o : days) {
            JSONObject day = (JSONObject) o;
            List<Object> tasks = new ArrayList<>();
            boolean done = true;
            for (Object t : day.getJSONArray("tasks")) {
                tasks.add(taskView(me, (JSONObject) t));
                done &= paid(me, (JSONObject) t);
            }
            allDone &= done;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("day", day.getIntValue("day"));
            d.put("status", done ? STATUS_FINISHED : day.getIntValue("day") <= current ? 2 : 1);
            d.put("tasks", tasks);
            list.add(d);
        }
        if (current > last || allDone) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("taskEndTime", LocalDate.ofEpochDay(signUpDay + last).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() - 1);
        m.put("list", list);
        m.put("taskVer", store.newUserTasks.getIntValue("taskVer"));
        m.put("notice", store.newUserTasks.getJSONArray("notice").toJSONString()); // the app parses the rules from a JSON list
        return m;
    }

    static void register(ApiServer server) {
        server.route("/userTask/getUserTask", req -> {
            Store.User me = req.user();
            Map<String, Object> newUser = me == null ? null : newUserList(req.store, me);
            if (newUser != null) {
                return newUser;
            }
            // A sync of one task (task_id) answers that task alone; the app merges it into its list.
            int only = req.num("task_id", -1);
            List<Object> out = new ArrayList<>();
            for (Object o : req.store.tasks) {
                if (only < 0 || ((JSONObject) o).getIntValue("id") == only) {
                    out.add(taskView(me, (JSONObject) o));
                }
            }
            return out;
        });
        server.route("/userTask/finishTask", req -> {
            Store.User me = req.me();
            int id = req.num("task_id", -1);
            for (Object o : allTasks(req.store)) {
                JSONObject task = (JSONObject) o;
                if (task.getIntValue("id") != id) {
                    continue;
                }
                if (paid(me, task)) {
                    throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "任务奖励已领取");
                }
                if (!met(req.store, me, task)) {
                    throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "任务未完成");
                }
                // A task with one reward per day of a cycle (the sign-in's seven) pays the day's.
                JSONArray rewards = task.getJSONArray("reward");
                int reward = rewards.getIntValue(me.taskTimes.getOrDefault(id, 0) % rewards.size());
                me.coupon += reward;
                me.exp += task.getJSONArray("exp").getIntValue(0);
                me.tasksPaid.put(id, today());
                me.taskTimes.merge(id, 1, Integer::sum);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("userId", me.id);
                row.put("text", task.getString("name") + " +" + reward);
                row.put("amount", reward);
                req.store.insert("taskGift", row);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("reward", reward);
                m.put("exp", task.getJSONArray("exp").getIntValue(0));
                m.put("vipReward", 0);
                return m;
            }
            throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "任务不存在");
        });
        server.route("/api/getGiftRecord", req -> {
            List<String> list = new ArrayList<>();
            for (Map<String, Object> row : AccountHandlers.rowsOf(req.store, "taskGift", req.me().id)) {
                list.add((String) row.get("text"));
            }
            return Map.of("list", list);
        });
        // The seeded recharge gift activity (GiftManager); free-book activities: none is running unless a part stores one.
        server.route("/api/getActivityInfo", req -> req.store.chargeActivity);
        server.route("/api/getTaskFreeBook", req -> Map.of("books", req.store.table("freeBook")));
        server.route("/api/getUserTaskFreeBook", req -> Map.of("books", req.store.table("freeBook")));
        server.route("/api/getFreeBookActicity", req -> Map.of("list", req.store.table("chargeGift")));
        server.route("/api/getActivityList", req -> req.store.table("userGift"));
        server.route("/api/getFreeBook", req -> {
            throw new ApiServer.Fail(ApiServer.STATUS_BAD_REQUEST, "活动已结束");
        });
        server.route("/api/book/ticketRemain", req -> Map.of("remain", req.me().coupon));
        server.route("/api/book/ticketDetail", req -> AccountHandlers.rowsOf(req.store, "taskGift", req.me().id));
        server.route("/apiPushPlatform/register", req -> pushType(req));
        server.route("/apiPushPlatform/confirm", req -> pushType(req));
    }

    /** Which push service the device should use: the maker's own where the app has one, else JPush. */
    static Map<String, Object> pushType(Req req) {
        String brand = String.valueOf(req.str("deviceType")).toLowerCase();
        int type = brand.contains("xiaomi") || brand.contains("redmi") ? 0 : brand.contains("huawei") || brand.contains("honor") ? 1 : 2;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pushType", type);
        return m;
    }
}
