/*
 * Holds static tables of Android resource ids: layout ids for templates, items and icons, and
 * drawable ids for previews. Callers pick a resource by its index. Entry i in each table holds the
 * resource whose name ends in i+1, so index 0 gives layout_template_1, layout_item_1,
 * template_preview_1 and layout_icon_1.
 */
package com.lordavia.longpic.constant;

import com.lordavia.longpic.R;

/**
 * Parallel lookup tables indexed by the same position. The itemIds and previewIds tables have 12
 * entries, while tabIds and iconIds have 13, so only tabIds and iconIds accept index 12.
 */
public class ResourceIds {

    /**
     * Indexes 0 to 11 map to layout_template_1 through layout_template_12. Index 12 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] itemIds = {
            R.layout.layout_template_1,
            R.layout.layout_template_2,
            R.layout.layout_template_3,
            R.layout.layout_template_4,
            R.layout.layout_template_5,
            R.layout.layout_template_6,
            R.layout.layout_template_7,
            R.layout.layout_template_8,
            R.layout.layout_template_9,
            R.layout.layout_template_10,
            R.layout.layout_template_11,
            R.layout.layout_template_12,
    };

    /**
     * TemplateChildFragment reads this table with the tapped list position, so that position must
     * stay within 0 to 12.
     */
    public static final int[] tabIds = {
            R.layout.layout_item_1,
            R.layout.layout_item_2,
            R.layout.layout_item_3,
            R.layout.layout_item_4,
            R.layout.layout_item_5,
            R.layout.layout_item_6,
            R.layout.layout_item_7,
            R.layout.layout_item_8,
            R.layout.layout_item_9,
            R.layout.layout_item_10,
            R.layout.layout_item_11,
            R.layout.layout_item_12,
            R.layout.layout_item_13,
    };
    /**
     * previewIds and iconIds are not final, so code elsewhere can replace these array references
     * at runtime. The elements of all four arrays can be changed either way.
     */
    public static int[] previewIds={
            R.drawable.template_preview_1,
            R.drawable.template_preview_2,
            R.drawable.template_preview_3,
            R.drawable.template_preview_4,
            R.drawable.template_preview_5,
            R.drawable.template_preview_6,
            R.drawable.template_preview_7,
            R.drawable.template_preview_8,
            R.drawable.template_preview_9,
            R.drawable.template_preview_10,
            R.drawable.template_preview_11,
            R.drawable.template_preview_12

    };
    public static int[] iconIds={
            R.layout.layout_icon_1,
            R.layout.layout_icon_2,
            R.layout.layout_icon_3,
            R.layout.layout_icon_4,
            R.layout.layout_icon_5,
            R.layout.layout_icon_6,
            R.layout.layout_icon_7,
            R.layout.layout_icon_8,
            R.layout.layout_icon_9,
            R.layout.layout_icon_10,
            R.layout.layout_icon_11,
            R.layout.layout_icon_12,
            R.layout.layout_icon_13
    };
}
