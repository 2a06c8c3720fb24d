// Stand-in for the short-drama content SDK's entry point: init succeeds, the catalogue comes from dp/dramas.json.
package com.bytedance.sdk.dp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class DPSdk {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static final IDPWidgetFactory factory = new IDPWidgetFactory() {
        @Override
        public void requestAllDrama(int page, int count, DramaCallback callback) {
            // Read anew each time, so callers get fresh records to change.
            List<DPDrama> dramas;
            // The catalogue comes from a bundled resource here, rather than from the content
            // service.
            try (InputStream in = DPSdk.class.getResourceAsStream("/dp/dramas.json")) {
                dramas = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8), DPDrama.class);
            } catch (IOException e) {
                handler.post(() -> callback.onError(-1, e.getMessage()));
                return;
            }
            int from = Math.min((page - 1) * count, dramas.size());
            List<DPDrama> pageList = dramas.subList(from, Math.min(from + count, dramas.size()));
            handler.post(() -> callback.onSuccess(pageList));
        }

        @Override
        public IDPWidget createDramaPlayer(DPDrama drama, int index, IDPDramaListener listener) {
            return DPDramaFragment.create(drama, index, listener);
        }
    };

    public static void init(Context context, String configName, DPSdkConfig config) {
        // Always reports success here, ignoring context and configName, whereas the real SDK can
        // report failure.
        handler.post(() -> config.initListener.onInitComplete(true, ""));
    }

    public static IDPWidgetFactory factory() {
        return factory;
    }
}
