/*
 * Pages through one drama's episodes. Each page is a scrollable grid of episode tiles, three per
 * row and DRAMALIST_PAGE_COUNT per page, numbered from 1 up to drama.total. Pages are built lazily
 * in instantiateItem and kept in pagerViewList, so leaving a page detaches its view but keeps it
 * for reuse. Tapping a tile either plays its episode or, for a locked one, asks the handler to
 * unlock it. pageScrollTo uses the row height recorded during building to scroll a page to an
 * episode.
 */
package com.evnerex.android.qmshua.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.dp.DPDrama;
import com.valrera.android.xsbusi.utils.Utils;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.dputils.DramaHelper;
import com.evnerex.android.qmshua.utils.GlideRoundTransform;
import com.evnerex.android.qmshua.utils.MusicClicker;
import com.evnerex.android.qmshua.view.DramaListFragment;

import java.util.ArrayList;
import java.util.List;

public class DramaTabAdapter extends PagerAdapter {

    private DramaListFragment.ActionHandler actionHandler;
    private String[] titles;
    /**
     * Indexed by page; a null entry marks a page not built yet.
     */
    private List<NestedScrollView> pagerViewList = new ArrayList<>();
    private Context context;
    private DPDrama drama;
    /**
     * Pixel height of one row, set while tiles are built and 0 until a page exists; used by
     * pageScrollTo.
     */
    private int lineHeight = 0;

    public DramaTabAdapter(Context context, DPDrama drama, String[] titles, DramaListFragment.ActionHandler actionHandler) {
        this.titles = titles;
        this.drama = drama;
        this.context = context;
        this.actionHandler = actionHandler;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NestedScrollView pagerView;
        // The cache is indexed by position and holds null for pages not built yet, so pages may be
        // requested in any order; each page is built once and reused.
        while (pagerViewList.size() < position + 1) {
            pagerViewList.add(null);
        }
        pagerView = pagerViewList.get(position);
        if (pagerView == null) {
            pagerView = createPagerView(position);
            pagerViewList.set(position, pagerView);
        }
        container.addView(pagerView);
        return pagerView;
    }

