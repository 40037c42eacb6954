/*
 * Wraps the PromotedItemArray parsed for both the featured and the originals requests.
 */
package com.alroto.android.service.response;

import com.alroto.android.model.PromotedItemArray;

public class PromotedItemResponse extends BaseResponse {

    private PromotedItemArray promotedItemArray;

    public PromotedItemArray getPromotedItemArray() {
        return promotedItemArray;
    }

    public void setPromotedItemArray(PromotedItemArray promotedItemArray) {
        this.promotedItemArray = promotedItemArray;
    }

    @Override
    public String toString() {
        // BaseResponse defines no toString, so this starts from Object's class-name-and-hash text
        // and then appends the array.
        return super.toString() + " promotedItemArray: " + promotedItemArray;
    }
}
