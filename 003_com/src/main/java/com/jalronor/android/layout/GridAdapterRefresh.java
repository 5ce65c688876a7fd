/*
 * Runnable whose only work is passing its GridAdapter to GridAdapter.access$4300.
 */
package com.jalronor.android.layout;

final class GridAdapterRefresh implements Runnable {
  final GridAdapter adapter;

  GridAdapterRefresh(GridAdapter gridAdapter) {
    adapter = gridAdapter;
  }

  @Override
  public final void run() {
    GridAdapter.access$4300(adapter);
  }
}
