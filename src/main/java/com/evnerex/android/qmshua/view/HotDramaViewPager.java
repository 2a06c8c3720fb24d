/*
 * Shows up to five dramas in an endlessly looping, auto-advancing carousel with one indicator dot
 * per drama. updateDramaList fills the list once, builds the dots and the adapter, jumps to a
 * far-off page and starts the loop. The pager works in virtual positions, and each one is reduced
 * modulo the drama count to pick both the drama and the highlighted dot. Auto-advance runs on a
 * main-thread handler every 3000 ms. It pauses while the pager is not idle, when
 * setUserVisibleHint(false) is called, and on detach. Pages shrink toward 0.85 scale away from the
 * center, and page switches use a 500 ms scroller.
 */
package com.evnerex.android.qmshua.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.dp.DPDrama;
import com.valrera.android.xsbusi.utils.Utils;
import com.evnerex.android.qmshua.DramaDetailActivity;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.GlideRoundTransform;
import com.evnerex.android.qmshua.utils.MusicClicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HotDramaViewPager extends FrameLayout {

    private static final int DRAMA_PAGER_COUNT = 5;//剧推广条
    private static final float DRAMA_VIEW_SCALE = 0.85f;
    private static final int DRAMA_BLUR_RADIUS = 1500;
    private static final int DRAMA_AUTO_SWITCH_ANIM_DURATION = 500;
    private static final int DRAMA_AUTO_SWITCH_DURATION = 3000;//剧推广条自动滚动时长
    private static final int DRAMA_SCREENOFF_PAGELIMIT = 2;//剧推广条不可见屏幕外提前预加载的数量

    private ViewPager dramaViewPager;
    private ImageView dramaPagerBG;
    private LinearLayout pagerIndicators;
    /**
     * Filled only once: after the first non-empty update, later updateDramaList calls leave it
     * unchanged.
     */
    private final List<DPDrama> mDramaList = new ArrayList<>();
    /**
     * One dot per drama; the array index equals the drama index used by updateIndicators.
     */
    private ImageView[] indicatorViews;

    /**
     * Gates startLoop; it starts true, so the loop can run before any visibility hint arrives.
     */
    private boolean isVisible = true;
    /**
     * Every loop callback is posted here, so stopLoop can cancel all of them with one call.
     */
    private final Handler loopHandler = new Handler(Looper.getMainLooper());

    public HotDramaViewPager(@NonNull Context context) {
        super(context);
        init();
    }

    public HotDramaViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HotDramaViewPager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_hot_drama_pager, this);
        dramaViewPager = findViewById(R.id.dramViewPager);
        dramaPagerBG = findViewById(R.id.dramaPagerBG);

        // Needs dramaViewPager already found, because the replacement scroller is installed on it.
        setSwitchDuration();
        pagerIndicators = findViewById(R.id.pagerIndicators);
        // Two pages on each side plus the current one keeps five pages attached, which the
        // adapter's view keys rely on.
        dramaViewPager.setOffscreenPageLimit(DRAMA_SCREENOFF_PAGELIMIT);
        dramaViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, with 3 dramas, position 30001 gives 30001 % 3 = 1, so the second
                // dot is highlighted.
                int realPos = position % mDramaList.size();
                updateIndicators(realPos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging or settling cancels the pending advance, and returning to idle
                // schedules a new one, so the next advance is timed from when scrolling stops.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    startLoop();
                } else {
                    stopLoop();
                }
            }
        });
        // The scale is 0.85 + (1 - |position|) * 0.15: 1.0 at the center (0), 0.925 at 0.5, 0.85
        // at ±1, and 0.7 at ±2.
        dramaViewPager.setPageTransformer(true, (view, position) -> {
            view.setScaleY(DRAMA_VIEW_SCALE + (1 - Math.abs(position)) * (1 - DRAMA_VIEW_SCALE));
            view.setScaleX(DRAMA_VIEW_SCALE + (1 - Math.abs(position)) * (1 - DRAMA_VIEW_SCALE));
        });
    }

    /**
     * Swaps ViewPager's private mScroller for a FixedSpeedScroller with a 500 ms duration and a
     * linear interpolator. Any failure (missing field, denied access) is caught and ignored, and
     * the default scroller stays.
     */
    private void setSwitchDuration() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(),
                    new LinearInterpolator());
            scroller.setmDuration(DRAMA_AUTO_SWITCH_ANIM_DURATION);
            scrollerField.set(dramaViewPager, scroller);
        } catch (Throwable e) {
        }
    }


    /**
     * Null or empty input is ignored, and so is every call once the list holds items. Items are
     * copied in order up to five; for example, a list of 8 keeps the first 5.
     */
    public void updateDramaList(List<? extends DPDrama> dramaList) {
        if (mDramaList.isEmpty() && dramaList != null && !dramaList.isEmpty()) {
            for (int i = 0; i < dramaList.size() && i < DRAMA_PAGER_COUNT; i++) {
                mDramaList.add(dramaList.get(i));
            }
            // Runs before the adapter is set and the current item is chosen, since page-selection
            // callbacks index into indicatorViews.
            initIndicators();
            dramaViewPager.setAdapter(new DramaPagerAdapter());
            // 10000 * size is a multiple of the drama count, so the start page shows drama 0,
            // matching the first indicator. It is far from 0, so the user can swipe backwards a
            // long way, and it is above the placeholder positions below 3.
            dramaViewPager.setCurrentItem(10000 * mDramaList.size());
            startLoop();
        }
    }


    /**
     * The first dot gets the selected image and the others get the plain one, each with a 7 dp
     * left margin. It is called only from the one-time branch of updateDramaList, so dots are not
     * added twice.
     */
    private void initIndicators() {
        indicatorViews = new ImageView[mDramaList.size()];
        for (int i = 0; i < mDramaList.size(); i++) {
            ImageView indicator = new ImageView(getContext());
            indicator.setAdjustViewBounds(true);
            if (i == 0)
                indicator.setImageResource(R.mipmap.hs_ic_pager_indicator_sel);
            else indicator.setImageResource(R.mipmap.hs_ic_pager_indicator);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0)
                params.leftMargin = Utils.dip2px(getContext(), 7);
            pagerIndicators.addView(indicator, params);
            indicatorViews[i] = indicator;
        }
    }


    /**
     * pos must lie in 0..size-1, as produced by the modulo in onPageSelected; only that dot shows
     * the selected image.
     */
    private void updateIndicators(int pos) {
        for (int i = 0; i < indicatorViews.length; i++) {
            if (i == pos)
                indicatorViews[i].setImageResource(R.mipmap.hs_ic_pager_indicator_sel);
            else
                indicatorViews[i].setImageResource(R.mipmap.hs_ic_pager_indicator);
        }
    }

    /**
     * Does nothing while hidden or before a non-empty list has been given (count is 0 then). The
     * posted task clears every pending callback, advances one page, and schedules itself again.
     * Repeated calls may queue several tasks, but the first one to run removes the rest.
     */
    public void startLoop() {
        if (!isVisible) {
            return;
        }
        if (dramaViewPager != null && dramaViewPager.getAdapter() != null
                && dramaViewPager.getAdapter().getCount() > 0) {
            loopHandler.postDelayed(() -> {
                loopHandler.removeCallbacksAndMessages(null);
                // The count is Integer.MAX_VALUE and the start page is only 10000 * size (50000
                // for five dramas), so the next page number stays in range for a very long time.
                dramaViewPager.setCurrentItem(dramaViewPager.getCurrentItem() + 1, true);
                startLoop();
            }, DRAMA_AUTO_SWITCH_DURATION);
        }

    }

    public void stopLoop() {
        loopHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only stores the flag and starts or stops the loop; nothing in this class calls it, so the
     * owner must pass visibility changes in.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisible = isVisibleToUser;
        if (isVisible) {
            startLoop();
        } else {
            stopLoop();
        }
    }


    /**
     * Positions map to dramas by position % size (five dramas at most). Views are cached by
     * position modulo the largest multiple of size up to 10 (10 for five dramas, 9 for three),
     * giving each drama 10 / size view instances, each always showing the same drama. With an
     * offscreen limit of 2, at most five consecutive pages are attached, and their keys always
     * differ.
     */
    public class DramaPagerAdapter extends PagerAdapter {
        /**
         * Keyed by getDramaViewPosition, so a view is reused when its key comes round again.
         */
        private final SparseArray<View> dramaViews = new SparseArray<>();
        /**
         * Blank views for positions 0 to 2, keyed by the position itself.
         */
        private final SparseArray<View> initFakeViews = new SparseArray<>();

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            //初始化滚动到该模式时显示的虚拟view
            if (position < 3) {
                View view = new View(getContext());
                initFakeViews.put(position, view);
                container.addView(view);
                return view;
            }
            // With 3 dramas, position 30004 gives key 30004 % 9 = 7 and drama 30004 % 3 = 1; key 7
            // % 3 is also 1, so a cached view matches its drama.
            int mapViewPos = getDramaViewPosition(position);
            int realPos = position % mDramaList.size();
            View view = dramaViews.get(mapViewPos);
            if (view == null) {
                DPDrama drama = mDramaList.get(realPos);
                view = createDramaView(drama);
                dramaViews.put(mapViewPos, view);
            }
            // A reused view may keep the scale the transformer left on it, so it is reset to
            // side-page size before being attached.
            view.setScaleX(DRAMA_VIEW_SCALE);
            view.setScaleY(DRAMA_VIEW_SCALE);
            container.addView(view);
            return view;
        }

        /**
         * Inflated without a parent, because instantiateItem adds it to the container. Glide is
         * tied to the enclosing view, and the cover gets a rounded transform. A tap opens
         * DramaDetailActivity with the drama under the "drama" extra.
         */
        private View createDramaView(DPDrama drama) {
            View dramaView = LayoutInflater.from(getContext()).inflate(R.layout.item_hot_drama_view, null);
            ImageView dramaIMG = dramaView.findViewById(R.id.dramaIMG);
            TextView dramaTitle = dramaView.findViewById(R.id.dramaTitle);

            RequestOptions requestOptions = RequestOptions.bitmapTransform(
                    new GlideRoundTransform(getContext(), 5, "#ffffffff", 0));

            Glide.with(HotDramaViewPager.this)
                    .load(drama.coverImage)
                    .apply(requestOptions)
                    .into(dramaIMG);
            dramaTitle.setText(drama.title);
            MusicClicker.setView(dramaView, v -> {
                Intent intent = new Intent(getContext(), DramaDetailActivity.class);
                intent.putExtra("drama", drama);
                getContext().startActivity(intent);
            });
            return dramaView;
        }

        @Override
        public int getCount() {
            // Zero until dramas exist, which also keeps startLoop idle. After that the virtual
            // count lets paging go on both ways.
            return mDramaList.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Mirrors instantiateItem's split at 3 and removes the view under the same key. The
            // cache entry is kept so the view can be reused later.
            if (position < 3) {
                container.removeView(initFakeViews.get(position));
            } else {
                container.removeView(dramaViews.get(getDramaViewPosition(position)));
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * The divisor is size * (10 / size) in integer math. For example, 4 dramas give 4 * 2 = 8
         * and 2 dramas give 10. The list must be non-empty, or the division fails.
         */
        private int getDramaViewPosition(int position) {
            return position % (mDramaList.size() * (DRAMA_PAGER_COUNT * 2 / mDramaList.size()));
        }
    }

    /**
     * Cancels pending advances once the view leaves the window. Nothing here restarts them on
     * reattach; that takes startLoop or setUserVisibleHint(true).
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoop();
    }

}
