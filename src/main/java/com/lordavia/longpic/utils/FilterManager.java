/*
 * Holds a static queue of FilterItem objects; applyFilters passes a scaled copy of each item's
 * image to the item's filter, stores the result back in the item and gathers the items, and
 * clear() starts both lists afresh.
 */
package com.lordavia.longpic.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.lordavia.longpic.entity.FilterItem;

import java.util.ArrayList;
import java.util.List;

public final class FilterManager {

	private static List<FilterItem> filterItems = new ArrayList<FilterItem>();
	private static List<FilterItem> processedItems = new ArrayList<FilterItem>();

	public static void addFilterItem(FilterItem filterItem) {
		filterItems.add(filterItem);
	}

	public static List<FilterItem> applyFilters(Context cx) {
		for (FilterItem item : filterItems) {
			Bitmap origin = item.image;
			origin = Bitmap.createScaledBitmap(origin, origin.getWidth(), origin.getHeight(), true);
			item.image = item.filter.a(origin);
			// Items are appended, so processedItems keeps growing across calls until clear()
			// replaces it.
			processedItems.add(item);
		}
		return processedItems;
	}

	public static void clear() {
		filterItems = new ArrayList<FilterItem>();
		processedItems = new ArrayList<FilterItem>();
	}

}
