/*
 * Maps one row of the actorplaycontent join table through ORMLite, linking a person id to a
 * content id. Equality and hashing use both ids, so two instances naming the same pair count as
 * one in sets and maps.
 */
package com.alroto.android.model.junction;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable (tableName = "actorplaycontent")
public class ActorPlayContent implements Serializable {

  // uniqueCombo on both fields makes the contentId and personId pair unique in the table, not
  // either column alone.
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
    if (!(o instanceof ActorPlayContent)) return false;

    ActorPlayContent that = (ActorPlayContent) o;

    if (personId != that.personId) return false;
    return contentId == that.contentId;
  }

  @Override
  public int hashCode() {
    int result = personId;
    result = 31 * result + contentId;
    return result;
  }

  @Override
  public String toString() {
    return "ActorPlayContent{" +
            "personId=" + personId +
            ", contentId=" + contentId +
            '}';
  }
}
