package com.jalronor.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.cibn.paidsdk.sdk.CIBNPaidPackage;
import com.cibn.paidsdk.sdk.listener.CIBNPaidOnGetProductsListener;
import com.cibn.paidsdk.sdk.listener.CIBNPaidOnVideoAuthListener;
import com.jalronor.android.DimenUtil;
import com.jalronor.android.v2.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The packages on sale (left) and the payment of the one picked (right): its price and a QR code
 * to pay with a phone. The billing service is asked every 5 s whether it got paid (resultCode 3);
 * then "notify_paidpay_complete" tells the order history to reload.
 */
public class PayListActivity extends MRBaseActivity {
	private String productId;
	private final Runnable payChecker = new Runnable() {
		@Override
		public void run() {
			final String checked = productId;
			CIBNPaidPackage.getInstance().VideoAuth(checked, null, new CIBNPaidOnVideoAuthListener() {
				@Override
				public void onVideoAuth(JSONObject result) {
					final boolean paid = JsonUtil.getJsonInt(JsonUtil.getJsonObject(result, "data"), "resultCode", 0) == 3;
					Utility.runInUIThread(new Runnable() {
						@Override
						public void run() {
							if (isActivityDestroyed() || !checked.equals(productId))
								return;
							if (paid) {
								findViewById(R.id.PaySuccessInfoView).setVisibility(View.VISIBLE);
								ObserverManager.getInstance().notify("notify_paidpay_complete", null, Boolean.TRUE);
							} else {
								handler.postDelayed(payChecker, 5000);
							}
						}
					});
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payactivity_layout);
		CIBNPaidPackage.getInstance().getProducts(null, null, new CIBNPaidOnGetProductsListener() {
			@Override
			public void onGetProducts(final JSONObject result) {
				Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						showProducts(JsonUtil.getJsonArray(result, "products"));
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(payChecker);
		super.onDestroy();
	}

	private void showProducts(JSONArray products) {
		if (isActivityDestroyed())
			return;
		if (products == null || products.length() == 0) {
			showMessage(getString(R.string.no_result));
			return;
		}
		ViewGroup left = (ViewGroup) findViewById(R.id.PayLeftLayout);
		for (int i = 0; i < products.length(); i++) {
			final JSONObject product = JsonUtil.getJsonObject(products, i);
			Button button = new Button(this);
			button.setText(JsonUtil.getJsonString(product, "productName"));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pay(product);
				}
			});
			left.addView(button);
		}
		left.getChildAt(0).requestFocus();
	}

	/** Shows the price and the QR code of the product's payment page, and waits for the payment. */
	private void pay(JSONObject product) {
		productId = JsonUtil.getJsonString(product, "productId");
		findViewById(R.id.PaySuccessInfoView).setVisibility(View.GONE);
		((TextView) findViewById(R.id.AmountPayableView)).setText(String.format("%.2f元", JsonUtil.getJsonInt(product, "price", 0) / 100.0f));
		((ImageView) findViewById(R.id.PayQRImageView)).setImageBitmap(DimenUtil.createQrBitmap(JsonUtil.getJsonString(product, "payUrl"), DimenUtil.dp(240)));
		handler.removeCallbacks(payChecker);
		handler.postDelayed(payChecker, 5000);
	}
}
