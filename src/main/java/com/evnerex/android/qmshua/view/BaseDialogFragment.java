/*
 * A base dialog fragment that subclasses fill by giving a layout id and a convertView callback,
 * which wires the inflated views through a caching ViewHolder. Window size, gravity, dim,
 * animation, soft-input mode, cancelability and back-key behaviour are set through chained
 * setters. They are saved in onSaveInstanceState, read back in onCreate and applied to the window
 * in onStart. show and showByTag add the fragment with commits that allow state loss and clear the
 * dismissed flag, which onDismiss sets again. A static list of weakly held LifecycleObservers is
 * told of every show and dismiss of any dialog built on this class, and cleared references are
 * pruned during each pass.
 */
package com.evnerex.android.qmshua.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.DensityUtils;
import com.evnerex.android.qmshua.utils.MediaHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Shared by every instance in the process. Weak references let an observer be collected
     * without being removed; the notify and remove loops drop entries whose referent is gone.
     */
    private static ArrayList<WeakReference<LifecycleObserver>> sLifecycleObservers = new ArrayList<>();

    /**
     * Keys under which onSaveInstanceState stores the matching fields and onCreate reads them
     * back; the listeners, the dismissed flag and the animator are not saved.
     */
    private static final String MARGIN = "margin";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String DIM = "dim_amount";
    private static final String BOTTOM = "show_bottom";
    private static final String CANCEL = "out_cancel";
    private static final String FINISH = "activity_finish";
    private static final String THEME = "theme";
    private static final String ANIM = "anim_style";
    private static final String LAYOUT = "layout_id";
    private static final String SOFTINPUT = "soft_input";
    private int margin;
    /**
     * Width and height are in dp unless they hold a special value read in initParams: width 0 is
     * screen width minus margin on both sides, -1 is MATCH_PARENT and -2 is WRAP_CONTENT; height 0
     * or -2 is WRAP_CONTENT and -1 is MATCH_PARENT.
     */
    private int width = -1;
    private int height = -1;
    private float dimAmount = 0.7f;
    private boolean showBottom;
    private boolean activityFinish;
    /**
     * Starts true, so an instance that was never shown reports itself dismissed; show and
     * showByTag set it false, and onDismiss or setDismissed set it true again.
     */
    private boolean dismissed = true;
    /**
     * Passed to setCancelable in initParams, so by default neither the back key nor a tap outside
     * closes the dialog.
     */
    private boolean outCancel = false;
    private int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    protected int theme = R.style.Theme_Shuami_Dialog;
    protected int layoutId;
    private int animStyle = R.style.ShuamiFragment_Dialog;
    private OnDismissListener dismissListener;
    private OnBackgroundListener backgroundListener;
    private OnForegroundListener foregroundListener;
    private AnimatorSet scaleAnimSet;

    /**
     * Called in every onCreateView, and its result overwrites layoutId, so a layoutId restored in
     * onCreate is replaced before inflation.
     */
    public abstract int intLayoutId();

    /**
     * Runs once per view creation, right after inflation, with a fresh ViewHolder over the new
     * root.
     */
    public abstract void convertView(ViewHolder holder, BaseDialogFragment dialog);

    /**
     * Same as setArguments but returns this, so it can be chained with the setters below.
     */
    public BaseDialogFragment setArguments2(Bundle args) {
        setArguments(args);
        return this;
    }

    public static void addLifecycleObserver(LifecycleObserver observer) {
        sLifecycleObservers.add(new WeakReference<>(observer));
    }

    /**
     * Matches by identity, so every entry holding this observer is removed if it was added more
     * than once; entries already cleared are pruned in the same pass.
     */
    public static void removeLifecycleObserver(LifecycleObserver observer) {
        Iterator<WeakReference<LifecycleObserver>> iterator = sLifecycleObservers.iterator();
        while (iterator.hasNext()) {
            WeakReference<LifecycleObserver> next = iterator.next();
            if (next.get() == null) {
                iterator.remove();
            } else if (next.get() == observer) {
                iterator.remove();
            }
        }
    }

    public int initTheme() {
        return theme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if called before the dialog is created, which is why it runs
        // here; STYLE_NO_TITLE drops the title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, initTheme());
        if (savedInstanceState != null) {
            margin = savedInstanceState.getInt(MARGIN);
            width = savedInstanceState.getInt(WIDTH);
            height = savedInstanceState.getInt(HEIGHT);
            showBottom = savedInstanceState.getBoolean(BOTTOM);
            outCancel = savedInstanceState.getBoolean(CANCEL);
            activityFinish = savedInstanceState.getBoolean(FINISH);
            softInputMode = savedInstanceState.getInt(SOFTINPUT);
            dimAmount = savedInstanceState.getFloat(DIM);
            animStyle = savedInstanceState.getInt(ANIM);
            theme = savedInstanceState.getInt(THEME);
            layoutId = savedInstanceState.getInt(LAYOUT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutId = intLayoutId();
        View view = inflater.inflate(layoutId, container, false);
        // Plays the open sound on each view creation, including recreation after a configuration
        // change.
        MediaHelper.getInstance().mediaPlay(getContext(), R.raw.reward_open);
        convertView(ViewHolder.create(view), this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A dialog keeps a single show listener, so when the window exists the listener set below
        // replaces this one, which then only stays in place when getWindow returns null.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                notifyLifecycleObserversShow();
            }
        });
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // The window stays not focusable until it is on screen; the show listener then
                // clears the flag and applies the full-screen flags, and observers hear of the
                // show there.
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                getDialog().setOnShowListener(dialogInterface -> {
                    notifyLifecycleObserversShow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    fullScreen(window);
                });
            }
        }
    }

    /**
     * Below KitKat nothing is changed.
     */
    public static void fullScreen(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = window.getDecorView();
            // IMMERSIVE_STICKY hides the status and navigation bars and lets a swipe reveal them
            // briefly before they hide again.
            int uiOptions =
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window parameters are applied on each start, once the dialog and its window exist, so
        // setter changes made while hidden take effect the next time the dialog starts.
        initParams();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(MARGIN, margin);
        outState.putInt(WIDTH, width);
        outState.putInt(HEIGHT, height);
        outState.putFloat(DIM, dimAmount);
        outState.putBoolean(BOTTOM, showBottom);
        outState.putBoolean(CANCEL, outCancel);
        outState.putBoolean(FINISH, activityFinish);
        outState.putInt(THEME, theme);
        outState.putInt(SOFTINPUT, softInputMode);
        outState.putInt(ANIM, animStyle);
        outState.putInt(LAYOUT, layoutId);
    }

    private void initParams() {
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = dimAmount;
            if (showBottom) {
                params.gravity = Gravity.BOTTOM;
            } else {
                params.gravity = Gravity.CENTER_HORIZONTAL;
            }
//      默认占满
            if (width == 0) {
                // Example: on a 1080 px wide screen with margin 16, if dip2px turns 16 dp into 48
                // px, the width is 1080 - 2 * 48 = 984 px.
                params.width = DensityUtils.getScreenWidth(getContext()) - 2 * DensityUtils.dip2px(getContext(), margin);
            } else if (width == -1) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            } else if (width == -2) {
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                params.width = DensityUtils.dip2px(getContext(), width);
            }
            if (height == 0 || height == -2) {
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else if (height == -1) {
                // Clears the decor view's padding so a MATCH_PARENT height is not inset by it.
                window.getDecorView().setPadding(0, 0, 0, 0);
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                params.height = DensityUtils.dip2px(getContext(), height);
            }
            window.setWindowAnimations(animStyle);
            window.setSoftInputMode(softInputMode);
            // The attributes are changed on a copy-like object and only take effect once handed
            // back through setAttributes.
            window.setAttributes(params);
        }
        setCancelable(outCancel);
        // The listener returns false, so the dialog still handles the key itself; only with
        // activityFinish set does a non-repeated back key also finish the host activity.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (activityFinish && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
