package com.alroto.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite table "starzimage": an image of a promoted item, stored with a link to that item.
 */
@DatabaseTable(tableName = "starzimage")
public class StarzImage implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "promotedItem_id", foreign = true)
    private PromotedItem parentPromotedItem;

    public void setParentPromotedItem(PromotedItem parentPromotedItem) {
        this.parentPromotedItem = parentPromotedItem;
    }
}
