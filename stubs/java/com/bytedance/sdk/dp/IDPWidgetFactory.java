// Stand-in for the short-drama content SDK's widget factory: the drama catalogue and the player widget.
package com.bytedance.sdk.dp;

import java.util.List;

public interface IDPWidgetFactory {
    /** Page numbers start at 1; a page past the end answers an empty list. Answers on the main looper. */
    void requestAllDrama(int page, int count, DramaCallback callback);

    /** A player for the drama whose fragment, once resumed, plays episode index (1-based). */
    IDPWidget createDramaPlayer(DPDrama drama, int index, IDPDramaListener listener);

    interface DramaCallback {
        void onError(int errorCode, String errorMsg);

        void onSuccess(List<? extends DPDrama> dramaList);
    }
}