//        返回时，关闭页面
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
            return false;
        });
    }

    /**
     * Margin is in dp and is read only when width is 0.
     */
    public BaseDialogFragment setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public BaseDialogFragment setSoftInputMode(int softInputMode) {
        this.softInputMode = softInputMode;
        return this;
    }

    /**
     * Accepts dp or one of the special values 0, -1 and -2; it takes effect at the next onStart.
     */
    public BaseDialogFragment setWidth(int dp) {
        this.width = dp;
        return this;
    }

    public BaseDialogFragment setHeight(int dp) {
        this.height = dp;
        return this;
    }

    public BaseDialogFragment setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BaseDialogFragment setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    public BaseDialogFragment setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public BaseDialogFragment setActivityFinish(boolean finish) {
        this.activityFinish = finish;
        return this;
    }

    public BaseDialogFragment setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public BaseDialogFragment setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public BaseDialogFragment setBackgroundListener(OnBackgroundListener backgroundListener) {
        this.backgroundListener = backgroundListener;
        return this;
    }

    public BaseDialogFragment setForegroundListener(OnForegroundListener foregroundListener) {
        this.foregroundListener = foregroundListener;
        return this;
    }

    /**
     * A null manager is ignored. If the fragment is already added, it is first removed with an
     * immediate commit, then added again in a new transaction.
     */
    public BaseDialogFragment show(FragmentManager manager) {
        if (manager == null) return this;
        FragmentTransaction transaction = manager.beginTransaction();
        if (isAdded()) {
            // Removed at once, so the fragment drops its old tag before it is added again.
            transaction.remove(this).commitNowAllowingStateLoss();
            transaction = manager.beginTransaction();
        }
        // The tag is the current time in milliseconds, so it differs between shows and cannot be
        // looked up by a known name; use showByTag for that.
        transaction.add(this, String.valueOf(System.currentTimeMillis()));
        transaction.commitAllowingStateLoss();
        // Set at once although the commit runs later, so isDismissed turns false before the dialog
        // is actually on screen.
        dismissed = false;
        return this;
    }

    public BaseDialogFragment showByTag(FragmentManager manager, String tag) {
        // If any fragment already holds this tag, nothing is added and dismissed is left
        // unchanged.
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            return this;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        try {
            // remove on a fragment that is not added is folded into the same transaction as the
            // add below.
            transaction.remove(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
        dismissed = false;
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume of the fragment while a foreground listener is set; onDismiss
        // clears it.
        if (foregroundListener != null) {
            foregroundListener.onForeground();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (scaleAnimSet != null) {
            // Stops the endless pulse started by startScaleAnim, which would otherwise keep
            // animating a view that is gone.
            scaleAnimSet.cancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Order: flag, dismiss listener, clear the background and foreground listeners, framework
        // dismissal, then observers. dismissListener is kept, so a re-shown instance reports to it
        // again until release is called.
        dismissed = true;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        backgroundListener = null;
        foregroundListener = null;
        super.onDismiss(dialog);
        notifyLifecycleObserversDismiss();
    }

    /**
     * Drops the dismiss listener, which onDismiss leaves in place.
     */
    protected void release() {
        dismissListener = null;
    }

    public void setDismissed() {
        this.dismissed = true;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnBackgroundListener {
        void onBackground();
    }

    public interface OnForegroundListener {
        void onForeground();
    }

    private void notifyLifecycleObserversShow() {
        // Observers must not add or remove observers from inside onShow or onDismiss, since
        // changing the list while this iterator walks it throws ConcurrentModificationException.
        Iterator<WeakReference<LifecycleObserver>> iterator = sLifecycleObservers.iterator();
        while (iterator.hasNext()) {
            WeakReference<LifecycleObserver> next = iterator.next();
            if (next == null || next.get() == null) {
                iterator.remove();
            } else {
                next.get().onShow();
            }
        }
    }

    private void notifyLifecycleObserversDismiss() {
        Iterator<WeakReference<LifecycleObserver>> iterator = sLifecycleObservers.iterator();
        while (iterator.hasNext()) {
            WeakReference<LifecycleObserver> next = iterator.next();
            if (next == null || next.get() == null) {
                iterator.remove();
            } else {
                next.get().onDismiss();
            }
        }
    }

    public interface LifecycleObserver {
        void onShow();

        void onDismiss();
    }

    /**
     * Wraps the dialog's root view and caches findViewById results by id in a SparseArray.
     */
    public static class ViewHolder {
        private SparseArray<View> views;
        private View convertView;

        private ViewHolder(View view) {
            this.convertView = view;
            views = new SparseArray<>();
        }

        public static ViewHolder create(View view) {
            return new ViewHolder(view);
        }

        /**
         * A miss is looked up and stored. If the id is not found, null is stored and the lookup is
         * repeated on the next call. The cast is unchecked, so a wrong target type fails with
         * ClassCastException at the caller.
         */
        public <T extends View> T getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }

        public View getConvertView() {
            return convertView;
        }

        public void setText(int id, String text) {
            TextView tv = getView(id);
            tv.setText(text);
        }

        public void setText(int id, int resid) {
            TextView tv = getView(id);
            tv.setText(resid);
        }

        public void setTextColor(int id, int color) {
            TextView tv = getView(id);
            tv.setTextColor(color);
        }

        public void setOnClickListener(int id, View.OnClickListener listener) {

            getView(id).setOnClickListener(listener);
        }

        public void setBackgroundResource(int id, @DrawableRes int resid) {
            getView(id).setBackgroundResource(resid);
        }

        public void setBackgroundColor(int id, @ColorInt int color) {
            getView(id).setBackgroundColor(color);
        }

        public void addView(int id, View view) {
            // Only a child that is itself a ViewGroup is added; any other view is ignored, and the
            // view found by id must be a ViewGroup.
            if (view instanceof ViewGroup) {
                ViewGroup group = getView(id);
                group.addView(view);
            }
        }
    }

    public void postRun(Runnable runnable) {
        // Does nothing once the fragment is detached or the activity is finishing; runOnUiThread
        // runs the task at once when already on the UI thread.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Pulses the scale between 0.9 and 1.0, 500 ms each way, until the dialog's view is destroyed.
     */
    public void startScaleAnim(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Kept so onDestroyView can cancel it; a later call replaces this reference.
        scaleAnimSet = animatorSet;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1.0f);
        scaleX.setRepeatMode(ObjectAnimator.REVERSE);
        scaleY.setRepeatMode(ObjectAnimator.REVERSE);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        // The set's duration applies to each child, and REVERSE with INFINITE repeats gives 0.9 to
        // 1.0 to 0.9 in 500 ms steps.
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();
    }

    /**
     * Parcelable with nothing written, so a subclass's behaviour cannot survive parcelling. Every
     * instance read back from a parcel is the stand-alone converter below, which only dismisses
     * the dialog.
     */
    public abstract static class ViewConverter implements Parcelable {
        protected abstract void convertView(ViewHolder holder, BaseDialogFragment dialog);

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {

        }

        public static final Creator<ViewConverter> CREATOR = new Parcelable.Creator<ViewConverter>() {
            @Override
            public ViewConverter createFromParcel(Parcel source) {
                return new ViewConverter(source) {
                    @Override
                    protected void convertView(ViewHolder holder, BaseDialogFragment dialog) {
                        dialog.dismissAllowingStateLoss();
                    }
                };
            }

            @Override
            public ViewConverter[] newArray(int size) {
                return new ViewConverter[size];
            }
        };

        protected ViewConverter(Parcel source) {

        }

        public ViewConverter() {

        }
    }
}
