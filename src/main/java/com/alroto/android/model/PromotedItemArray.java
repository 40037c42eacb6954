package com.alroto.android.model;

import java.util.List;

/**
 * Holds a list of PromotedItem. getPromotedItems returns null until a list is set.
 */
public class PromotedItemArray {
    private List<PromotedItem> promotedItems;

    public List<PromotedItem> getPromotedItems() {
        return promotedItems;
    }
}
