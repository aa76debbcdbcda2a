package com.norvevio.quicklauncher.home.actions.dragdrop;

/**
 * Callbacks that decide on and apply item moves during drag and drop.
 */
public interface DragCallback {

  /**
   * Returns whether the item at position may be picked up.
   */
  boolean canDrag(int position);

  boolean canMove(int from, int to);

  void onMove(int from, int to);
}
