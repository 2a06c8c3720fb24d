/*
 * Follows the balance on the business server through the SDK calls the app makes. After a WeChat
 * binding, a withdrawal of the first tier is refused for low balance. The new-user red packet on
 * the home tab is then claimed through its dialog, after which the same withdrawal succeeds and
 * uses up the tier. A fresh withdraw config is fetched before each withdrawal, so tier ids and
 * residues are read as the server reports them at that moment.
 */
package com.standin.server;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evnerex.android.qmshua.AppTestBase;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.ShuaMiMainActivity;
import com.evnerex.android.qmshua.dialog.NewUserRewardDialog;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

public class BusinessServerTest extends AppTestBase {

    private static WithdrawConfigBean withdrawConfig() {
        AtomicReference<WithdrawConfigBean> config = new AtomicReference<>();
        // The callback stores the config, and polling for non-null waits for the asynchronous
        // answer.
        XSBusiSdk.getWithdrawConfig(config::set);
        waitFor("withdraw config", () -> config.get() != null);
        return config.get();
    }

    /**
     * Withdraws the first tier ("0.3") of a freshly asked withdraw config and returns "code msg".
     */
    private static String withdrawFirstTier(Activity activity) {
        AtomicReference<WithdrawResult> result = new AtomicReference<>();
        // The tier id comes from the config rather than being fixed in code, so the request names
        // whatever tier the server lists first.
        XSBusiSdk.withdraw(activity, withdrawConfig().withdrawConfigs.get(0).id, result::set);
        waitFor("withdrawal", () -> result.get() != null);
        return result.get().code + " " + result.get().msg;
    }

    @Test
    public void claimedRedPacketRaisesTheBalanceThatWithdrawingSees() {
        ShuaMiMainActivity main = startApp();
        AtomicReference<String> bound = new AtomicReference<>();
        XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
            @Override
            public void onWxBindSuccess() {
                // An empty string marks success, so any non-null value ends the wait, and the
                // assert below tells success from an error message.
                bound.set("");
            }

            @Override
            public void onWxBindError(String errorMsg) {
                bound.set(errorMsg);
            }
        });
        waitFor("WeChat binding", () -> bound.get() != null);
        assertEquals("", bound.get());
        assertEquals("1005 余额不足，无法提现", withdrawFirstTier(main));

        // the home tab offers the new-user red packet; its button claims it
        ViewPager pager = main.findViewById(R.id.video_view_pager);
        // instantiateItem returns the page-0 fragment the adapter already holds; the dialog is
        // searched for among its child fragments.
        Fragment home = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        AtomicReference<NewUserRewardDialog> dialog = new AtomicReference<>();
        waitFor("new-user red packet", () -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f instanceof NewUserRewardDialog) {
                    dialog.set((NewUserRewardDialog) f);
                }
            }
            return dialog.get() != null;
        });
        // The reward button is tapped directly on the dialog's view, without the pause that
        // WithdrawTabTest.click adds.
        dialog.get().getView().findViewById(R.id.iv_get_reward).performClick();
        // level 1 pays 101 - 1 cents
        waitFor("the claimed balance", () -> "1".equals(XSBusiSdk.getUserAmount()));

        assertEquals("0 提现成功", withdrawFirstTier(main));
        // residue comes from a newly fetched config, and it drops to 0 after the one successful
        // withdrawal.
        assertEquals(0, withdrawConfig().withdrawConfigs.get(0).residue);
    }
}
