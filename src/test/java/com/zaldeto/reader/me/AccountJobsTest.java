/*
 * Runs the account and money flows of the me screens end to end. These cover phone login and
 * logout, binding and changing a phone, wallet and vouchers, recharge, tasks and the lottery
 * wheels, profile edits, settings, third-party bindings and time-limited free books. Each test
 * starts the ApiServer, usually logs a reader in through CommonTestSupport, drives the screens by
 * clicks, touches or direct method calls, and then checks both the screens and the store's
 * records. Screens opened by a click are taken with started(), and their private fields are read
 * by reflection through field(). Balances and profile values are asserted straight on the store's
 * User objects, such as coupon, acc, mobile and nick.
 */
package com.zaldeto.reader.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.config.AppConstants;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.push.TimeLimitedManager;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.mapping.State;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.childview.ImproveInfoActivity;
import com.zaldeto.reader.me.ui.activity.AboutUsActivity;
import com.zaldeto.reader.me.ui.activity.BindPhone2Activity;
import com.zaldeto.reader.me.ui.activity.BindPhoneActivity;
import com.zaldeto.reader.me.ui.activity.BookTicketActivity;
import com.zaldeto.reader.me.ui.activity.ModifyPhoneOneActivity;
import com.zaldeto.reader.me.ui.activity.ModifyPhoneTwoActivity;
import com.zaldeto.reader.me.ui.activity.NewUserTaskCenterActivity;
import com.zaldeto.reader.me.ui.activity.LoginByPhoneActivity;
import com.zaldeto.reader.me.ui.activity.LoginByPhoneTwoActivity;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.LoginModeActivity;
import com.zaldeto.reader.me.ui.activity.MyWalletActivity;
import com.zaldeto.reader.me.ui.activity.NighttimerSettingActivity;
import com.zaldeto.reader.me.ui.activity.PersonalInfoActivity;
import com.zaldeto.reader.me.ui.activity.RechargeCenterActivity;
import com.zaldeto.reader.me.ui.activity.SelectAreaActivity;
import com.zaldeto.reader.me.ui.activity.SettingActivity;
import com.zaldeto.reader.me.ui.activity.SurveyActivity;
import com.zaldeto.reader.me.ui.activity.TaskCenterActivity;
import com.zaldeto.reader.me.ui.fragment.GrowthLevelFragment;
import com.zaldeto.reader.me.ui.fragment.MeFragment;
import com.zaldeto.reader.me.ui.fragment.PersonalInfoFragment;
import com.zaldeto.reader.me.ui.task.LotterySignDialog;
import com.zaldeto.reader.me.ui.task.NewUserExpireDialog;
import com.zaldeto.reader.common.CommonTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;
import stubs.server.Store;

/** Account and money jobs through the me screens against the API stand-in. */
public class AccountJobsTest extends CommonTestSupport {

    /**
     * Builds the code screen from its phone extra alone; creating it requests a code, which the
     * callers then read back from the server.
     */
    private static LoginByPhoneTwoActivity codeScreen(String phone) {
        // The intent LoginByPhoneActivity.goToVerifyCode builds; the screen asks for a code at once.
        Intent intent = new Intent(app(), LoginByPhoneTwoActivity.class)
                .putExtra(LoginByPhoneTwoActivity.EXTRA_PHONE_NUMBER, phone);
        return Robolectric.buildActivity(LoginByPhoneTwoActivity.class, intent).setup().get();
    }

