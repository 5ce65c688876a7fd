/*
 * Background step that renders the request's QR content into a bitmap sized from the dp_360
 * dimension and hands it to QrShowTask on the UI thread. Nothing is rendered once the popup is
 * gone.
 */
package com.jalronor.android.token;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;
import com.jalronor.android.DimenUtil;

final class QrLoadTask implements Runnable {
	final TokenWindow window;
	QrLoadTask(TokenWindow popup) {
		window = popup;
	}
	@Override
	public void run() {
		if(window.popup != null) {
			Resources res = Utility.getContext().getResources();
			Bitmap bm = DimenUtil.createQrBitmap(window.tokenRequest.getQrContent(), res.getDimensionPixelOffset(R.dimen.dp_360));
			if(bm != null) {
				Utility.runInUIThread(new QrShowTask(this , bm));
			}
		}
	}
}
