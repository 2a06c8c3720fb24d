/*
 * Shows the profile tab: the avatar and name come from XSBusiSdk, and the privacy, service and
 * feedback entries open screens through the same SDK. setViewData is called both from onResume and
 * when the tab becomes visible, so the profile reflects the current SDK state without rebuilding
 * the view.
 */
package com.evnerex.android.qmshua.view;

import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evnerex.android.qmshua.utils.GlideRoundTransform;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.MusicClicker;
import com.evnerex.android.qmshua.utils.statusbar.StatusBarUtil;

public class TabMineFragment extends BaseFragment {

    private ImageView ivUserIcon;
    private TextView tvUserName;
    private FrameLayout adContainer;

    @Override
    protected void initView() {
        super.initView();
        ivUserIcon = findViewById(R.id.iv_user_icon);
        tvUserName = findViewById(R.id.tv_user_name);
        adContainer = findViewById(R.id.adContainer);
        MusicClicker.setView(findViewById(R.id.tv_privacy), v -> XSBusiSdk.openPrivacy());
        MusicClicker.setView(findViewById(R.id.tv_service), v -> XSBusiSdk.openUserService());
        MusicClicker.setView(findViewById(R.id.tv_feedback), v -> XSBusiSdk.openFeedBack());
        if (getActivity() != null) {
            StatusBarUtil.setPaddingSmart(getActivity(), findViewById(R.id.barView));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A non-null ivUserIcon shows that initView has already bound the views.
        if (isVisibleToUser && ivUserIcon != null) {
            setViewData();
        }
    }

    private void setViewData() {
        // Both guards are needed because onResume and the visibility hint can reach here before
        // attach or before initView.
        if (getContext() == null || ivUserIcon == null) {
            return;
        }
        RequestOptions options = RequestOptions.bitmapTransform(new GlideRoundTransform(getContext(), 180, "#ffffff", 1));
        // The current drawable is used as the placeholder so the old avatar stays visible while
        // loading. A failed load shows the circle icon resource.
        Glide.with(this).load(XSBusiSdk.getUserIcon()).placeholder(ivUserIcon.getDrawable()).error(R.mipmap.hs_ic_icon_circle).apply(options).into(ivUserIcon);
        // A null or empty user name falls back to the guest label.
        tvUserName.setText(!TextUtils.isEmpty(XSBusiSdk.getUserName()) ? XSBusiSdk.getUserName() : "游客");
    }

    @Override
    public void onResume() {
        super.onResume();
        setViewData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hs_fragment_mine;
    }
}
