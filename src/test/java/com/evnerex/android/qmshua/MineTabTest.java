/*
 * Drives the fourth tab of the main screen from the start. It checks the name shown before any
 * binding, then taps the privacy, service and feedback links and reads the browser intent each one
 * starts. It then binds WeChat through XSBusiSdk and comes back to the tab. The name TextView is
 * looked up once and kept, so the final assert reads that same view object after the switch to
 * tab1 and back.
 */
package com.evnerex.android.qmshua;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evnerex.android.qmshua.view.TabMineFragment;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.XSBusiSdk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MineTabTest extends AppTestBase {

    @Test
    public void showsBoundUserAndOpensLinks() {
        ShuaMiMainActivity main = startApp();
        RadioButton mineTab = main.findViewById(R.id.tab4);
        mineTab.setChecked(true);
        waitFor("mine tab", () -> true);
        // The fragment is found by its type among the activity's fragments, not by its pager
        // position; get() throws if the tab never attached it.
        TabMineFragment mine = (TabMineFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TabMineFragment).findFirst().get();
        TextView name = mine.findViewById(R.id.tv_user_name);
        assertEquals("游客", name.getText().toString());
        // links and pages are parallel arrays. For example, i = 1 taps tv_service and expects the
        // URL to end in pservice.html.
        int[] links = {R.id.tv_privacy, R.id.tv_service, R.id.tv_feedback};
        String[] pages = {"pprivacy", "pservice", "pfeedback"};
        for (int i = 0; i < links.length; i++) {
            // This uses WithdrawTabTest.click, which waits past the app's fast-click window before
            // each tap, so three taps in a row are not dropped.
            WithdrawTabTest.click(mine.findViewById(links[i]));
            // getNextStartedActivity removes the intent it returns, so each pass of the loop reads
            // the intent that its own click started.
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("http://web.example/drama/" + pages[i] + ".html", page.getDataString());
        }
        // Binds as WxLoginDialog does, then comes back to the tab.
        AtomicInteger bound = new AtomicInteger();
        XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
            @Override
            public void onWxBindSuccess() {
                bound.set(1);
            }

            @Override
            public void onWxBindError(String errorMsg) {
                bound.set(-1);
            }
        });
        // The callbacks set 1 or -1, so a non-zero value ends the wait on either outcome, and the
        // assert then tells success from error.
        waitFor("binding", () -> bound.get() != 0);
        assertEquals(1, bound.get());
        ((RadioButton) main.findViewById(R.id.tab1)).setChecked(true);
        mineTab.setChecked(true);
        waitFor("mine tab again", () -> true);
        assertEquals("微信用户", name.getText().toString());
    }
}
