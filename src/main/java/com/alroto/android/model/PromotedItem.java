package com.alroto.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * ORMLite table "promoteditem": one featured or originals entry, its content and its images.
 * promotionType ("FEATURES" or "ORIGINALS") is the column DatabaseManager selects on. The id is
 * generated when a row is first stored.
 */
@DatabaseTable(tableName = "promoteditem")
public class PromotedItem implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String promotionType;

    /**
     * Only the content id is stored here; DatabaseManager refreshes the content from its own row.
     */
    @DatabaseField(foreign = true)
    private PlayContent playContent;

    /**
     * Not a column: each StarzImage row points back to its item instead.
     */
    private List<StarzImage> images;

    public String getName() {
        return name;
    }

    public PlayContent getPlayContent() {
        return playContent;
    }

    public List<StarzImage> getImages() {
        return images;
    }
}
