/*
 * A NestedScrollView that passes scroll-position changes and over-scroll events to one optional
 * listener after the superclass has handled them. Setting a listener replaces the previous one,
 * and null turns forwarding off.
 */
package com.evnerex.android.qmshua.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class SmartScrollView extends NestedScrollView {

    private SmartScrollChangeListener listener;

    public SmartScrollView(@NonNull Context context) {
        super(context);
    }

    public SmartScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the previous
     * ones.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (listener != null) {
            listener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    /**
     * Implementers must handle both callbacks; they are invoked on the thread that scrolls the
     * view.
     */
    public interface SmartScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

    }

    /**
     * A single slot, so a later call overwrites an earlier listener.
     */
    public void setSmartScrollChangeListener(SmartScrollChangeListener listener) {
        this.listener = listener;
    }

}
