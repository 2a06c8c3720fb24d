/*
 * Exercises the withdraw tab from a fresh app start. Helpers claim red packets through XSBusiSdk,
 * switch to the third tab, and find the tab's child dialogs and the records screen; each test then
 * taps views and reads labels, toasts and records. Claimed packets and server user values change
 * the balance and the level, and the tab's tier list and condition texts reflect them. The main
 * and tab fields are set only by openTab, so every helper that reads them needs openTab to run
 * first in the same test.
 */
package com.evnerex.android.qmshua;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evnerex.android.qmshua.dialog.WithdrawTipDialog;
import com.evnerex.android.qmshua.dialog.WxLoginDialog;
import com.evnerex.android.qmshua.view.TabWithdrawFragment;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The withdraw tab, its WeChat login dialog, the 300 tier's phone overlay and the withdraw records,
 * from the app's start against the server stand-in.
 */
public class WithdrawTabTest extends AppTestBase {
    /**
     * Set by openTab and read by every view helper; both are null until openTab runs.
     */
    private ShuaMiMainActivity main;
    private TabWithdrawFragment tab;

    /** Claims level red packets the way the red-packet screens do, without a video. */
    private static void claim(int packets) {
        // Each pass makes two requests: it fetches the current red-packet config, then claims its
        // configId with false as the second argument. A result code of "0" counts as success, and
        // packets = 0 skips the loop.
        for (int i = 0; i < packets; i++) {
            AtomicInteger done = new AtomicInteger();
            XSBusiSdk.getRedPacketConfig(config -> XSBusiSdk.getRedPacketReward(config.config.configId, false,
                    result -> done.set("0".equals(result.code) ? 1 : -1)));
            // done starts at 0 and becomes 1 or -1, so the wait ends on either answer, and the
            // assert fails the test on a refusal.
            waitFor("red packet", () -> done.get() != 0);
            assertEquals(1, done.get());
        }
    }

    /** Starts the app, claims the packets and opens the withdraw tab once its tiers are shown. */
    private void openTab(int packets) {
        main = startApp();
        claim(packets);
        ((RadioButton) main.findViewById(R.id.tab3)).setChecked(true);
        tab = (TabWithdrawFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TabWithdrawFragment).findFirst().get();
        // Waiting for a non-empty tier list means the tab has loaded its withdraw config before
        // any test reads its texts.
        waitFor("tiers", () -> tiers().getAdapter().getItemCount() > 0);
    }

