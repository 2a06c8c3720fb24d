/*
 * Plays one drama serial in an embedded player widget and makes later episodes wait for a
 * server-granted unlock. initData reads the drama from the intent, registers the reward circle and
 * asks DPManager for a player factory; the factory arrives in a callback, so mPlayer is null until
 * then. Player callbacks drive the screen: a start records progress and runs the circle, a
 * completion plays the next episode or opens the unlock sheet, and a pause stops the circle.
 * Unlock and circle-reward results come back through server callbacks and are wrapped in postRun
 * before they touch dialogs or the player.
 */
package com.evnerex.android.qmshua;

import com.bytedance.sdk.dp.DPDrama;
import com.bytedance.sdk.dp.IDPDramaListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.evnerex.android.qmshua.busi.DramaCircleHelper;
import com.evnerex.android.qmshua.busi.fragment.DramaUnLockFragment;
import com.evnerex.android.qmshua.busi.fragment.DramaUnLockRewardFragment;
import com.evnerex.android.qmshua.busi.view.DramaCircleProView;
import com.evnerex.android.qmshua.dialog.DramaReward1Dialog;
import com.evnerex.android.qmshua.dialog.DramaReward2Dialog;
import com.evnerex.android.qmshua.dialog.UnlockTipDialog;
import com.evnerex.android.qmshua.dputils.DPManager;
import com.evnerex.android.qmshua.dputils.DramaHelper;
import com.evnerex.android.qmshua.utils.MusicClicker;
import com.evnerex.android.qmshua.view.DramaListFragment;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

/**
 * Plays the "drama" extra episode by episode; episodes from DramaHelper.getLockedDramaIndex on
 * need an unlock first. The reward circle fills while an episode plays.
 */
public class DramaDetailActivity extends BaseActivity implements IDPDramaListener {
    /**
     * Read from the intent in initData; its current field is updated each time an episode starts.
     */
    private DPDrama mDrama;
    /**
     * Null until the DPManager factory callback runs, so any player call before then would fail.
     */
    private IDPWidget mPlayer;
    private DramaCircleProView circleView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_drama_detail;
    }

    @Override
    protected void initView() {
        super.initView();
        circleView = findViewById(R.id.dramaCircle);
        MusicClicker.setView(findViewById(R.id.dramaListBtn), v -> showDramaList());
    }

    @Override
    protected void initData() {
        mDrama = (DPDrama) getIntent().getSerializableExtra("drama");
        MediationManger.onNewSubActivityCreate(this);
        DramaCircleHelper.getInstance().registerCircleProView(circleView, this::onCircleReward);
        // A stored index below 1, such as 0 for a drama never played, starts playback at episode
        // 1: Math.max(0, 1) gives 1.
        int index = Math.max(DramaHelper.getDramaPlayIndex(mDrama.id), 1);
        DPManager.getInstance().getFactory(factory -> {
            mPlayer = factory.createDramaPlayer(mDrama, index, this);
            // commitAllowingStateLoss lets the transaction go through even if the factory callback
            // arrives after the activity state was saved, where a plain commit would throw.
            getSupportFragmentManager().beginTransaction().replace(R.id.dramaPlayer, mPlayer.getFragment()).commitAllowingStateLoss();
        });
        if (!UnlockTipDialog.hasShow()) {
            UnlockTipDialog.getInstance().show(getSupportFragmentManager());
        }
    }

    @Override
    public void onDramaStart(int index) {
        // Sets current before onDramaPlay so the saved progress names the episode now playing.
        mDrama.current = index;
        DramaHelper.onDramaPlay(mDrama);
        DramaCircleHelper.getInstance().onVideoStartPlay();
    }

    @Override
    public void onDramaComplete(int index) {
        DramaHelper.onDramaIndexPlayComplete(mDrama.id, index);
        DramaCircleHelper.getInstance().onVideoStop();
        // The last episode has no successor; with total 30, completing 30 stops here.
        if (index >= mDrama.total) {
            return;
        }
        // With the first locked episode at 6, finishing 5 gives 6 >= 6 and opens the unlock sheet,
        // while finishing 4 plays 5 directly.
        if (index + 1 >= DramaHelper.getLockedDramaIndex(mDrama.id)) {
            showUnLock();
        } else {
            mPlayer.play(index + 1);
        }
    }

    @Override
    public void onDramaPause(int index) {
        DramaCircleHelper.getInstance().onVideoStop();
    }

    private void showDramaList() {
        DramaListFragment fragment = new DramaListFragment();
        fragment.setDrama(mDrama);
        fragment.setActionHandler(new DramaListFragment.ActionHandler() {
            @Override
            public void unLock() {
                showUnLock();
            }

            @Override
            public void play(int position) {
                mPlayer.play(position);
            }
        });
        // Added over the whole content view, so the list sits on top of the player.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    private void showUnLock() {
        DramaUnLockFragment.getInstance().setDrama(mDrama).setActionHandler(new DramaUnLockFragment.ActionHandler() {
            @Override
            public void onUnLock() {
                unLock();
            }

            @Override
            public void onClose() {
            }
        }).show(getSupportFragmentManager());
    }

    private void unLock() {
        // A code other than "0" shows the server message and leaves the lock in place.
        ServiceManager.getService(RedPacketServiceV3.class).getUnlockReward(this, result -> postRun(() -> {
            if (!"0".equals(result.code)) {
                showToast(result.msg);
                return;
            }
            // The locked index is read before addDramaUnLock, so playback jumps to the episode
            // this unlock was granted for.
            int index = DramaHelper.getLockedDramaIndex(mDrama.id);
            DramaHelper.addDramaUnLock(mDrama.id);
            DramaUnLockRewardFragment.getInstance().setRewardValue(result.amount).show(getSupportFragmentManager());
            mPlayer.play(index);
        }));
    }

    /**
     * Called by DramaCircleHelper through the registration in initData once the circle is full;
     * both choices claim the same config, with or without the extra reward.
     */
    private void onCircleReward(RedPacketRewardConfig config) {
        postRun(() -> DramaReward1Dialog.getInstance().setActionHandler(new DramaReward1Dialog.ActionHandler() {
            @Override
            public void onDoubleGet() {
                getCircleReward(config.configId, true);
            }

            @Override
            public void onDirectGet() {
                getCircleReward(config.configId, false);
            }
        }).show(getSupportFragmentManager()));
    }

    private void getCircleReward(String configId, boolean extraReward) {
        XSBusiSdk.getRedPacketReward(configId, extraReward, result -> postRun(() -> {
            if ("0".equals(result.code)) {
                circleView.showCircleRewardAnim("" + result.amount);
                DramaReward2Dialog.getInstance().setRewardValue("" + result.amount).show(getSupportFragmentManager());
                DramaCircleHelper.getInstance().onCircleConsume();
            } else {
                // The ring stays full, so a tap on it opens the claim again.
                showToast(result.msg);
                DramaCircleHelper.getInstance().onCircleRewardFail();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Clears the sub-activity reference before teardown, so ads stop choosing this screen as
        // their host.
        MediationManger.onNewSubActivityDestroy();
        super.onDestroy();
    }
}
