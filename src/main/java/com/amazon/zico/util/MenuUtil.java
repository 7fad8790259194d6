package com.amazon.zico.util;

import android.view.Menu;
import android.view.MenuItem;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Menu utilities
 */
public final class MenuUtil {
	private MenuUtil() {
	}

	/**
	 * Removes items from the menu
	 * 
	 * @param menu The menu to be modified
	 * @param itemIdProviders All not removed items' ids
	 */
	public static void pruneMenu(Menu menu,	Iterable<? extends ItemIdProvider> itemIdProviders) {
		// An empty iterable removes every item from the menu.
		Set<Integer> idsToKeep = new HashSet<>();
		for (ItemIdProvider itemIdProvider : itemIdProviders) {
			int itemID = itemIdProvider.getItemId();
			idsToKeep.add(itemID);
		}

		// Ids are collected first and removed afterwards. Removing inside the index loop would
		// shift positions and skip items.
		List<Integer> idsToRemove = new LinkedList<>();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);
			Integer itemID = menuItem.getItemId();
			if (!idsToKeep.contains(itemID)) {
				idsToRemove.add(itemID);
			}
		}

		for (Integer itemId : idsToRemove) {
			menu.removeItem(itemId);
		}
	}
}