    @Test
    public void phoneLoginShowsTheNicknameOnTheMeTabAndLogoutClearsIt() {
        final ApiServer server = start();
        final String phone = newPhone();
        // From the login screen the phone button leads to the number, then to the code screen.
        LoginActivity.startWithFrom(app(), 0);
        // The login screen's phone button opens the number screen, taken next by started().
        started(LoginActivity.class).findViewById(R.id.tv_login_by_phone).performClick();
        LoginByPhoneActivity number = started(LoginByPhoneActivity.class);
        ((EditText) number.findViewById(R.id.et_phone_number)).setText(phone);
        number.findViewById(R.id.tv_login_get_verifycode).performClick();
        LoginByPhoneTwoActivity screen = started(LoginByPhoneTwoActivity.class);
        // The code is read from the server's record of codes sent to that phone, and is only there
        // once the request has been answered.
        await(() -> server.lastMobileCode(phone) != null);
        // Six characters log in by themselves (the SMS observer would type them the same way).
        ((EditText) screen.findViewById(R.id.verifyCodeInputView)).setText(server.lastMobileCode(phone));
        // There is no confirm click: filling the code input triggers the login, and the stored
        // user info must then carry the same phone.
        await(() -> UserAccountManager.getInstance().isLoggedIn());
        assertEquals(phone, UserDataStore.getInstance().getUserInfor().mobile);
        String nick = server.store.userByMobile(phone).nick;

        final MeFragment me = tab(400, MeFragment.class);
        assertEquals(nick, ((TextView) me.getView().findViewById(R.id.tv_nick_name)).getText().toString());

        // logout() is called on the settings screen directly and not through its button.
        open(SettingActivity.class).logout();
        assertFalse(UserAccountManager.getInstance().isLoggedIn());
        // Back on the Me tab, MeFragment redraws its header when it resumes.
        main.pause().resume();
        assertEquals(View.VISIBLE, me.getView().findViewById(R.id.rl_me_unlogin).getVisibility());
    }

    @Test
    public void aWrongCodeIsRefused() {
        final ApiServer server = start();
        final String phone = newPhone();
        final LoginByPhoneTwoActivity screen = codeScreen(phone);
        await(() -> server.lastMobileCode(phone) != null);
        // The wrong code only has to differ from the real one: "000000" in most cases, or "111111"
        // when the server happened to send "000000".
        String wrong = server.lastMobileCode(phone).equals("000000") ? "111111" : "000000";
        ((EditText) screen.findViewById(R.id.verifyCodeInputView)).setText(wrong);
        final TextView hint = (TextView) screen.findViewById(R.id.tv_verify_code_error_hint);
        // The refused code shows the error hint, logs nobody in, and leaves the server with no
        // user for the phone.
        await(() -> hint.getVisibility() == View.VISIBLE);
        assertFalse(UserAccountManager.getInstance().isLoggedIn());
        assertEquals(null, server.store.userByMobile(phone));
    }

    @Test
    public void bindingAPhoneUpdatesTheProfile() {
        final ApiServer server = start();
        final Store.User user = login(server);
        final String phone = newPhone();
        final BindPhoneActivity screen = open(BindPhoneActivity.class);
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        screen.findViewById(R.id.tv_send_security_code).performClick();
        // Binding takes the code sent to the new phone; after next, the app's stored user info and
        // the server's user record must both hold that phone.
        await(() -> server.lastMobileCode(phone) != null);
        ((EditText) screen.findViewById(R.id.et_phone_verify_code)).setText(server.lastMobileCode(phone));
        screen.findViewById(R.id.tv_bind_phone_next).performClick();
        await(() -> phone.equals(UserDataStore.getInstance().getUserInfor().mobile));
        assertEquals(phone, user.mobile);
    }

