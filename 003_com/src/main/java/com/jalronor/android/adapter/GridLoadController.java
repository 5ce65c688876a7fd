package com.jalronor.android.adapter;

import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belnovio.android.util.ImageLoader2;
import com.jalronor.android.model.WebVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a CustomGridView: it holds the grid's items and, as rows near the end are drawn,
 * asks its GridLoadCallback for the next page.
 */
public abstract class GridLoadController extends BaseAdapter {

	/**
	 * Paging of the grid: the next page is asked for when more can be loaded and none is loading.
	 */
	public interface GridLoadCallback {
		boolean canLoadMore();

		boolean isLoadingMore();

		void loadNextPage();
	}

	protected final ArrayList<Object> data = new ArrayList<Object>();
	protected int itemWidth;
	protected int itemHeight;
	protected int numColumns;
	private GridLoadCallback callback = null;

	protected GridLoadController(int itemWidth, int itemHeight, int numColumns) {
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.numColumns = numColumns;
	}

	public final void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

	public final void setGridLoadCallback(GridLoadCallback callback) {
		this.callback = callback;
	}

	public final void setData(List<?> list) {
		data.clear();
		if (list != null)
			data.addAll(list);
		notifyDataSetChanged();
	}

	public final void appendData(List<?> list) {
		if (list != null)
			data.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public final int getDataCount() {
		return data.size();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * True for a cell past the loaded items while the next page loads.
	 */
	protected final boolean isItemLoading(int position) {
		return position >= data.size() && callback != null && callback.isLoadingMore();
	}

	/**
	 * Called for each drawn cell: a cell in the last row asks for the next page.
	 */
	protected final void onItemShown(int position) {
		if (callback != null && position >= data.size() - Math.max(numColumns, 1) && callback.canLoadMore() && !callback.isLoadingMore())
			callback.loadNextPage();
	}

	protected static void loadImage(ViewGroup parent, String url, ImageView imageView, int position, int defaultRes) {
		if (imageView != null)
			ImageLoader2.getInstance().displayImage(parent, imageView, url, WebVideo.getIconPath(url), position, defaultRes, true, 1);
	}
}
