// Stand-in for the ad mediation SDK's internal eCPM lookup that the GMAD managers name.
package bykvm_19do.bykvm_19do.bykvm_if122.bykvm_try19;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.base.TTBaseAd;

public class p extends GMAdEcpmInfo {
    private p() {
        super("1500", 1, "");
    }

    public static p a(AdSlot adSlot, TTBaseAd ad, boolean b) {
        return new p();
    }
}
