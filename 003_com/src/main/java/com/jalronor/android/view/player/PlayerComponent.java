package com.jalronor.android.view.player;

/**
 * A player UI on screen that PlayerManager keeps as the current one.
 */
public interface PlayerComponent {
}