    @Test
    public void theWalletShowsTheStoredBalanceAndTheVouchersHeld() {
        ApiServer server = start();
        Store.User user = login(server);
        // Credits 321 to the reader's balance, which the wallet's total must show as "321".
        server.credit(user.id, 321);
        // Two voucher grants as the stand-in keeps them: a redeemed code, then a task reward.
        Map<String, Object> code = new java.util.LinkedHashMap<>();
        code.put("code", "WALLET" + user.id);
        code.put("amount", 300);
        code.put("usedBy", user.id);
        server.store.insert("redeemCode", code);
        Map<String, Object> reward = new java.util.LinkedHashMap<>();
        reward.put("userId", user.id);
        reward.put("text", "每日签到 +10");
        reward.put("amount", 10);
        server.store.insert("taskGift", reward);
        user.coupon = 310;
        MyWalletActivity wallet = open(MyWalletActivity.class);
        final TextView total = (TextView) wallet.findViewById(R.id.tv_book_currency_total);
        await(() -> "321".contentEquals(total.getText()));

        // The voucher list: one row per grant, newest first.
        wallet.findViewById(R.id.rl_book_ticket_detail).performClick();
        final BookTicketActivity tickets = started(BookTicketActivity.class);
        final HeaderFooterAdapter rows = (HeaderFooterAdapter) field(tickets, "adapter");
        await(() -> rows.getRealItemCount() == 2);
        // Newest first: the task gift inserted last heads the list, before the redeemed code.
        assertEquals(Arrays.asList("10金券", "300金券"), rowTexts(rows, R.id.tv_coupon_amount));
        assertEquals("310", ((TextView) tickets.findViewById(R.id.tv_total_coupon)).getText().toString());
    }

    @Test
    public void theWalletClosesBehindTheLoginScreenOnceLoggedOut() {
        login(start());
        // The wallet is built while logged in; the logout then happens on the settings screen,
        // away from the wallet.
        ActivityController<MyWalletActivity> wallet = Robolectric.buildActivity(MyWalletActivity.class).setup();
        open(SettingActivity.class).logout();
        // Back on the wallet, logged out: the login screen opens and the wallet does not stay under it.
        wallet.pause().resume();
        started(LoginActivity.class);
        assertTrue(wallet.get().isFinishing());
    }

    @Test
    public void aRechargeEndsUnpaidAndTheBalanceStays() throws Exception {
        final ApiServer server = start();
        final Store.User user = login(server);
        final RechargeCenterActivity recharge = open(RechargeCenterActivity.class);
        // The first plan is chosen and its amount filled in once the plans arrive.
        await(() -> !((java.util.List<?>) field(recharge, "planList")).isEmpty());
        // The rl_ali_pay option ends with the pay-failed toast and changes no balance.
        recharge.findViewById(R.id.rl_ali_pay).performClick();
        recharge.submitRecharge();
        final String failed = app().getString(R.string.recharge_center_pay_failed);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        // The WeChat button pays through iAppPay in this package (AppInfoUtils.isJingyuApp): its
        // stand-in gets the order's trade code and answers unpaid.
        recharge.findViewById(R.id.rl_weixin_pay).performClick();
        recharge.submitRecharge();
        await(() -> "payment not made".equals(ShadowToast.getTextOfLatestToast()));

        // WeChat Pay, the button's choice in the original package: the pay request is complete
        // and goes to the WeChat stand-in, which sends nothing (no data-format toast follows).
        java.lang.reflect.Field payWay = RechargeCenterActivity.class.getDeclaredField("payWay");
        payWay.setAccessible(true);
        payWay.setInt(recharge, RechargeCenterActivity.PAY_WAY_WEIXIN);
        recharge.submitRecharge();
        // The wait ends when one weixin order is stored and the progress dialog has closed; the
        // toast must still be the earlier one, so this branch shows no toast of its own.
        await(() -> orders(server, user, RechargeCenterActivity.PAY_WAY_WEIXIN) == 1
                && !((Dialog) field(recharge, "dialog")).isShowing());
        // Exactly one PAY_WAY_BANK order must be stored as well, and acc stays 0 because no order
        // was paid.
        assertEquals("payment not made", ShadowToast.getTextOfLatestToast());
        assertEquals(1, orders(server, user, RechargeCenterActivity.PAY_WAY_BANK));
        assertEquals(0, user.acc);
    }

    /** The reader's stored recharge orders by this pay way, all unpaid. */
    private static int orders(ApiServer server, Store.User user, int payWay) {
        // Counts the reader's charge rows with the given pay way and asserts on the way that each
        // is unpaid, so a single paid order fails the test. The int payWay is boxed to an Integer
        // for equals, so only a stored Integer of the same value matches, and a row without a
        // payWay throws.
        int n = 0;
        for (Map<String, Object> order : server.store.table("charge")) {
            if (user.id.equals(order.get("userId")) && order.get("payWay").equals(payWay)) {
                assertEquals("unpaid", order.get("state"));
                n++;
            }
        }
        return n;
    }

