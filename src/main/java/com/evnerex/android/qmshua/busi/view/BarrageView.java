/*
 * Draws three rows of messages that slide from right to left in a loop, each row reading
 * "恭喜<name>现金提现<amount>元". Entries come from an instance pool of 50 built from random names, icons
 * and amounts. Row one takes entries from a static queue first, filled by onWithdraw with the
 * user's own name and avatar. A checkbox switches the rows on and off, and the choice is kept in
 * DataCenter. A volatile flag stops each row from restarting itself at the end of a pass, and
 * attach and detach start and stop the rows.
 */
package com.evnerex.android.qmshua.busi.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class BarrageView extends RelativeLayout {

    /**
     * DataCenter key for the on/off switch: 1 means on, 0 means off, and when nothing is stored
     * the rows are on.
     */
    private static final String SWITCH_BARRAGE = "switch_barrage";

    /**
     * Static, so it is shared by every BarrageView. It is filled by onWithdraw and drained only by
     * row one.
     */
    private static LinkedList<BarrageInfo> withdrawInfoCache = new LinkedList<>();

    /**
     * Indexed by entry type, 0 or 1. getWithdrawAmount draws only from indexes 0 to 9 of the
     * chosen row.
     */
    private static final String[][] WITHDRAW_AMOUNT = {
            {"10","50","5","5","1","1","1","0.5","0.5","0.5", "0.3","0.3",},
            {"10","50","5","5","1","1","1","0.5","0.5","0.5", "0.3","0.3",}
    };

    private Context context;

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating with this view as the root attaches the layout's children here, so initView
        // can find them.
        this.initView(LayoutInflater.from(context).inflate(R.layout.view_barrage, this));
    }

    /**
     * Each row has its own animator, which stays null until that row first starts.
     */
    private ObjectAnimator barrageAnim1;
    private ObjectAnimator barrageAnim2;
    private ObjectAnimator barrageAnim3;

    /**
     * Gate read at the top of each startBarrageAnimN; while it is false, a row that ends is not
     * started again.
     */
    private volatile boolean isBarrage;

    private RelativeLayout rlBarrage1;
    private RelativeLayout rlBarrage2;
    private RelativeLayout rlBarrage3;

    private TextView tvName1;
    private TextView tvName2;
    private TextView tvName3;

    private ImageView imvIcon1;
    private ImageView imvIcon2;
    private ImageView imvIcon3;

    private void initView(View barrageLayout) {
        rlBarrage1 = barrageLayout.findViewById(R.id.rl_barrage1);
        rlBarrage2 = barrageLayout.findViewById(R.id.rl_barrage2);
        rlBarrage3 = barrageLayout.findViewById(R.id.rl_barrage3);

        tvName1 = barrageLayout.findViewById(R.id.tv_name1);
        tvName2 = barrageLayout.findViewById(R.id.tv_name2);
        tvName3 = barrageLayout.findViewById(R.id.tv_name3);

        imvIcon1 = barrageLayout.findViewById(R.id.imv_icon1);
        imvIcon2 = barrageLayout.findViewById(R.id.imv_icon2);
        imvIcon3 = barrageLayout.findViewById(R.id.imv_icon3);

        CheckBox cbBarrage = barrageLayout.findViewById(R.id.cb_barrage);

        // The checkbox starts from the stored switch, so it shows checked when nothing has been
        // stored.
        cbBarrage.setChecked(DataCenter.getInt(SWITCH_BARRAGE, 1) == 1);
        cbBarrage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UnityNative.OnEvent("BARRAGE" + ":" + (isChecked ? 1 : 0));
            // The switch is saved before startBarrageShow runs, because that method reads the gate
            // back from DataCenter.
            DataCenter.putInt(SWITCH_BARRAGE, isChecked ? 1 : 0);
            isBarrage = isChecked;
            if (isChecked) {
                startBarrageShow();
            } else {
                cancelBarrageShow();
            }
        });
    }

    /**
     * Reloads the gate from storage, then starts the three rows. Each row cancels its own previous
     * animator and picks a new entry and a new random delay.
     */
    public void startBarrageShow() {
        isBarrage = DataCenter.getInt(SWITCH_BARRAGE, 1) == 1;

        startBarrageAnim1();
        startBarrageAnim2();
        startBarrageAnim3();

    }

    /**
     * Android delivers onAnimationEnd after a cancel as well, and that callback restarts the row.
     * The rows stay stopped only when isBarrage was set false beforehand, as the checkbox and
     * detach paths do.
     */
    public void cancelBarrageShow() {

        if (barrageAnim1 != null) {
            barrageAnim1.cancel();
        }

        if (barrageAnim2 != null) {
            barrageAnim2.cancel();
        }

        if (barrageAnim3 != null) {
            barrageAnim3.cancel();
        }

    }

    public void pause() {
        // isStarted is also true during the start delay, so a row that has not moved yet can still
        // be paused.
        if (barrageAnim1 != null && barrageAnim1.isStarted()) {
            barrageAnim1.pause();
        }

        if (barrageAnim2 != null && barrageAnim2.isStarted()) {
            barrageAnim2.pause();
        }

        if (barrageAnim3 != null && barrageAnim3.isStarted()) {
            barrageAnim3.pause();
        }
    }

    public void resume() {
        if (barrageAnim1 != null && barrageAnim1.isPaused()) {
            barrageAnim1.resume();
        }

        if (barrageAnim2 != null && barrageAnim2.isPaused()) {
            barrageAnim2.resume();
        }

        if (barrageAnim3 != null && barrageAnim3.isPaused()) {
            barrageAnim3.resume();
        }
    }

    /**
     * Returns at once when the gate is closed, which ends the restart chain driven by
     * onAnimationEnd.
     */
    private void startBarrageAnim1() {
        if (!isBarrage) return;

        if (barrageAnim1 != null) {
            barrageAnim1.cancel();
        }

        // A queued withdrawal entry takes priority; the generated pool is used only when the queue
        // is empty.
        BarrageInfo info = getWithdrawInfo();
        if (info == null) {
            info = getBarrageInfo();
        }

        tvName1.setText(info.getText() + "");
        // The user's own entry loads its avatar URL into a round image. If the context is gone or
        // the URL is empty, the view keeps its previous image, and any load exception is
        // swallowed. Pool entries use a drawable resource id instead.
        if (info.isUserSelf) {
            try {
                Context loadContext = getLoadContext();
                if (loadContext != null) {
                    RequestOptions options = RequestOptions.bitmapTransform(new GlideRoundTransform(loadContext, 180, "#ffffff", 1));
                    if (!TextUtils.isEmpty(info.avatarURL)) {
                        Glide.with(loadContext).load(info.avatarURL).apply(options).into(imvIcon1);
                    }
                }

            } catch (Exception ignored) {}
        }else  {
            imvIcon1.setImageResource(info.avatarResId);
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // The row travels the screen width plus 220dp, so it ends fully off the left edge. At
        // 1080px wide and density 3, 220dp is 660px, so the row moves to -1740px in 10 s.
        int dp220 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, dm);

        barrageAnim1 = ObjectAnimator.ofFloat(rlBarrage1, "translationX", 0, -screenWidth - dp220);
        barrageAnim1.setInterpolator(new LinearInterpolator());
        Random rand = new Random();
        // A delay of 0 to 9999 ms staggers the three rows so they do not move in step.
        int randomTime = rand.nextInt(10000);
        barrageAnim1.setStartDelay(randomTime);
        barrageAnim1.setDuration(10000);
        // The row becomes visible when it starts moving and is hidden on cancel or end. On end it
        // also starts the next pass with a new entry.
        barrageAnim1.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                rlBarrage1.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rlBarrage1.setVisibility(View.INVISIBLE);
                startBarrageAnim1();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                rlBarrage1.setVisibility(View.VISIBLE);
            }
        });
        barrageAnim1.start();
    }

    /**
     * Gives null when the view sits in a finishing Activity, so no image load starts. For a
     * context that is not an Activity, it gives the application object instead.
     */
    private Context getLoadContext() {
        Context loadContext = getContext();
        if (loadContext instanceof Activity) {
            if (!((Activity)loadContext).isFinishing()) {
            }else {
                loadContext = null;
            }
        }else {
            loadContext = ValreRaApplication.mApplication;
        }
        return loadContext;
    }

    /**
     * Rows two and three use only the generated pool and never the withdrawal queue.
     */
    private void startBarrageAnim2() {
        if (!isBarrage) return;

        if (barrageAnim2 != null) {
            barrageAnim2.cancel();
        }

        BarrageInfo info = getBarrageInfo();

        tvName2.setText(info.getText() + "");
        imvIcon2.setImageResource(info.avatarResId);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int dp220 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, dm);

        barrageAnim2 = ObjectAnimator.ofFloat(rlBarrage2, "translationX", 0, -screenWidth - dp220);
        barrageAnim2.setInterpolator(new LinearInterpolator());
        Random rand = new Random();
        int randomTime = rand.nextInt(10000);
        barrageAnim2.setStartDelay(randomTime);
        barrageAnim2.setDuration(10000);
        barrageAnim2.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                rlBarrage2.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rlBarrage2.setVisibility(View.INVISIBLE);
                startBarrageAnim2();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                rlBarrage2.setVisibility(View.VISIBLE);
            }
        });
        barrageAnim2.start();
    }

    private void startBarrageAnim3() {
        if (!isBarrage) return;

        if (barrageAnim3 != null) {
            barrageAnim3.cancel();
        }

        BarrageInfo info = getBarrageInfo();

        tvName3.setText(info.getText() + "");
        imvIcon3.setImageResource(info.avatarResId);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int dp220 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, dm);

        barrageAnim3 = ObjectAnimator.ofFloat(rlBarrage3, "translationX", 0, -screenWidth - dp220);
        barrageAnim3.setInterpolator(new LinearInterpolator());
        Random rand = new Random();
        int randomTime = rand.nextInt(10000);
        barrageAnim3.setStartDelay(randomTime);
        barrageAnim3.setDuration(10000);
        barrageAnim3.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                rlBarrage3.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rlBarrage3.setVisibility(View.INVISIBLE);
                startBarrageAnim3();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                rlBarrage3.setVisibility(View.VISIBLE);
            }
        });
        barrageAnim3.start();
    }

    /**
     * Removes and returns the oldest queued entry in FIFO order, or null when the queue is empty.
     */
    public static BarrageInfo getWithdrawInfo() {
        if (!withdrawInfoCache.isEmpty()) {
            return withdrawInfoCache.removeFirst();
        }
        return null;
    }

    /**
     * Queues an entry marked as the user's own, with the WeChat name and avatar from UnityNative.
     * Row one shows it the next time it starts a pass.
     */
    public static void onWithdraw(String amount, int type) {
        BarrageInfo info = new BarrageInfo();
        info.type = type;
        info.amount = amount;
        info.isUserSelf = true;
        info.name = UnityNative.getUserWxName();
        info.avatarURL = UnityNative.getUserWxAvatar();
        withdrawInfoCache.add(info);
    }

    /**
     * Refilled in batches of 50 whenever it runs dry, and emptied one entry per pass by
     * getBarrageInfo.
     */
    private LinkedList<BarrageInfo> barrageCache = new LinkedList<>();
    private synchronized BarrageInfo getBarrageInfo() {
        if (barrageCache.isEmpty()) {
            final int INIT_BARRAGEINFO_COUNT = 50;
            List<String> list = getInitUserNameList();
            for (int i = 0; i < INIT_BARRAGEINFO_COUNT; i++) {
                BarrageInfo info = new BarrageInfo();
                // Type 0 or 1, chosen at random, which picks the amount row in WITHDRAW_AMOUNT.
                info.type = new Random().nextInt(2);
                // The names are distinct within a batch because getInitUserNameList never repeats
                // an index.
                info.name = list.get(i);
                info.avatarResId = getUserIcon();
                info.amount = getWithdrawAmount(info.type);
                barrageCache.add(info);
            }
        }
        return barrageCache.removeFirst();
    }

    public static class BarrageInfo {
        public int type;
        public String name;
        public String amount;
        public int  avatarResId;
        public String avatarURL;
        public boolean isUserSelf;
        public String getText() {
            return "恭喜" + name + "现金提现" + amount + "元";
        }
    }

    /**
     * Picks 50 distinct random indexes into R.array.name, retrying on any repeat. The array must
     * hold at least 50 names, or the loop never ends.
     */
    private List<String> getInitUserNameList() {
        String[] names = context.getResources().getStringArray(R.array.name);
        List<String> nameList = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>();
        while (nameList.size() < 50) {
            int index = new Random().nextInt(names.length);
            if (indexes.contains(index)) {
                continue;
            }else {
                indexes.add(index);
                nameList.add(names[index]);
            }
        }
        return nameList;
    }

    /**
     * Picks one of the mipmaps ic_barrage_icon0 to ic_barrage_icon19 by name. getIdentifier
     * returns 0 when no such resource exists.
     */
    private int getUserIcon() {
        final int max = 20;
        String resName = "ic_barrage_icon" + new Random().nextInt(max);
        return context.getResources().getIdentifier(resName,"mipmap" ,context.getPackageName());
    }

    private String getWithdrawAmount(int type) {
        String[] amounts = WITHDRAW_AMOUNT[type];
        // nextInt(10) gives 0 to 9, so for type 0 only the first ten listed amounts can appear.
        return amounts[new Random().nextInt(10)];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rows stopped by a detach start again when the view is back in a window.
        if (barrageAnim1 != null && !barrageAnim1.isStarted()) {
            startBarrageShow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops all rows when the view leaves the window; any exception is ignored. The gate is
        // closed first so the end callbacks fired by cancel do not restart the rows.
        try {
            isBarrage = false;
            cancelBarrageShow();
        }catch (Exception ignored){ }
    }
}
