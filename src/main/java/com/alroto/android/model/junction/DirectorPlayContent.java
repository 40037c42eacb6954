/*
 * Maps one row of the directorplaycontent join table through ORMLite, linking a person id to a
 * content id, with equality and hashing over both ids.
 */
package com.alroto.android.model.junction;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable (tableName = "directorplaycontent")
public class DirectorPlayContent implements Serializable {

  // Together with personId this forms a unique combination, so one person can link to many
  // contents but only once to each.
  @DatabaseField (uniqueCombo = true)
  private int contentId;

  @DatabaseField (uniqueCombo = true)
  private int personId;

  public int getPersonId() {
    return personId;
  }

  public void setPersonId(int personId) {
    this.personId = personId;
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
    if (!(o instanceof DirectorPlayContent)) return false;

    DirectorPlayContent that = (DirectorPlayContent) o;

    if (personId != that.personId) return false;
    return contentId == that.contentId;
  }

  @Override
  public int hashCode() {
    // Example: personId 3 and contentId 7 hash to 31 * 3 + 7 = 100.
    int result = personId;
    result = 31 * result + contentId;
    return result;
  }

  @Override
  public String toString() {
    return "DirectorPlayContent{" +
            "personId=" + personId +
            ", contentId=" + contentId +
            '}';
  }
}
