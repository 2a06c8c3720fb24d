package com.evnerex.android.qmshua.busi.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.ViewFlipper;

import com.evnerex.android.qmshua.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Ticker showing one adapter row at a time; every SCROLL_INTERVAL ms the row slides up and out
 * while the next slides in from below, wrapping after the last. Rows are rebuilt whenever the
 * adapter reports a change.
 */
public class VerticalScrollLayout extends ViewFlipper {
    private static final int SCROLL_INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;
    private static final int VS_COUNT = 10;
    private static final String[] AMOUNTS = {"0.3", "0.5", "1", "5", "10", "20", "50"};

    private Adapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }
    };

    public VerticalScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(SCROLL_INTERVAL);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fillRows();
    }

    private void fillRows() {
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        if (getChildCount() > 1) {
            startFlipping();
        }
    }

    /**
     * VS_COUNT rows with distinct names from the name array, a random amount each and the default
     * user icon as avatar.
     */
    public List<VSBean> getVsList() {
        List<String> names = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.name)));
        Collections.shuffle(names);
        Random random = new Random();
        List<VSBean> list = new ArrayList<>();
        for (int i = 0; i < VS_COUNT; i++) {
            VSBean bean = new VSBean();
            bean.name = names.get(i);
            bean.withdrawAmount = AMOUNTS[random.nextInt(AMOUNTS.length)];
            bean.imageIcon = R.mipmap.hs_ic_icon_circle;
            list.add(bean);
        }
        return list;
    }
}
