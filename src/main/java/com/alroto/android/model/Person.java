package com.alroto.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite table "person": an actor or director, keyed by the catalog's person id. The junction
 * tables ActorPlayContent and DirectorPlayContent link it to content.
 */
@DatabaseTable(tableName = "person")
public class Person implements Serializable {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String fullName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
