/*
 * A base fragment that inflates the layout given by getLayoutId, then runs initView and initData.
 * It offers helpers that post work to the host activity's UI thread only while the fragment is
 * attached and the activity is not finishing. initView finds an optional loading overlay and its
 * indicator. showLoading and hideLoading toggle them, guarded by the loadingShown flag.
 * showLoadingDelay and cancelLoadingShow use a main-looper handler so the overlay only appears if
 * loading lasts more than 300 ms.
 */
package com.evnerex.android.qmshua.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valrera.android.sdk.loading.AVLoadingIndicatorView;
import com.valrera.android.sdk.utils.SafeToast;
import com.evnerex.android.qmshua.R;

public class BaseFragment extends Fragment {
    protected View mRootView;
    private  Handler handler = new Handler(Looper.getMainLooper());
    private View loadingView;
    private AVLoadingIndicatorView iav;
    // Whether the overlay is meant to show; it stays visible for 100 ms after a hide.
    private boolean loadingShown;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getLayoutId returns 0 here, so subclasses must override it for inflation to find a
        // layout.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        initData();
        return mRootView;
    }

    protected void initView() {
        loadingView = findViewById(R.id.loading);
        if (loadingView != null) {
            // A clickable overlay consumes touches, so views beneath it cannot be tapped while
            // loading shows.
            loadingView.setClickable(true);
        }
        // The show and hide methods use iav whenever loadingView exists, so a layout with the
        // overlay must also contain the indicator.
        iav = findViewById(R.id.avi);
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initData() {

    }

    public <T extends View> T findViewById(int id) {
        // Valid only once mRootView is inflated, which is from initView onward.
        return mRootView.findViewById(id);
    }

    public void showToast(String msg){
        if(!isFinishing()){
            getActivity().runOnUiThread(()->{
                if(!isFinishing()){
                    SafeToast.show(getActivity(),msg, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    public boolean isFinishing() {
        // A detached fragment counts as finishing, so every helper guarded by this does nothing.
        if (getActivity() != null) {
            return getActivity().isFinishing();
        } else {
            return true;
        }
    }

    public void showLoading() {
        if (loadingView != null && !isFinishing() && !loadingShown) {
            // Set on the calling thread before posting, so repeated calls do not post the show
            // twice.
            loadingShown = true;
            getActivity().runOnUiThread(()->{
                loadingView.setVisibility(View.VISIBLE);
                iav.smoothToShow();
            });
        }
    }

    public void hideLoading(){
        if(loadingView!=null && !isFinishing() && loadingShown){
            loadingShown = false;
            getActivity().runOnUiThread(()->{
                iav.smoothToHide();
                iav.postDelayed(()->{
                    // Rechecks the flag after 100 ms, so a showLoading in between keeps the
                    // overlay visible.
                    if(!isFinishing() && !loadingShown){
                        loadingView.setVisibility(View.GONE);
                    }
                },100);
            });
        }
    }

    public void runOnUiThread(Runnable runnable) {
        if(!isFinishing()){
           getActivity().runOnUiThread(runnable);
        }
    }
    public void refreshGoldAmount() {

    }
    public void showLoadingDelay() {
        handler.postDelayed(()->{showLoading();},300);
    }

    public void cancelLoadingShow() {
        handler.post(()->{
            // Clears every pending runnable on this handler, including a delayed show not yet run,
            // before hiding.
            handler.removeCallbacksAndMessages(null);
            hideLoading();
        });
    }
    public void postRun(Runnable runnable) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(runnable);
        }
    }
}
