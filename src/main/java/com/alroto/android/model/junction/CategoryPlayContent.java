/*
 * Maps one row of the categoryplaycontent join table, pairing a string category id with a content
 * id. Equality, hashing and ordering all use both fields, and each accepts a null category id as a
 * valid value.
 */
package com.alroto.android.model.junction;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable (tableName = "categoryplaycontent")
public class CategoryPlayContent implements Serializable, Comparable<CategoryPlayContent> {

  @DatabaseField (uniqueCombo = true)
  private String categoryId;

  @DatabaseField (uniqueCombo = true)
  private int contentId;

  public String getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  public int getContentId() {
    return contentId;
  }

  public void setContentId(int contentId) {
    this.contentId = contentId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof CategoryPlayContent)) return false;

    CategoryPlayContent that = (CategoryPlayContent) o;

    if (contentId != that.contentId) return false;
    if (categoryId != null ? !categoryId.equals(that.categoryId) : that.categoryId != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    // A null category contributes 0, so categoryId null with contentId 5 hashes to 5.
    int result = categoryId != null ? categoryId.hashCode() : 0;
    result = 31 * result + contentId;
    return result;
  }

  @Override
  public String toString() {
    return "CategoryPlayContent{" +
            "categoryId=" + categoryId +
            ", contentId=" + contentId +
            '}';
  }


  @Override
  public int compareTo(CategoryPlayContent another) {
    // Orders by content id first, then by category id, with null before any non-null value. For
    // example, content 2 against content 5 gives -3, and equal content ids with categories "a" and
    // "b" give a negative result.
    if (contentId == another.contentId) {
      if (categoryId == null) {
        return another.categoryId == null ? 0 : -1;
      } else {
        return another.categoryId != null ? categoryId.compareTo(another.categoryId) : 1;
      }
    } else {
      return contentId - another.contentId;
    }
  }
}