    private RecyclerView tiers() {
        return tab.findViewById(R.id.rv_amount_list);
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private <T extends DialogFragment> T dialog(Class<T> type) {
        // Dialogs live in the tab's child fragment manager. One that is still listed but being
        // removed is skipped, so a dismissed dialog reads as null.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && !((DialogFragment) f).isRemoving()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static <T extends View> T view(DialogFragment dialog, int id) {
        // Views are looked up in the dialog's window, not in the fragment's view, so the dialog
        // must already be shown.
        return dialog.getDialog().findViewById(id);
    }

    /**
     * Taps like a user: more than the 500 ms of the wall clock the app's fast-click check wants
     * after the last tap, and lets the press animation end.
     */
    static void click(View v) {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Idling before the tap lets earlier UI work finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        v.performClick();
        // The second idle runs whatever the click posted, so callers can check its effect right
        // away.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void toastAfter(String toast) {
        // Only the latest toast is compared, so a toast left over from earlier with the same text
        // already satisfies the wait. A test that expects the same toast twice resets ShadowToast
        // in between.
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The rows of the records screen opened from the tab, or "empty" for its empty view. */
    private List<String> recordTexts() {
        click(tab.findViewById(R.id.tv_withdraw_record));
        // Robolectric does not launch the activity that the tap started, so it is built by hand
        // from the recorded intent.
        WithdrawRecordActivity records = Robolectric.buildActivity(WithdrawRecordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_record);
        // Either rows or a visible empty view count as loaded.
        waitFor("records", () -> list.getAdapter().getItemCount() > 0
                || records.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        List<String> texts = new ArrayList<>();
        if (records.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE) {
            texts.add("empty");
        }
        // Each row becomes "status amount". For example, a paid 0.3 tier reads "已到账 0.3元", and the
        // list prints as "[已到账 0.3元]".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(((TextView) row.findViewById(R.id.tv_status)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_amount)).getText());
        }
        return texts;
    }

    @Test
    public void firstTierAfterBindingShowsSuccessAndRecord() {
        // After one claimed packet the tab shows level 1 and a 1元 balance, with the 0.3 tier
        // selected, as the condition texts show.
        openTab(1);
        assertEquals("lv.1", text(R.id.tv_user_level));
        assertEquals("1元", text(R.id.tv_amount));
        assertEquals(5, tiers().getAdapter().getItemCount());
        assertEquals("0.3元提现说明：", text(R.id.tv_amount_condition_title));
        assertEquals("【提现条件】：账户余额满足0.3元即可提现", text(R.id.tv_amount_condition_info));
        assertTrue(text(R.id.tv_withdraw_info).startsWith("0.3元为新人专享，限提现1次\n"));
        assertEquals(10, ((ViewFlipper) tab.findViewById(R.id.vs_view)).getChildCount());
        assertEquals("[empty]", recordTexts().toString());

        // No binding exists yet, so the withdraw tap opens the login dialog; the login tap binds
        // and then goes on to the withdrawal.
        click(tab.findViewById(R.id.iv_withdraw));
        waitFor("login dialog", () -> dialog(WxLoginDialog.class) != null);
        click(view(dialog(WxLoginDialog.class), R.id.iv_login));
        waitFor("success dialog", () -> dialog(WithdrawTipDialog.class) != null);
        TextView message = view(dialog(WithdrawTipDialog.class), R.id.tv_content1);
        assertEquals("恭喜成功提现到微信0.3元", message.getText().toString());
        // By the time the success dialog shows, the login dialog has been dismissed.
        assertNull(dialog(WxLoginDialog.class));
        // The used-up one-time tier is left out after the refresh; 0.3 is not taken off the balance.
        waitFor("tiers without 0.3", () -> tiers().getAdapter().getItemCount() == 4);
        assertEquals("300元提现说明：", text(R.id.tv_amount_condition_title));
        assertEquals("1元", text(R.id.tv_amount));
        assertEquals("[已到账 0.3元]", recordTexts().toString());
        // One more claim makes the client fetch the balance again after the withdrawal, so the
        // assert checks the server's figure, not the tab's label.
        claim(1);
        assertEquals("the server's balance", "1.99", XSBusiSdk.getUserAmount());
    }

    @Test
    public void loginDialogRefusesUntilPrivacyIsTicked() {
        // No packets are claimed, because the privacy check comes before any withdrawal.
        openTab(0);
        click(tab.findViewById(R.id.iv_withdraw));
        waitFor("login dialog", () -> dialog(WxLoginDialog.class) != null);
        WxLoginDialog login = dialog(WxLoginDialog.class);
        CheckBox privacy = view(login, R.id.cb_privacy);
        // Unticking the box makes the login tap refuse: the dialog stays open and no binding
        // happens.
        privacy.setChecked(false);
        click(view(login, R.id.iv_login));
        toastAfter("请勾选阅读隐私政策及用户协议后进行微信登录");
        assertFalse(XSBusiSdk.isWXBind());
        assertNotNull(dialog(WxLoginDialog.class));
    }

    /** Binding goes on to the withdrawal, whose balance check comes before the day and level checks. */
    @Test
    public void tierAboveBalanceToastsWithoutRequest() {
        openTab(1);
        // Child 1 is the second tier, the 300 one, as the condition title shows. Selecting it
        // changes the texts.
        click(tiers().getChildAt(1));
        assertEquals("300元提现说明：", text(R.id.tv_amount_condition_title));
        assertEquals("【提现条件】：账户余额满足300元\n累计登录3天，并且每天领取80个红包\n用户等级达到31级即可提现",
                text(R.id.tv_amount_condition_info));
        click(tab.findViewById(R.id.iv_withdraw));
        waitFor("login dialog", () -> dialog(WxLoginDialog.class) != null);
        click(view(dialog(WxLoginDialog.class), R.id.iv_login));
        // The binding succeeds and the withdrawal that follows is refused on balance, so the
        // loading view ends up gone and no tip dialog or record appears.
        toastAfter("账户余额不足，观看视频领取红包可获得更多现金奖励");
        assertTrue(XSBusiSdk.isWXBind());
        assertEquals(View.GONE, tab.findViewById(R.id.loading).getVisibility());
        assertNull(dialog(WithdrawTipDialog.class));
        assertEquals("[empty]", recordTexts().toString());
    }

    /** The server holds the 300 tier for audit, and the balance stays as it is on both sides. */
    @Test
    public void tier300HeldForAuditShowsAuditDialogAndRecord() throws Exception {
        openTab(0);
        // three login days of 80 red packets, level 32 and 300元; the next packet, a video's, pays 0.2
        setServerUser("loginDays", 3);
        setServerUser("claimed", 310);
        // The client keeps its own count of successful claims; it is set to the same 310 so that
        // both sides agree before the next claim.
        ServiceManager.getService(RedPacketServiceV3.class).setSUCCount(310);
        setServerUser("cents", 30000L);
        claim(1);
        ((RadioButton) main.findViewById(R.id.tab1)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.tab3)).setChecked(true);
        waitFor("level 32", () -> text(R.id.tv_user_level).equals("lv.32"));
        click(tiers().getChildAt(1));
        click(tab.findViewById(R.id.iv_withdraw));
        waitFor("login dialog", () -> dialog(WxLoginDialog.class) != null);
        click(view(dialog(WxLoginDialog.class), R.id.iv_login));
        // The phone prompt is found through the activity, not among the tab's dialog fragments.
        waitFor("phone overlay", () -> main.findViewById(R.id.withdrawTip300Phone) != null);
        ((EditText) main.findViewById(R.id.withdrawTip300Phone)).setText("13800138000");
        main.findViewById(R.id.withdrawTip300Btn).performClick();
        waitFor("audit dialog", () -> dialog(WithdrawTipDialog.class) != null);
        TextView message = view(dialog(WithdrawTipDialog.class), R.id.tv_content1);
        assertEquals("恭喜成功申请微信提现300元", message.getText().toString());
        // The label shows 30000 cents plus the 0.2 packet, that is 300.2元.
        assertEquals("300.2元", text(R.id.tv_amount));
        assertEquals("[审核中 300元]", recordTexts().toString());
        claim(1);
        // The server's 300.3 is 0.1 above the 300.2 label read before this last claim.
        assertEquals("the server's balance", "300.3", XSBusiSdk.getUserAmount());
    }

    /** The 300 tier asks once for a phone number, before the service's own checks. */
    @Test
    public void tier300TakesOnlyValidPhoneNumber() {
        openTab(0);
        List<WithdrawResult> results = new ArrayList<>();
        // The SDK is called directly with tier id 2 and no binding, so the only UI involved is the
        // phone prompt.
        XSBusiSdk.withdraw(main, 2, results::add);
        waitFor("phone overlay", () -> main.findViewById(R.id.withdrawTip300Phone) != null);
        EditText phone = main.findViewById(R.id.withdrawTip300Phone);
        // Three refused inputs: an empty one, one of ten digits, and one of eleven digits starting
        // with 12. Each must toast and leave the prompt up.
        for (String bad : new String[]{"", "1380013800", "12800138000"}) {
            phone.setText(bad);
            main.findViewById(R.id.withdrawTip300Btn).performClick();
            toastAfter("请输入正确的手机号码");
            // The reset keeps the next pass's toastAfter from matching this pass's toast.
            ShadowToast.reset();
            assertNotNull(main.findViewById(R.id.withdrawTip300Phone));
        }
        // No result reached the callback while the number was being refused.
        assertTrue(results.isEmpty());
        phone.setText("13800138000");
        main.findViewById(R.id.withdrawTip300Btn).performClick();
        waitFor("withdraw result", () -> results.size() == 1);
        assertNull(main.findViewById(R.id.withdrawTip300Phone));
        // With a valid number the prompt closes and the service's own checks run; the first of
        // them refuses because WeChat is not bound.
        assertEquals("请先绑定微信", results.get(0).msg);
        // The second call answers without showing the prompt, since a number was already given in
        // this run.
        XSBusiSdk.withdraw(main, 2, results::add);
        waitFor("second result", () -> results.size() == 2);
        assertNull(main.findViewById(R.id.withdrawTip300Phone));
    }
}
