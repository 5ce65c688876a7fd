package com.jalronor.android.layout;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.holder.ClickableHolder;
import com.jalronor.android.view.widget.MoliRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Items of a layout page's grid (GridSection). The document at moli:dataUrl is loaded in the
 * background; each layout element under its root is one item, and its cell is built from the
 * grid's item template with the item's attributes laid over the template's.
 */
public final class GridAdapter extends com.jalronor.android.adapter.GridAdapter {
	ArrayList<Node> itemList = new ArrayList<Node>();
	long lastUpdateTime = 0;
	MoliRecyclerView gridView = null;
	LayoutNode focusOwner = null;
	private LayoutContext page = null;
	private Node itemTemplate = null;
	private int spanCount = 1;
	private int bottomOffset = 0;
	private String dataUrl = null;

	public GridAdapter(LayoutContext page, Node itemTemplate, MoliRecyclerView view, int itemHeight) {
		super(view, itemHeight);
		this.page = page;
		this.itemTemplate = itemTemplate;
		gridView = view;
	}

	public void setSpanCount(int spanCount) {
		this.spanCount = spanCount;
	}

	@Override
	public int getSpanCount() {
		return spanCount;
	}

	public void setBottomOffset(int bottomOffset) {
		this.bottomOffset = bottomOffset;
	}

	public int getItemBottomOffset(int position) {
		return bottomOffset;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public void setItems(ArrayList<Node> items) {
		itemList = items;
	}

	/**
	 * Fetches dataUrl on the background thread and hands the items to the UI thread; a document
	 * that cannot be read leaves the list as it is.
	 */
	public void loadData() {
		final String url = dataUrl;
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				Document doc = Utility.getDocument(HttpRequest.httpRequestString(url));
				if (doc != null) {
					List<Node> items = LayoutNode.filterChildNodes(doc.getDocumentElement());
					Utility.runInUIThread(new GridAdapterLoad(GridAdapter.this, new ArrayList<Node>(items)));
				}
			}
		});
	}

	static void access$4300(GridAdapter adapter) {
		adapter.notifyDataSetChanged();
		adapter.onDataChanged();
	}

	@Override
	public int getItemCount() {
		return itemList.size();
	}

	@Override
	public ClickableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		FrameLayout cell = new FrameLayout(parent.getContext());
		cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				mItemHeight > 0 ? mItemHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
		// ENTER clicks the cell; the item's moli:goto and moli:onClick sit on the view inside it
		return new ClickableHolder(cell, new MoliRecyclerView.ItemFocusListener() {
			@Override
			public void onItemFocused(View view, int pos) {
				if (((ViewGroup) view).getChildCount() > 0) {
					((ViewGroup) view).getChildAt(0).performClick();
				}
			}
		});
	}

	@Override
	public void onBindViewHolder(ClickableHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		FrameLayout cell = (FrameLayout) holder.itemView;
		cell.removeAllViews();
		LayoutNode node = LayoutParser.createView(cell.getContext(), page, cellNode(itemList.get(position)), null);
		if (node != null && node.getView() != null) {
			cell.addView(node.getView());
		}
	}

	private Node cellNode(Node item) {
		if (itemTemplate == null) {
			return item;
		}
		Element cell = (Element) itemTemplate.cloneNode(true);
		NamedNodeMap attributes = item.getAttributes();
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			cell.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		return cell;
	}
}
