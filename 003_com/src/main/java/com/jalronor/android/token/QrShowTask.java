/*
 * UI-thread step that puts the bitmap from QrLoadTask into the popup's QR image view.
 */
package com.jalronor.android.token;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalronor.android.v2.R;

final class QrShowTask implements Runnable {
	final QrLoadTask loader;
	final Bitmap bitmap;
	QrShowTask(QrLoadTask qrLoader, Bitmap bm) {
		loader = qrLoader;
		bitmap = bm;
	}
	@Override
	public void run() {
		ImageView qrImage = null;
		if(loader.window.popup != null && loader.window.popup.getContentView() != null) {
			qrImage = (ImageView) loader.window.popup.getContentView().findViewById(R.id.QRImageView);
		}
		// If the popup or its view disappeared while rendering, the bitmap is recycled.
		if(qrImage == null) bitmap.recycle();
		else qrImage.setImageBitmap(bitmap);
	}
}