    @Test
    public void signingInFinishesTheTaskOnceAndNotTwice() {
        ApiServer server = start();
        // A reader past his new-user days gets the common tasks.
        Store.User old = server.store.newUser();
        old.createTime -= 8 * 86400000L;
        final Store.User user = login(server.store.login(old));
        TaskCenterActivity centre = open(TaskCenterActivity.class);
        await(() -> TaskManager.ins().getTask(103) != null);
        centre.findViewById(R.id.tv_sign).performClick();
        // The first sign must be paid on the server and marked finished in TaskManager before the
        // coupon is taken as the baseline.
        await(() -> user.tasksPaid.containsKey(103) && TaskManager.ins().getTaskFinished(103));
        // The second sign, after settle(), must leave the coupon unchanged, so the task pays once.
        int coupon = user.coupon;
        centre.findViewById(R.id.tv_sign).performClick();
        settle();
        assertEquals(coupon, user.coupon);
    }

    /** Shows the wheel's eight prizes, touches the draw button and lets the wheel turn until it stops. */
    private static void draw(Dialog wheel, Store.User user, int coupon) {
        // Every one of the eight prize items must show a drawable with a real height, so the wheel
        // is fully laid out before its button is touched.
        int[] items = {R.id.v_lottery_item1, R.id.v_lottery_item2, R.id.v_lottery_item3, R.id.v_lottery_item4,
                R.id.v_lottery_item5, R.id.v_lottery_item6, R.id.v_lottery_item7, R.id.v_lottery_item8};
        for (int item : items) {
            ImageView prize = (ImageView) wheel.findViewById(item).findViewById(R.id.iv_value);
            assertTrue(prize.getDrawable() != null && prize.isShown() && prize.getHeight() > 0);
        }
        touch(wheel.findViewById(R.id.v_lottery_btn));
        // Waits until the server has credited the expected total; callers pass the coupon they
        // expect after the draw, not the prize alone.
        await(() -> user.coupon == coupon);
        settle();
        // Advances the main looper by ten seconds so the spin finishes and the wheel dismisses
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(wheel.isShowing());
    }

