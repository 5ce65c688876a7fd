/*
 * Partner item that reports itself as unpaid, carries no extra info and never matches another
 * item. toParamMap() exposes its three Voole ids under the keys VooleMid, VooleSid and VooleFid,
 * plus "paid" fixed to "0", which agrees with isPaid().
 */
package com.jalronor.android.partner;

import java.util.HashMap;
import java.util.Map;

public final class VooleItem extends PartnerItemBase {
    private String packageId;
    private String voolFid;
    private String voolMid;
    private String voolSid;

    public final String getPackageId() {
        return this.packageId;
    }

    @Override
    public final String getExtraInfo() {
        return null;
    }

    @Override
    public final boolean isPaid() {
        return false;
    }

    @Override
    public final boolean isSameItem(PartnerItemBase partnerItemBase) {
        return false;
    }

    public final Map<String, String> toParamMap() {
        Map<String, String> hashMap = new HashMap();
        hashMap.put("VooleMid", this.voolMid);
        hashMap.put("VooleSid", this.voolSid);
        hashMap.put("VooleFid", this.voolFid);
        hashMap.put("paid", "0");
        return hashMap;
    }
}
