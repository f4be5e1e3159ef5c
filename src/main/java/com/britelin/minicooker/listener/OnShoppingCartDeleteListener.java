/*
 * Callback receiving the ids of shopping cart items to delete.
 */
package com.britelin.minicooker.listener;

public interface OnShoppingCartDeleteListener {
    void deleteBack(String[] ids);
}
