// Stand-in for the short-drama content SDK's player listener (episode numbers are 1-based).
package com.bytedance.sdk.dp;

public interface IDPDramaListener {
    void onDramaStart(int index);

    void onDramaComplete(int index);

    void onDramaPause(int index);
}
