/*
 * Image view whose height follows its width at a fixed width-to-height ratio read from XML, 9:2
 * when the attributes are unset.
 */
package com.evnerex.android.qmshua.busi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.evnerex.android.qmshua.R;

/**
 * 传递宽高比， 按宽度计算高度
 */
public class RatioImageView extends AppCompatImageView {

    /**宽高比*/
    private float proportionWidth;

    private float proportionHeight;


    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RatioImageView, defStyle, 0);
        proportionWidth = typedArray.getFloat(R.styleable.RatioImageView_ratioWidth, 9f);
        proportionHeight = typedArray.getFloat(R.styleable.RatioImageView_ratioHeight, 2f);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is width divided by the ratio: a width of 900 with the default 9:2 gives 900 /
        // 4.5 = 200. The spec's size is used whatever its mode, overriding the superclass
        // measurement.
        int height = (int) (width / (proportionWidth / proportionHeight));
        setMeasuredDimension(width, height);
    }
}
