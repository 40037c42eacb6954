/*
 * Keeps a local SQLite cache through OrmLite for promoted items, play content, categories, people,
 * images and four junction tables linking play content to actors, directors, categories and
 * stunts. The framework calls onCreate on a new database and onUpgrade when the stored version is
 * older; upgrading drops every table and rebuilds it, so all cached rows are discarded. Callers
 * get DAOs from lazily cached getters, clear a single table with truncateTable, or run raw SQL
 * through getData, which returns a result cursor and a status cursor as a pair.
 */
package com.alroto.android.data;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lormevio.d3.android.program.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.alroto.android.model.Category;
import com.alroto.android.model.Person;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PromotedItem;
import com.alroto.android.model.StarzImage;
import com.alroto.android.model.junction.ActorPlayContent;
import com.alroto.android.model.junction.CategoryPlayContent;
import com.alroto.android.model.junction.DirectorPlayContent;
import com.alroto.android.model.junction.StuntPlayContent;

import java.sql.SQLException;
import java.util.ArrayList;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

  /**
   * Schema version; when this value is passed as the constructor's databaseVersion, raising it
   * sends existing installs through onUpgrade, which empties and recreates every table.
   */
  public static final int DATABASE_VERSION = 36;
  /**
   * Each DAO field stays null until its getter first runs and then holds that DAO for the life of
   * this helper instance.
   */
  private Dao<PromotedItem, Integer> promotedItemDAO = null;
  private Dao<PlayContent, Integer> playContentDAO = null;
  private Dao<Category, String> categoryDAO = null;
  private Dao<Person, Integer> personDAO = null;
  private Dao<StarzImage, Integer> imageDAO = null;
  private Dao<ActorPlayContent, Integer> actorPlayContentDAO = null;
  private Dao<DirectorPlayContent, Integer> directorPlayContentDAO = null;
  private Dao<CategoryPlayContent, String> categoryPlayContentDAO = null;
  private Dao<StuntPlayContent, String> stuntPlayContentDAO = null;

  public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
      int databaseVersion) {
    // The raw ormlite_config resource gives OrmLite its table configuration up front instead of
    // reading it from annotations at runtime.
    super(context, databaseName, factory, databaseVersion, R.raw.ormlite_config);
  }

  /**
   * Tables are created in this fixed order; if one create throws, the later ones are skipped and
   * the exception is only logged, not rethrown to the caller.
   */
  @Override public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    try {
      TableUtils.createTable(connectionSource, PromotedItem.class);
      TableUtils.createTable(connectionSource, PlayContent.class);
      TableUtils.createTable(connectionSource, Category.class);
      TableUtils.createTable(connectionSource, Person.class);
      TableUtils.createTable(connectionSource, StarzImage.class);
      TableUtils.createTable(connectionSource, ActorPlayContent.class);
      TableUtils.createTable(connectionSource, DirectorPlayContent.class);
      TableUtils.createTable(connectionSource, CategoryPlayContent.class);
      TableUtils.createTable(connectionSource, StuntPlayContent.class);
    } catch (SQLException e) {
      Log.e(DatabaseHelper.class.getName(), "Unable to create database", e);
    }
  }

  @Override public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
      int oldVersion, int newVersion) {
    try {
      // The true flag tells dropTable to ignore errors such as a missing table, so an old schema
      // lacking one of these tables still upgrades.
      TableUtils.dropTable(connectionSource, PromotedItem.class, true);
      TableUtils.dropTable(connectionSource, PlayContent.class, true);
      TableUtils.dropTable(connectionSource, Category.class, true);
      TableUtils.dropTable(connectionSource, Person.class, true);
      TableUtils.dropTable(connectionSource, StarzImage.class, true);
      TableUtils.dropTable(connectionSource, ActorPlayContent.class, true);
      TableUtils.dropTable(connectionSource, DirectorPlayContent.class, true);
      TableUtils.dropTable(connectionSource, CategoryPlayContent.class, true);
      TableUtils.dropTable(connectionSource, StuntPlayContent.class, true);
      // Recreation runs only after all drops succeed, leaving the current schema with no rows; a
      // failed drop skips it and is just logged.
      onCreate(database, connectionSource);
    } catch (SQLException e) {
      Log.e(DatabaseHelper.class.getName(),
          "Unable to upgrade database from version " + oldVersion + " to new " + newVersion, e);
    }
  }

  /**
   * Deletes every row of the table mapped to clazz but keeps the table itself; clazz must be one
   * of the mapped entity classes.
   */
  public void truncateTable(Class clazz) throws SQLException {
    TableUtils.clearTable(getConnectionSource(), clazz);
  }

  /**
   * Builds the DAO on the first call and returns the same cached instance afterwards; every getter
   * below follows this pattern.
   */
  public Dao<PromotedItem, Integer> getPromotedItemDao() throws SQLException {
    if (promotedItemDAO == null) {
      promotedItemDAO = getDao(PromotedItem.class);
    }
    return promotedItemDAO;
  }

  public Dao<PlayContent, Integer> getPlayContentDao() throws SQLException {
    if (playContentDAO == null) {
      playContentDAO = getDao(PlayContent.class);
    }
    return playContentDAO;
  }

  public Dao<Category, String> getCategoryDao() throws SQLException {
    if (categoryDAO == null) {
      categoryDAO = getDao(Category.class);
    }
    return categoryDAO;
  }

  public Dao<Person, Integer> getPersonDao() throws SQLException {
    if (personDAO == null) {
      personDAO = getDao(Person.class);
    }
    return personDAO;
  }

  public Dao<StarzImage, Integer> getImageDao() throws SQLException {
    if (imageDAO == null) {
      imageDAO = getDao(StarzImage.class);
    }
    return imageDAO;
  }

  public Dao<ActorPlayContent, Integer> getActorPlayContentDAO() throws SQLException {
    if (actorPlayContentDAO == null) {
      actorPlayContentDAO = getDao(ActorPlayContent.class);
    }
    return actorPlayContentDAO;
  }

  public Dao<DirectorPlayContent, Integer> getDirectorPlayContentDAO() throws SQLException {
    if (directorPlayContentDAO == null) {
      directorPlayContentDAO = getDao(DirectorPlayContent.class);
    }
    return directorPlayContentDAO;
  }

  public Dao<CategoryPlayContent, String> getCategoryPlayContentDAO() throws SQLException {
    if (categoryPlayContentDAO == null) {
      categoryPlayContentDAO = getDao(CategoryPlayContent.class);
    }
    return categoryPlayContentDAO;
  }

  public Dao<StuntPlayContent, String> getStuntPlayContentDAO() throws SQLException {
    if (stuntPlayContentDAO == null) {
      stuntPlayContentDAO = getDao(StuntPlayContent.class);
    }
    return stuntPlayContentDAO;
  }

  /**
   * Runs Query as raw SQL and returns two slots: index 0 is the result cursor, moved to its first
   * row, only when it has at least one row, otherwise null; index 1 is a one-column cursor holding
   * "Success" or the exception message. Example: selecting from an empty table returns [null,
   * cursor with "Success"]. A returned result cursor stays open for the caller to close.
   */
  public ArrayList<Cursor> getData(String Query) {
    //get writable database
    SQLiteDatabase sqlDB = this.getWritableDatabase();
    // Single column name of the status cursor, spelled as it stands.
    String[] columns = new String[] { "mesage" };
    //an array list of cursor to save two cursors one has results from the query
    //other cursor stores error message if any errors are triggered
    ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
    MatrixCursor Cursor2 = new MatrixCursor(columns);
    // Both slots are filled with null first because set() below fails on indices that do not yet
    // exist.
    alc.add(null);
    alc.add(null);

    try {
      String maxQuery = Query;
      //execute the query results will be save in Cursor c
      Cursor c = sqlDB.rawQuery(maxQuery, null);
      //add value to cursor2
      Cursor2.addRow(new Object[] { "Success" });
      alc.set(1, Cursor2);
      if (null != c && c.getCount() > 0) {

        alc.set(0, c);
        c.moveToFirst();

        return alc;
      }
      if (null != c) {
        // An empty result is not handed back, so its cursor is closed here.
        c.close();
      }
      return alc;
    } catch (Exception ex) {
      Log.d("printing exception", ex.getMessage());
      //if any exceptions are triggered save the error message to cursor an return the arraylist
      Cursor2.addRow(new Object[] { "" + ex.getMessage() });
      alc.set(1, Cursor2);
      return alc;
    }
  }
}