    @Test
    public void aNewReadersTaskCentreListsTheirDaysAndTheNewcomerWheelPaysItsReward() {
        ApiServer server = start();
        Store.User user = login(server);
        MeFragment me = tab(400, MeFragment.class);
        // Waits for newcomer mode and task 125 from the server before the touch, so the task
        // centre opens in its newcomer form.
        await(() -> TaskManager.ins().isInNewUserTaskMode() && TaskManager.ins().getTask(125) != null);
        touch(me.getView().findViewById(R.id.rl_task_center));
        final NewUserTaskCenterActivity centre = started(NewUserTaskCenterActivity.class);
        final ListView list = (ListView) centre.findViewById(R.id.lv_task_list);
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 2);
        // Laid out tall enough for every row: each day's title, then its tasks.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Measured 1080 by 20000 pixels just above, the list builds a child for every row; each
        // Integer item is a day header, and the header titles must match the days array in order.
        List<String> days = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getItemAtPosition(list.getFirstVisiblePosition() + i) instanceof Integer) {
                days.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
            }
        }
        assertEquals(Arrays.asList(app().getResources().getStringArray(R.array.days)), days);
        // The rules under the list come from the notice's JSON list.
        assertEquals("新手任务限注册后七天内完成", ((TextView) centre.findViewById(R.id.tv_rule1)).getText().toString());

        // The top card's 领红包 opens the newcomer wheel; its draw pays the red packet (100, off the
        // wheel's table, so it stops on the first prize) and the winning dialog shows it.
        list.requestLayout();
        // A relayout is requested and awaited so the top card's button has a layout before it is
        // touched.
        await(() -> !list.isLayoutRequested());
        touch(centre.findViewById(R.id.tv_top_btn));
        settle();
        Dialog wheel = ShadowDialog.getLatestDialog();
        // The newcomer wheel's draw must bring the reader's coupon to 100.
        draw(wheel, user, 100);
        Dialog won = ShadowDialog.getLatestDialog();
        // The winning dialog is a new dialog and not the closed wheel; it shows the prize text,
        // and afterwards the top card moves to the lottery title.
        assertTrue(won != wheel && won.isShowing());
        assertEquals("恭喜中奖", ((TextView) won.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("兑换成功，获得100书券", ((TextView) won.findViewById(R.id.tv_msg)).getText().toString());
        // The card moves on to the lottery of the last day.
        assertEquals("幸运抽奖", ((TextView) centre.findViewById(R.id.tv_top_title)).getText().toString());
    }

    @Test
    public void aReaderPastTheNewcomerDaysIsSentToTheTaskCentreAndDrawsOnHisFourthSignIn() {
        ApiServer server = start();
        Store.User reader = null;
        // Each button of the notice that the newcomer days are over closes the newcomer task centre,
        // opened while the app still took the reader for a newcomer.
        for (int button : new int[]{R.id.iv_close, R.id.tv_gotask_btn}) {
            reader = login(server);
            MeFragment me = tab(400, MeFragment.class);
            await(() -> TaskManager.ins().isInNewUserTaskMode());
            settle(); // a task sync still under way would answer for the aged account and end newcomer mode
            // Aging the account by 8 days after newcomer mode has been set makes the centre's next
            // check see an expired newcomer, which shows the expiry notice.
            reader.createTime -= 8 * 86400000L;
            touch(me.getView().findViewById(R.id.rl_task_center));
            NewUserTaskCenterActivity centre = started(NewUserTaskCenterActivity.class);
            await(() -> ShadowDialog.getLatestDialog() instanceof NewUserExpireDialog && ShadowDialog.getLatestDialog().isShowing());
            settle();
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals("您的【七日新手礼】已结束", ((TextView) notice.findViewById(R.id.tv_msg)).getText().toString());
            touch(notice.findViewById(button));
            // Either button must close the notice and finish the newcomer centre.
            assertTrue(centre.isFinishing() && !notice.isShowing());
        }

        // 去做任务 leads to the task centre. On the fourth day of signing in (three days signed),
        // signing opens the sign-in wheel, whose draw pays the lottery task.
        reader.taskTimes.put(103, 3);
        // The last pass touched tv_gotask_btn, which started the task centre taken here; taskTimes
        // of 3 for task 103 makes this sign the fourth, which opens the lottery sign dialog.
        TaskCenterActivity tasks = started(TaskCenterActivity.class);
        settle();
        touch(tasks.findViewById(R.id.tv_sign));
        await(() -> ShadowDialog.getLatestDialog() instanceof LotterySignDialog);
        settle();
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertEquals("10书券", ((TextView) wheel.findViewById(R.id.tv_reward)).getText().toString());
        // The draw must bring the coupon to 30: the 10 shown on the wheel for the sign plus 20
        // from the draw, which the toast then names.
        draw(wheel, reader, 10 + 20);
        assertEquals("获得20书券", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBoundPhoneChangesWithACodeForTheOldAndOneForTheNewNumber() {
        final ApiServer server = start();
        final String oldPhone = newPhone();
        final String newPhone = newPhone();
        Store.User reader = server.store.newUser();
        reader.mobile = oldPhone;
        final Store.User user = login(server.store.login(reader));
        // The profile, then its phone screen, as the user comes to the change.
        ActivityController<PersonalInfoActivity> info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().pause();
        ActivityController<BindPhone2Activity> phone = Robolectric.buildActivity(BindPhone2Activity.class).setup();
        BindPhone2Activity bound = phone.get();
        bound.findViewById(R.id.tv_change_phone).performClick();
        // Confirming the change dialog starts the first step, which asks for a code sent to the
        // bound phone.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        // First the bound number's code ...
        ModifyPhoneOneActivity one = started(ModifyPhoneOneActivity.class);
        // The phone screen is paused while the change runs, so resuming it later shows what it
        // reads on resume.
        phone.pause();
        one.findViewById(R.id.tv_send_verify_code).performClick();
        await(() -> server.lastMobileCode(oldPhone) != null);
        ((EditText) one.findViewById(R.id.et_phone_verify_code)).setText(server.lastMobileCode(oldPhone));
        one.findViewById(R.id.tv_modify_phone_next).performClick();
        // The first step must start the next screen before it can be taken by started().
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);

        // ... then the new number's.
        ModifyPhoneTwoActivity two = started(ModifyPhoneTwoActivity.class);
        ((EditText) two.findViewById(R.id.et_new_phone)).setText(newPhone);
        two.findViewById(R.id.tv_send_verify_code).performClick();
        await(() -> server.lastMobileCode(newPhone) != null);
        ((EditText) two.findViewById(R.id.et_phone_verify_code)).setText(server.lastMobileCode(newPhone));
        two.findViewById(R.id.tv_modify_phone_finish).performClick();
        final String changed = app().getString(R.string.modify_phone_modify_success_text);
        await(() -> changed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(newPhone, user.mobile);
        // Back on the phone screen, then on the profile, each shows the new number at once.
        assertTrue(((TextView) phone.resume().get().findViewById(R.id.tv_phone_msg)).getText().toString().endsWith(newPhone));
        // The profile's info fragment is read by reflection after resume, and its bound-phone row
        // must read the new number.
        View row = ((PersonalInfoFragment) field(info.resume().get(), "infoFragment")).getView().findViewById(R.id.tv_bind_phone);
        assertEquals(newPhone, ((TextView) row).getText().toString());
    }

    @Test
    public void theSurveyAnswersReachTheServer() {
        final ApiServer server = start();
        login(server);
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class,
                new Intent(app(), SurveyActivity.class).putExtra("sex", 0)).setup().get();
        // Item 12 is selected and the subtitle view submits the survey; the wait scans the survey
        // table for a result containing 12.
        survey.toggleSelection(12);
        survey.getSubTitleView().performClick();
        await(() -> {
            for (Map<String, Object> row : server.store.table("survey")) {
                if (String.valueOf(row.get("result")).contains("12")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        start();
        // The book cache directory is built from the app directory and AppConstants.bookCacheDir
        // and created if needed.
        final File dir = new File(SdCardFileUtils.getAppDirPath(BaseApplication.getInstance()) + File.separator + AppConstants.bookCacheDir);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        // Writes a 1024-byte file, so the directory is not empty before the clear.
        FileOutputStream out = new FileOutputStream(new File(dir, "chapter.txt"));
        out.write(new byte[1024]);
        out.close();
        SettingActivity setting = open(SettingActivity.class);
        // Clearing asks for confirmation in a dialog; after confirming, the directory's size must
        // fall to 0.
        setting.findViewById(R.id.rl_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> SdCardFileUtils.getFileSize(dir) == 0);
    }

    @Test
    public void editingTheNicknameSavesItOnTheServer() {
        ApiServer server = start();
        final Store.User user = login(server);
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        final PersonalInfoFragment fragment = (PersonalInfoFragment) field(info, "infoFragment");
        fragment.getView().findViewById(R.id.rl_nickname).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_nickname_input)).setText("新名字");
        dialog.findViewById(R.id.tv_edit_finish).performClick();
        // The nickname is saved on the server first; the fragment's text and the stored user info
        // must then follow.
        await(() -> "新名字".equals(user.nick));
        final TextView shown = (TextView) fragment.getView().findViewById(R.id.tv_nick_name);
        await(() -> "新名字".contentEquals(shown.getText()));
        assertEquals("新名字", UserDataStore.getInstance().getUserInfor().nick);
    }

    @Test
    public void thirdPartySignInRunsUpToTheStandInAndLogsNobodyIn() throws Exception {
        ApiServer server = start();
        // Login screen: the QQ button asks the sign-in SDK, which has no platform app here.
        LoginActivity login = open(LoginActivity.class);
        // No QQ app is present, so the sign-in SDK fails at once and the login screen shows the
        // third-party failure hint with nobody logged in.
        login.findViewById(R.id.iv_login_qq).performClick();
        TextView hint = (TextView) login.findViewById(R.id.tv_login_error_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(app().getString(R.string.login_third_failed), hint.getText().toString());
        assertFalse(UserAccountManager.getInstance().isLoggedIn());

        // Bindings screen of a logged-in reader, from 登录方式 on her profile: nothing is bound, and binding QQ stops at the SDK.
        Store.User reader = login(server);
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        touch(info.findViewById(R.id.rl_login_mode));
        LoginModeActivity modes = started(LoginModeActivity.class);
        final View qq = modes.findViewById(R.id.rl_qq_bind);
        // The row's tag is waited for so the screen has filled the QQ row before it is touched.
        await(() -> qq.getTag() != null);
        touch(qq);
        assertEquals(app().getString(R.string.tv_share_dialog_qq_uninstalled), ShadowToast.getTextOfLatestToast());

        // A QQ account the stand-in holds for this reader (no SDK here can bind one) shows on the QQ row only.
        Map<String, Object> binding = new java.util.LinkedHashMap<>();
        // A binding row links the reader's id to a QQ key in the store's third table; the appid is
        // also part of the key.
        binding.put("key", "third:101381392:qq-openid-" + reader.id);
        binding.put("userId", reader.id);
        binding.put("appid", "101381392");
        server.store.insert("third", binding);
        LoginModeActivity again = open(LoginModeActivity.class);
        final TextView qqState = (TextView) again.findViewById(R.id.tv_qq_bind);
        final String boundText = app().getString(R.string.login_mode_binded_text);
        await(() -> boundText.contentEquals(qqState.getText()));
        // The weibo and weixin rows must not read as bound, so the binding shows on the QQ row
        // only.
        assertFalse(boundText.contentEquals(((TextView) again.findViewById(R.id.tv_weibo_bind)).getText()));
        assertFalse(boundText.contentEquals(((TextView) again.findViewById(R.id.tv_weixin_bind)).getText()));

        // A touch on the bound row unbinds it at the stand-in, and the row reads unbound again.
        Thread.sleep(600); // the screen's double-tap guard reads the wall clock
        touch(again.findViewById(R.id.rl_qq_bind));
        await(() -> !boundText.contentEquals(qqState.getText()));
        assertEquals(app().getString(R.string.login_mode_unbind_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTimeLimitedFreeBookIsKnownAfterLoginOnlyWhileItRuns() {
        ApiServer server = start();
        // Times are in seconds: one book runs from a minute ago to an hour ahead, the other ended
        // a minute ago; with now = 10000 they span 9940 to 13600 and 2800 to 9940.
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> running = new java.util.LinkedHashMap<>();
        running.put("bookId", "free-running");
        running.put("startTime", now - 60);
        running.put("endTime", now + 3600);
        server.store.insert("freeBook", running);
        Map<String, Object> over = new java.util.LinkedHashMap<>();
        over.put("bookId", "free-over");
        over.put("startTime", now - 7200);
        over.put("endTime", now - 60);
        server.store.insert("freeBook", over);

        login(server);
        final TimeLimitedManager limited = TimeLimitedManager.getInstance(app());
        // Both books are listed after login, but only the one whose window holds the current time
        // is returned as active.
        await(() -> limited.getTimeLimitedList().size() >= 2);
        assertTrue(limited.getActiveTimeLimited("free-running") != null);
        assertEquals(null, limited.getActiveTimeLimited("free-over"));
    }

    @Test
    public void completingTheProfileSavesNameSexAndArea() {
        ApiServer server = start();
        final Store.User user = login(server);
        ImproveInfoActivity.start(app(), null);
        ImproveInfoActivity improve = started(ImproveInfoActivity.class);
        ((EditText) improve.findViewById(R.id.et_nickname)).setText("小书虫");
        improve.findViewById(R.id.cb_female).performClick();

        // The area picker lists the provinces of the bundled LocList.xml, each with its cities.
        improve.findViewById(R.id.tv_get_gps).performClick();
        SelectAreaActivity area = started(SelectAreaActivity.class);
        // The picker's states come from the bundled location list, and Guangzhou must be the first
        // city of Guangdong.
        State guangdong = null;
        for (State state : (List<State>) field(area, "states")) {
            if ("广东".equals(state.getName())) {
                guangdong = state;
            }
        }
        assertEquals("广州", guangdong.getCities().get(0).getName());
        Intent picked = new Intent().putExtra(SelectAreaActivity.EXTRA_SELECTED_STATE, "广东")
                .putExtra(SelectAreaActivity.EXTRA_SELECTED_CITY, "广州");
        // The picked area is handed back as the picker's result instead of through its list.
        shadowOf(improve).receiveResult(new Intent(improve, SelectAreaActivity.class), Activity.RESULT_OK, picked);

        improve.findViewById(R.id.tv_profile_writed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The server stores the user before its answer reaches the app, so the wait is on the app's copy.
        await(() -> "广州".equals(UserDataStore.getInstance().getUserInfor().city));
        assertEquals("小书虫", user.nick);
        // The name, the female choice stored as sex 2, and the city all reach the server's user.
        assertEquals(2, user.sex);
    }

    @Test
    public void theNightTimerIsSwitchedOnFromTheSettings() {
        start();
        SettingActivity setting = open(SettingActivity.class);
        assertTrue(showsText(setting.getTopView(), "设置"));
        setting.findViewById(R.id.rl_night_timer).performClick();
        NighttimerSettingActivity timer = started(NighttimerSettingActivity.class);
        // The flag is read before the click so the test holds whichever way it starts.
        boolean before = UserDataStore.getInstance().getReadConfig().isOpenNightTiemr();
        timer.findViewById(R.id.rl_settime_switch).performClick();
        // One click inverts the saved flag, and the timer options are visible only when it is now
        // on.
        assertEquals(!before, UserDataStore.getInstance().getReadConfig().isOpenNightTiemr());
        assertEquals(before ? View.GONE : View.VISIBLE, timer.findViewById(R.id.rl_open_root).getVisibility());
    }

    @Test
    public void theAboutPageShowsTheVersion() {
        start();
        open(SettingActivity.class).findViewById(R.id.rl_about).performClick();
        AboutUsActivity about = started(AboutUsActivity.class);
        // The about page shows the app's version name behind the version label.
        assertEquals("版本 2.4.0", ((TextView) about.findViewById(R.id.tv_version_info)).getText().toString());
    }

    @Test
    public void spendingRaisesTheGrowthAndVipLevelsShown() {
        ApiServer server = start();
        // The reader gets 2000 and spends all of it as a tip in the store before logging in, so
        // the profile loads with that spending already made.
        Store.User reader = server.store.login(server.store.newUser());
        server.credit(reader.id, 2000);
        server.store.charge(reader, 2000, "打赏", "5001", null);
        login(reader);
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        final GrowthLevelFragment growth = (GrowthLevelFragment) field(info, "growthFragment");
        // Waits for VIP status, then for the growth level text to leave "LV.0 "; any other text
        // that starts with "LV." passes.
        await(() -> UserAccountManager.getInstance().isVip());
        await(() -> {
            // The pager may rebuild the page, so the view is looked up each time.
            CharSequence level = ((TextView) growth.getView().findViewById(R.id.tv_growth_level)).getText();
            return !"LV.0 ".contentEquals(level) && level.toString().startsWith("LV.");
        });
    }
}
