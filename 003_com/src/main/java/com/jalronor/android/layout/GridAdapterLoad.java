/*
 * Runnable that swaps a new item list into a GridAdapter, stamps the update time and calls
 * GridAdapter.access$4300. If the grid was empty before and currently owns focus, it selects and
 * focuses the first item after 50 ms.
 */
package com.jalronor.android.layout;

import java.util.ArrayList;

final class GridAdapterLoad implements Runnable {
  final GridAdapter adapter;
  final ArrayList items;

  GridAdapterLoad(GridAdapter gridAdapter, ArrayList itemList) {
    adapter = gridAdapter;
    items = itemList;
  }

  @Override
  public final void run() {
    // Read before setItems replaces the list, otherwise the check would see the new items.
    boolean lastEmpty = adapter.itemList.size() == 0;
    adapter.lastUpdateTime = System.currentTimeMillis();

    // 更新数据
    adapter.setItems(items);
    GridAdapter.access$4300(adapter);

    // 上一次列表没有数据时，第一次更新焦点到第一个Item
    if (adapter.gridView != null && adapter.focusOwner != null
        && adapter.focusOwner.getView() == adapter.gridView && lastEmpty) {
      adapter.gridView.postDelayed(new Runnable() {
        @Override
        public final void run() {
          // gridView may be cleared during the 50 ms delay, so it is checked again here.
          if (adapter.gridView != null) {
            adapter.gridView.setSelectedPosition(0);
            adapter.gridView.requestFocus();
          }
        }
      }, 50L);
    }
  }
}
