/*
 * Maps a category's code and name to the ORMLite category table, with code as the caller-supplied
 * primary key; equality and hashing both use code and name.
 */
package com.alroto.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "category")
public class Category implements Serializable {

    @DatabaseField(id = true)
    private String code;
    @DatabaseField
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Both code and name must be non-null, since each is dereferenced here; two categories are
     * equal only when code and name both match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category)) return false;

        Category category = (Category) o;

        if (!code.equals(category.code)) return false;
        if (!name.equals(category.name)) return false;

        return true;
    }

    /**
     * Combines code, then name, with the usual multiply-by-31 step, over the same fields equals
     * compares.
     */
    @Override
    public int hashCode() {
        int result = code.hashCode();
        result = 31 * result + name.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Category{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
