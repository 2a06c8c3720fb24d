/*
 * Receives the widget factory once DPManager can hand it over, possibly after its init has
 * finished.
 */
package com.evnerex.android.qmshua.dputils;

import com.bytedance.sdk.dp.IDPWidgetFactory;

public interface DPFactoryCallback {
    void onFactoryCreate(IDPWidgetFactory factory);
}
