/*
 * Static UI helpers for player widgets: loading asset bitmaps, sizing compound drawables, sizing
 * TextView widths from text metrics, and building a translucent rounded background. The width
 * helpers share getLayoutParamsOrNew, which reuses the view's params or creates WRAP_CONTENT ones.
 * Its cast requires the TextView's params to be LinearLayout.LayoutParams. Null TextViews yield
 * fallback values instead of exceptions: 9 for padding, 22 for text size, 0 for widths.
 */
package com.youku.player.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.player.base.logger.LG;
import com.youku.player.setting.ReleaseConfig;

import java.io.IOException;
import java.io.InputStream;

/** 组件UI辅助类
 *
 */
@SuppressWarnings("javadoc")
public class WidgetUtils {
	public static final int PADDING_VERTICAL = 15;
	public static final int PADDING_HORIZONTAL = 15;
	public static final int MARGIN_SMALL = 8;
	public static final int MARGIN_TINY = 8;
	public static final int CORNER_RADIUS = 5;
	/**
	 * ARGB with alpha 0xB2, 178 of 255 (about 70% opaque black). createBackgroundDrawable parses
	 * the same value from a string.
	 */
	public static final int BACKGROUND_COLOR = 0xB2000000;
	public static final int COLOR_WHITE = 0xFFFFFFFF;
	public static final int HIGHLIGHT_COLOR = 0xFFFF5417;
	public static final int DRAWABLE_PADDING = 7;


	/**
	 * 广告详情VIP开关
	 */
	public static boolean isAdvertDetailVipSwitchOn() {
		return ReleaseConfig.PLAYER_SDK_ADVERT_DETAIL_VIP_SWITCH;
	}

	/**
	 * 从assets文件中加载图片
	 */
	public static Bitmap loadBitmapFromAssets(Context context, String url) {
		// Returns null when the asset cannot be opened or decoded. The stream is closed in finally
		// on both paths, and close errors are ignored.
		AssetManager assetManager = context.getResources().getAssets();
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = assetManager.open(url);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return bitmap;
	}

	/**
	 * 获取文字与图片之间的间距
	 */
	public static int getDrawablePadding(TextView textView) {
		return textView != null ? textView.getCompoundDrawablePadding() : 9;
	}

	/**
	 * 设置图片的Bounds
	 */
	public static int setDrawableBounds(TextView tv, Drawable drawable) {
		int size = 0;
		if (tv != null && drawable != null) {
			int textHeight = getTextSizeOrDefault(tv);
			int paddingHeight = tv.getPaddingTop() + tv.getPaddingBottom();
			// 设置ICON的大小
			int adjust = 14;
			// For a text size of 22 and padding of 10 + 10: 22 + 20 − 14 = 28, so the bounds are
			// 28×28. With text size 12 and no padding the result is −2.
			size = textHeight + paddingHeight - adjust;
			drawable.setBounds(0, 0, size, size);
		} else {
			LG.d("TAG","setTextViewDrawableBound tv|drawable is null.");
		}
		// Returns 0 and leaves bounds untouched when either argument is null.
		return size;
	}

	/**
	 * 获取字体的大小
	 */
	public static int getTextSizeOrDefault(TextView tv) {
		// Returns the text size in pixels truncated to int, or 22 when tv is null.
		return tv != null ? (int) tv.getTextSize() : tv != null ? (int) tv.getTextSize() : 22;
	}

	/**
	 * 设置View的宽度
	 */
	public static void setViewWidth(TextView textView, final int width) {
		if (textView != null) {
			LinearLayout.LayoutParams lp = getLayoutParamsOrNew(textView);
			lp.width = width;
			textView.setLayoutParams(lp);
		}
	}

	/**
	 * 根据文字的长度改变View的宽度
	 */
	public static int fitWidthToText(TextView textView, final String text) {
		int width = 0;
		if (textView != null) {
			LinearLayout.LayoutParams lp = getLayoutParamsOrNew(textView);
			width = measureTextWidth(textView, text);
			// The returned width includes the horizontal padding. Text measured at 100.7 truncates
			// to 100, and with padding 12 + 12 the width becomes 124.
			lp.width = width + textView.getPaddingLeft() + textView.getPaddingRight();
			textView.setLayoutParams(lp);
			width = lp.width;
		}
		return width;
	}

	/**
	 * 测量文字的长度
	 */
	public static int measureTextWidth(TextView tv, String text) {
		int width = 0;
		if (tv != null) {
			final TextPaint paint = tv.getPaint();
			// measureText returns a float, and the cast drops the fraction.
			width = (int) paint.measureText(text);
		}
		return width;
	}

	/**
	 * 从TextView中获取LayoutParams
	 */
	public static LinearLayout.LayoutParams getLayoutParamsOrNew(TextView textView) {
		LinearLayout.LayoutParams lp = null;
		if (textView != null) {
			// Throws ClassCastException unless the view's parent set LinearLayout params. A view
			// without params gets new WRAP_CONTENT ones below.
			lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
		}
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return lp;
	}

	/**
	 * 创建半透明圆角背景
	 */
	public static GradientDrawable createBackgroundDrawable() {
		String bgColor = "#B2000000";
		int color = Color.parseColor(bgColor);
		// 5 pixels, equal to CORNER_RADIUS.
		float radius = 5;
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadius(radius);
		return shape;
	}
}
