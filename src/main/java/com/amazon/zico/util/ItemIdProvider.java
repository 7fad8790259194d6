package com.amazon.zico.util;

/**
 * Used when filtering menu
 * 
 */
public interface ItemIdProvider {
	/**
	 * Ids returned here are the menu items MenuUtil.pruneMenu keeps.
	 */
	public int getItemId();
}
