/*
 * Decides whether a paid package grants access to a content item, and reports the result as one
 * boolean per authorize() call through AuthCallback. authorize() builds the list of candidate
 * product ids. It uses the item's own package id, or, when that id is empty or "0", the products
 * the CIBN paid SDK returns for the content. authorizeAt() then tries that list in order. Each
 * step checks a per-id timestamp and a comma-joined list of paid ids kept in the "cibnpaid"
 * preferences, and calls the SDK's VideoAuth only when that cache is stale.
 */
package com.jalronor.android.partner;

import com.cibn.paidsdk.sdk.CIBNPaidPackage;
import com.cibn.paidsdk.sdk.listener.CIBNPaidOnGetProductsListener;
import com.cibn.paidsdk.sdk.listener.CIBNPaidOnVideoAuthListener;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.PreferenceHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.partner.CibnPartner.AuthCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CibnPaidAuth {
    /**
     * Receives the single result; when it is null, authorize() does nothing at all.
     */
    private AuthCallback callback;
    private PaidPackage partnerItem;
    /**
     * Candidate ids in the order they will be tried; when filled from the product list, duplicates
     * and empty ids are skipped.
     */
    private ArrayList<String> productIds;

    public CibnPaidAuth(PaidPackage paidPackage, AuthCallback authCallback) {
        this.productIds = new ArrayList<>();
        this.partnerItem = paidPackage;
        this.callback = authCallback;
    }

    public final void authorize() {
        if (this.callback != null) {
            // A null item cannot be checked, so it is reported as unauthorized at once.
            if (this.partnerItem == null) {
                this.callback.onAuthResult(this.partnerItem, false);
            } else if (Utility.stringIsEmpty(this.partnerItem.getPackageId()) || this.partnerItem.getPackageId().equals("0")) {
                CIBNPaidPackage.getInstance().getProducts(this.partnerItem.getPackageId(), this.partnerItem.getContentId(), new CIBNPaidOnGetProductsListener() {
                    public void onGetProducts(JSONObject jSONObject) {
                        // Any status other than 0, including a missing one (default -1), leaves
                        // the list empty, and authorizeAt(0) then reports false.
                        if (JsonUtil.getJsonInt(jSONObject, "status", -1) == 0) {
                            JSONArray jsonArray = JsonUtil.getJsonArray(jSONObject, "products");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String jsonString = JsonUtil.getJsonString(JsonUtil.getJsonObject(jsonArray, i), "productId");
                                    if (!Utility.stringIsEmpty(jsonString) && !CibnPaidAuth.this.productIds.contains(jsonString)) {
                                        CibnPaidAuth.this.productIds.add(jsonString);
                                    }
                                }
                            }
                        }
                        // Runs even when the product request fails, so the callback is still
                        // answered.
                        CibnPaidAuth.this.authorizeAt(0);
                    }
                });
            } else {
                this.productIds.add(this.partnerItem.getPackageId());
                authorizeAt(0);
            }
        }
    }

    private void authorizeAt(final int i) {
        // Reached when the list is empty or every id was tried without a resultCode of 3.
        if (i >= this.productIds.size()) {
            this.callback.onAuthResult(this.partnerItem, false);
            return;
        }
        String str = (String) this.productIds.get(i);
        long parseLong = Utility.parseLong(PreferenceHelper.getString(Utility.getContext(), "cibnpaid", "key_cibnpaid_packageid_time_" + str));
        // Age of the cached answer in milliseconds; for example, a timestamp stored 3,600,000 ms
        // ago gives 3,600,000, which lies inside the one-day window of 86,400,000 ms.
        long currentTimeMillis = System.currentTimeMillis() - parseLong;
        // ask the server again unless a stored result from the last day exists
        if (currentTimeMillis <= 0 || currentTimeMillis >= 86400000 || !Utility.isValidTime(parseLong)) {
            // Stale path: the answer arrives asynchronously and either ends the search or moves on
            // to index i + 1.
            CIBNPaidPackage.getInstance().VideoAuth(str, this.partnerItem.getContentId(), new CIBNPaidOnVideoAuthListener() {
                public void onVideoAuth(JSONObject jSONObject) {
                    JSONObject jsonObject = JsonUtil.getJsonObject(jSONObject, "data");
                    // A missing data object or resultCode reads as 0, which counts as not
                    // authorized and writes nothing to the cache.
                    int jsonInt = JsonUtil.getJsonInt(jsonObject, "resultCode", 0);
                    String str = (String) CibnPaidAuth.this.productIds.get(i);
                    if (!(jsonObject == null || !jsonObject.has("resultCode"))) {
                        // Only resultCode 3 counts as authorized; any other value removes the id
                        // from the stored paid list.
                        boolean z = jsonInt == 3;
                        List loadPaidIds = CibnPaidAuth.loadPaidIds();
                        if (!loadPaidIds.contains(str) && z) {
                            loadPaidIds.add(str);
                        } else if (!z) {
                            loadPaidIds.remove(str);
                        }
                        // Rewrites the whole list as ids joined by commas, e.g. ["a","b"] becomes
                        // "a,b", the format loadPaidIds() splits again.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < loadPaidIds.size(); i++) {
                            stringBuilder.append((String) loadPaidIds.get(i));
                            if (i != loadPaidIds.size() - 1) {
                                stringBuilder.append(",");
                            }
                        }
                        String stringBuilder2 = stringBuilder.toString();
                        PreferenceHelper.putString(Utility.getContext(), "cibnpaid", "key_cibnpaid_packageid", stringBuilder2);
                        // Stamps this id so that a check within the next day can skip the SDK
                        // call.
                        PreferenceHelper.putString(Utility.getContext(), "cibnpaid", "key_cibnpaid_packageid_time_" + str, String.valueOf(System.currentTimeMillis()));
                    }
                    if (jsonInt == 3) {
                        // Records which product id granted access before reporting success.
                        CibnPaidAuth.this.partnerItem.setProductId(str);
                        CibnPaidAuth.this.callback.onAuthResult(CibnPaidAuth.this.partnerItem, true);
                        return;
                    }
                    CibnPaidAuth.this.authorizeAt(i + 1);
                }
            });
            return;
        }
        // Fresh-cache path: the cached answer for this id alone is reported, and later ids in the
        // list are not tried.
        List loadPaidIds = loadPaidIds();
        this.callback.onAuthResult(this.partnerItem, loadPaidIds.contains(str));
    }

    /**
     * Reads the comma-joined paid ids back into a mutable list; a missing or empty value gives an
     * empty list, and empty pieces such as the middle one in "a,,b" are dropped.
     */
    private static List<String> loadPaidIds() {
        String a = PreferenceHelper.getString(Utility.getContext(), "cibnpaid", "key_cibnpaid_packageid");
        List<String> arrayList = new ArrayList();
        if (!Utility.stringIsEmpty(a)) {
            String[] split = a.split(",");
            if (split != null && split.length > 0) {
                for (String str : split) {
                    if (!Utility.stringIsEmpty(str)) {
                        arrayList.add(str);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Removes every value in the "cibnpaid" group, both the paid list and all per-id timestamps,
     * so the next authorization goes to the SDK.
     */
    protected static void clearCache() {
        PreferenceHelper.clear(Utility.getContext(), "cibnpaid");
    }
}
