package com.lordavia.longpic.constant;

/**
 * Parallel lookup tables indexed by the same position. The itemIds and dimenIds tables have 12
 * entries, while tabIds and iconIds have 13, so only tabIds and iconIds accept index 12.
 */
public class ResourceIds {

    public static final int[] itemIds = {
            2131361904,
            2131361908,
            2131361909,
            2131361910,
            2131361911,
            2131361912,
            2131361913,
            2131361914,
            2131361915,
            2131361905,
            2131361906,
            2131361907,
    };

    /**
     * TemplateChildFragment indexes this table with the adapter position, so the adapter must
     * never report a position past 12.
     */
    public static final int[] tabIds = {
            2131361886,
            2131361890,
            2131361891,
            2131361892,
            2131361893,
            2131361894,
            2131361895,
            2131361896,
            2131361897,
            2131361887,
            2131361888,
            2131361889,
            2131361902,
    };
    public static int[] dimenIds={
            2131165426,
            2131165432,
            2131165433,
            2131165434,
            2131165435,
            2131165436,
            2131165437,
            2131165438,
            2131165439,
            2131165427,
            2131165428,
            2131165429

    };
    public static int[] iconIds={
            2131361870,
            2131361874,
            2131361875,
            2131361876,
            2131361877,
            2131361878,
            2131361879,
            2131361880,
            2131361881,
            2131361871,
            2131361872,
            2131361873,
            2131361882
    };
}