    /**
     * @param page 第几页
     */
    private NestedScrollView createPagerView(int page) {
        // Inflated without a parent; instantiateItem attaches the scroll view to the pager later.
        NestedScrollView nestedScrollView = (NestedScrollView) LayoutInflater.from(context).inflate(R.layout.drama_pager_layout, null);
        LinearLayout dramasLinearLayout = nestedScrollView.findViewById(R.id.dramas);
        LinearLayout linLayout = null;

        for (int i = 0; i < DramaListFragment.DRAMALIST_PAGE_COUNT; i++) {
            // This is the 1-based episode number. With P tiles per page, page 2 starts at 2P + 1,
            // so i runs over that page's slice.
            final int index = i + page * DramaListFragment.DRAMALIST_PAGE_COUNT + 1;
            // On the last page the loop stops once it passes drama.total, which can leave a
            // partial last row.
            if (index > drama.total) {
                break;
            }
            if ((i % 3) == 0) {//每三个另起一行
                linLayout = new LinearLayout(context);
                linLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llParam.topMargin = Utils.dip2px(context, 10);
                dramasLinearLayout.addView(linLayout, llParam);
            }
            LinearLayout dramaView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_dramalist_drama, null);

            // The lock is checked at click time against DramaHelper, not against the state drawn
            // when the page was built.
            MusicClicker.setView(dramaView.findViewById(R.id.dramaView), v -> {
                if (actionHandler != null) {
                    if (index >= DramaHelper.getLockedDramaIndex(drama.id)) {
                        actionHandler.unLock();
                        return;
                    }
                    actionHandler.play(index);
                }
            });
            // Each column gets a third of the screen width minus 24dp; the cover is 5dp narrower
            // and 4/3 as tall. At 1080 px wide, if dip2px(24) is 72 and dip2px(5) is 15: (1080 −
            // 72) / 3 = 336 column, cover 321 wide and 428 tall.
            int coverWidth = context.getResources().getDisplayMetrics().widthPixels - Utils.dip2px(context, 24);
            coverWidth = coverWidth / 3;

            ImageView dramaCover = dramaView.findViewById(R.id.dramaCover);
            ViewGroup.LayoutParams layoutParams = dramaCover.getLayoutParams();
            layoutParams.width = coverWidth - Utils.dip2px(context, 5);
            layoutParams.height = (int) (layoutParams.width / 0.75f);
            // The extra 10dp matches each row's top margin, so lineHeight is the full step between
            // rows, e.g. 428 + 30 = 458. Every tile computes the same value.
            lineHeight = layoutParams.height + Utils.dip2px(context, 10);

            RequestOptions options = RequestOptions.bitmapTransform(new GlideRoundTransform(context, 5, "#ffffff", 0));
            Glide.with(context).load(drama.coverImage).apply(options).into(dramaCover);

            TextView dramaIndex = dramaView.findViewById(R.id.dramaIndex);
            dramaIndex.setText(index + "集");
            // The index label and both overlay marks take the cover's width, and the marks also
            // take its height, so they sit exactly over it.
            dramaIndex.getLayoutParams().width = layoutParams.width;

            View playMarkView = dramaView.findViewById(R.id.coverPlaying);
            ViewGroup.LayoutParams playMarkParams = playMarkView.getLayoutParams();
            playMarkParams.width = layoutParams.width;
            playMarkParams.height = layoutParams.height;

            View lockMarkView = dramaView.findViewById(R.id.coverLock);
            ViewGroup.LayoutParams lockMarkParams = lockMarkView.getLayoutParams();
            lockMarkParams.width = layoutParams.width;
            lockMarkParams.height = layoutParams.height;

            // The current episode is checked before the lock test, so it shows the playing mark
            // even when its index is at or past the locked index.
            if (index == drama.current) {
                dramaIndex.setBackground(null);
                playMarkView.setVisibility(View.VISIBLE);
                lockMarkView.setVisibility(View.GONE);
            } else if (index >= DramaHelper.getLockedDramaIndex(drama.id)) {
                dramaIndex.setBackground(null);
                playMarkView.setVisibility(View.GONE);
                lockMarkView.setVisibility(View.VISIBLE);
            } else {
                dramaIndex.setBackgroundResource(R.drawable.hs_shape_drama_index_bg);
            }

            // The column is wider than the cover, and gravity places the gap: the first column
            // hugs the start, the middle one centres and the last hugs the end.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(coverWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            if ((i % 3) == 0) {
                dramaView.setGravity(Gravity.START);
            } else if ((i % 3) == 1) {
                dramaView.setGravity(Gravity.CENTER);
            } else if ((i % 3) == 2) {
                dramaView.setGravity(Gravity.END);
            }
            // i % 3 is both the tile's column and its slot in the row; linLayout is never null
            // here because i = 0 always starts a row.
            linLayout.addView(dramaView, (i % 3), params);
        }
        return nestedScrollView;
    }

    /**
     * The row within the page is the episode's 0-based offset on that page divided by 3. Page 0,
     * index 7 gives (7 − 1 − 0) / 3 = 2, so the page scrolls 2 × lineHeight. A page not built yet
     * is left alone.
     */
    public void pageScrollTo(int page, int index) {
        NestedScrollView nestedScrollView = pagerViewList.get(page);
        if (nestedScrollView != null) {
            int line = (index - 1 - page * DramaListFragment.DRAMALIST_PAGE_COUNT) / 3;
            nestedScrollView.scrollTo(0, line * lineHeight);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the page stays cached in pagerViewList for the next
        // instantiateItem.
        container.removeView(pagerViewList.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so comparing identities is
        // enough.
        return view == o;
    }

}
