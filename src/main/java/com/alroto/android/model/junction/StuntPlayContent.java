/*
 * Holds a category id and content id pair with ORMLite field annotations but no table annotation
 * on the class. Equality and hashing cover both fields, and two null category ids count as equal.
 */
package com.alroto.android.model.junction;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class StuntPlayContent implements Serializable {

  /**
   * Part of a unique combination with contentId, so the pair is constrained rather than either
   * value alone.
   */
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
    if (!(o instanceof StuntPlayContent)) return false;

    StuntPlayContent that = (StuntPlayContent) o;

    if (contentId != that.contentId) return false;
    if (categoryId != null ? !categoryId.equals(that.categoryId) : that.categoryId != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    // A null category id hashes as 0 before the content id is mixed in.
    int result = categoryId != null ? categoryId.hashCode() : 0;
    result = 31 * result + contentId;
    return result;
  }

  @Override
  public String toString() {
    return "StuntPlayContent{" +
            "categoryId=" + categoryId +
            ", contentId=" + contentId +
            '}';
  }
}
