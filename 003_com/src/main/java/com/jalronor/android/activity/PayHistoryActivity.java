/*
 * Shows the user's paid order history and lets them open the renew screen. The list is fetched
 * from PaidContentManager after the activity is attached to a window. The JSON is turned into rows
 * of strings off the UI thread, then shown on it. When the ObserverManager key
 * "notify_paidpay_complete" arrives with true, pendingRefresh is set, and the next onResume
 * refreshes the list and restores the focus saved in onPause. dispatchKeyEvent lets the D-pad move
 * from the top list row up to the renew button.
 */
package com.jalronor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.partner.PaidContentManager;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.PayHistoryListView;
import com.jalronor.android.view.TempFocusableView;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayHistoryActivity extends MRBaseActivity implements MRObserver {
    Button renewButton;
    PayHistoryListView historyList;
    TextView emptyView;
    View listTitle;
    TempFocusableView focusHolder;

    /**
     * Set by notify() and consumed once by onResume, so one payment completion leads to one
     * refresh.
     */
    private boolean pendingRefresh;
    /**
     * Captured in onPause and used once by refreshHistory(true), then cleared.
     */
    private View savedFocus = null;

    // Keeps the text up to two characters after the last '-'
    static String trimDateText(String dateText) {
        if (Utility.stringIsEmpty(dateText))
            return null;

        StringBuilder builder = new StringBuilder();
        String result = null;
        // For "ab-cdXYZ" pos is 2 and 5 < 8, giving "ab-cd"; without a '-', pos is -1 and only the
        // first two characters are kept.
        int pos = dateText.lastIndexOf("-");
        // When nothing follows the two kept characters, as in "ab-cd", the test fails and null is
        // returned.
        if ((pos + 3) < dateText.length()) {
            builder.append(dateText.substring(0, pos + 3));
            result = builder.toString();
        }

        return result;
    }

    void showOrderList(final ArrayList<ArrayList<String>> orderList) {
        // Checked here and again inside the runnable, because the activity can be destroyed
        // between posting and running.
        if (isActivityDestroyed())
            return;

        Utility.runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityDestroyed())
                    return;

                hideLoading();

                // A null or empty list shows the empty view and hides both the list and its title.
                boolean hasList = orderList != null && orderList.isEmpty() == false;
                historyList.setVisibility(hasList ? View.VISIBLE : View.GONE);
                emptyView.setVisibility(hasList ? View.GONE : View.VISIBLE);
                listTitle.setVisibility(hasList ? View.VISIBLE : View.GONE);
                if (hasList) {
                    historyList.setHistory(orderList);
                }
            }
        });
    }

    void refreshHistory(boolean restoreFocus) {
        if (isActivityDestroyed())
            return;

        if (focusHolder != null) {
            if (restoreFocus) {
                // A saved focus inside the list is replaced by the list itself, since its rows are
                // rebuilt by the refresh.
                if (savedFocus != null && DimenUtil.containsView(historyList, savedFocus)) {
                    savedFocus = historyList;
                }
                focusHolder.focusOn(savedFocus);
                savedFocus = null;
            } else {
                focusHolder.focusOn(historyList);
            }
        }

        showLoading();
        // The callback may run off the UI thread; failures and showOrderList post their view
        // changes to the UI thread.
        PaidContentManager.getInstance().requestOrderList(new PaidContentManager.OrderListCallback() {
            @Override
            public void onOrderListLoaded(JSONObject orderData) {
                // Any status other than 0, including a missing field (default -1), counts as
                // failure and shows a toast.
                int status = JsonUtil.getJsonInt(orderData, "status", -1);
                if (status != 0) {
                    if (!isActivityDestroyed())
                        Utility.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isActivityDestroyed()) {
                                    hideLoading();
                                    showMessage(getString(R.string.toast_getorderlist_failed));
                                }
                            }
                        });
                    return;
                }

                JSONArray orders = JsonUtil.getJsonArray(orderData, "data");
                ArrayList<ArrayList<String>> orderList = new ArrayList<ArrayList<String>>();

                if (orders != null) {
                    for (int i = 0; i < orders.length(); i++) {
                        JSONObject order = JsonUtil.getJsonObject(orders, i);
                        // Entries that are not JSON objects are skipped, so the row count can be
                        // smaller than the array length.
                        if (order == null)
                            continue;

                        ArrayList<String> orderItem = new ArrayList<String>();
                        String payTime;

                        String ownName = Utility.checkNullString(JsonUtil.getJsonString(order, "productName"));
                        // The amount is in hundredths: 1990 gives "19.90元" and a missing amount
                        // gives "0.00元"; the default locale sets the decimal separator.
                        String price = String.format("%.2f元", JsonUtil.getJsonInt(order, "paymentAmount", 0) / 100.0f);
                        payTime = trimDateText(Utility.checkNullString(JsonUtil.getJsonString(order, "payTime")));
                        String expTime = trimDateText(Utility.checkNullString(JsonUtil.getJsonString(order, "expTime")));
                        payTime = Utility.checkNullString(payTime);
                        expTime = Utility.checkNullString(expTime);

                        // Column order per row is pay time, product name, expiry time, price.
                        orderItem.add(payTime);
                        orderItem.add(ownName);
                        orderItem.add(expTime);
                        orderItem.add(price);
                        orderList.add(orderItem);
                    }
                }

                // An empty list is still passed on, so the empty view replaces the loading state.
                showOrderList(orderList);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payhistory_activity);

        renewButton = (Button) findViewById(R.id.RenewBtn);
        focusHolder = (TempFocusableView) findViewById(R.id.TempFocusableView);
        historyList = (PayHistoryListView) findViewById(R.id.HistoryListView);
        // The item layout is set up before any setHistory call can reach the list.
        historyList.initItemLayout();
        emptyView = (TextView) findViewById(R.id.EmptyView);
        listTitle = findViewById(R.id.ListTitleTextView);

        if (renewButton != null) {
            renewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isActivityDestroyed())
                        return;

                    startActivity(new Intent(PayHistoryActivity.this, PayListActivity.class));
                }
            });
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The first load is posted so it runs after the window attach finishes, with focus first
        // placed on the list.
        if (handler != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (focusHolder != null) {
                        focusHolder.focusOn(historyList);
                    }

                    refreshHistory(false);
                }
            });

        // Registered here and removed in onDestroy, so notify() only sees payments completed while
        // this screen exists.
        ObserverManager.getInstance().addObserver("notify_paidpay_complete", this);
    }

    @Override
    protected void onResume() {
        // Refreshes only after a completed payment; the post lets resume finish before focus
        // moves.
        if (pendingRefresh) {
            pendingRefresh = false;

            if (handler != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (focusHolder != null) {
                            focusHolder.focusOn(historyList);
                        }

                        refreshHistory(true);
                    }
                });
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saved so that refreshHistory(true) can return focus to where the user was before
        // leaving.
        savedFocus = getCurrentFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ObserverManager.getInstance().removeObserver(this);
        savedFocus = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Pressing up on the top row of a list scrolled to the start moves focus to the renew
        // button, and the event still goes to super.
        if ((historyList != null) && (action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                && (historyList.getListView().getFirstVisiblePosition() == 0)
                && (historyList.getFocusIndex() == 0)
                && (renewButton != null)
                && (renewButton.getVisibility() == View.VISIBLE)) {
            renewButton.requestFocus();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void notify(String key, Object sender, Object data) {
        if ("notify_paidpay_complete".equals(key)) {
            // Only Boolean data changes the flag, so a false value cancels a refresh still
            // pending.
            if (data != null && data instanceof Boolean) {
                pendingRefresh = (Boolean) data;
            }
        }
    }
}
