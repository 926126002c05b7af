/*
 * Generic base for storing one entity type in one SQLite table. On construction it builds create,
 * insert, update, select and delete SQL from the subclass's column list and runs the create
 * statement, so getColumns, getTableName and getSQLiteOpenHelper must work before the subclass
 * constructor body runs. Writes bind entity fields through fill and target single rows through
 * getIdentityFilter. The insert, update and deleteByFilter methods without a database argument
 * open their own transaction and log and swallow any exception, which leaves it rolled back; the
 * variants taking a database let a caller group several operations. Lists run the select and map
 * each row through read.
 */
package com.selnobex.seagatemedia.businesscommon.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.selnobex.seagatemedia.businesscommon.Queueable;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public abstract class PersistentStore<E extends Queueable> {
    protected String createQuery;
    protected String insertQuery;
    protected String deleteQuery;
    protected String selectQuery;
    protected String updateQuery;

    /**
     * Example with columns a TEXT, id INTEGER PRIMARY KEY AUTOINCREMENT and b INTEGER in table t:
     * insert becomes "INSERT INTO t(a, b) VALUES(?, ?)", update becomes "UPDATE t SET a = ?, b =
     * ?" and select becomes "SELECT a, id, b FROM t". The autoincrement column is skipped from
     * insert and update, so fill binds only the other columns.
     */
    protected void init() {
        String createQueryString = "";
        String insertQueryColumns = "";
        String insertQueryQuestions = "";
        String updateQueryString = "";
        String selectQueryString = "";
        String tail = "";
        for (int i = 0; i < getColumns().length; i++) {
            tail = i == getColumns().length - 1 ? "" : ", ";
            Column column = getColumns()[i];
            createQueryString += column.getName() + " " + column.getType() + " " + column.getConstraints() + tail;
            selectQueryString += column.getName() + tail;
            if (!column.hasConstraint("AUTOINCREMENT")) {
                insertQueryColumns += column.getName() + tail;
                insertQueryQuestions += "?" + tail;
                updateQueryString += column.getName() + " = ?" + tail;
            }
        }
        createQuery = "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" + createQueryString + ")";
        insertQuery = "INSERT INTO " + getTableName() + "(" + insertQueryColumns + ") VALUES(" + insertQueryQuestions + ")";
        updateQuery = "UPDATE " + getTableName() + " SET " + updateQueryString;
        selectQuery = "SELECT " + selectQueryString + " FROM " + getTableName();
        deleteQuery = "DELETE FROM " + getTableName();
        // The table is created here, so a store can be used right after construction. IF NOT
        // EXISTS leaves an existing table and its rows in place.
        getSQLiteOpenHelper().getWritableDatabase().execSQL(getCreateQuery());
    }

    protected String getCreateQuery() {
        return createQuery;
    }

    protected String getInsertQuery() {
        return insertQuery;
    }

    protected String getDeleteQuery() {
        return deleteQuery;
    }

    protected String getSelectQuery() {
        return selectQuery;
    }

    protected String getUpdateQuery() {
        return updateQuery;
    }

    public void insert(E e) {
        SQLiteDatabase db = getSQLiteOpenHelper().getWritableDatabase();
        try {
            db.beginTransaction();
            insert(e, db);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, ex);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * beforeInsert runs before values are bound. afterInsert runs only after execute, so it can
     * read last_insert_rowid from the same db. The statement is closed even if fill or execute
     * throws, and afterInsert is then skipped. No transaction is opened here.
     */
    public void insert(E e, SQLiteDatabase db) {
        SQLiteStatement st = db.compileStatement(getInsertQuery());
        beforeInsert(e, db);
        try {
            fill(e, st);
            st.execute();
        } finally {
            st.close();
        }
        afterInsert(e, db);
    }

    /**
     * All entities go in one transaction, so one failure rolls back the whole list and the caller
     * is not told.
     */
    public void insert(List<E> es) {
        SQLiteDatabase db = getSQLiteOpenHelper().getWritableDatabase();
        try {
            db.beginTransaction();
            insert(es, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
        } finally {
            db.endTransaction();
        }
    }

    public void insert(List<E> es, SQLiteDatabase db) {
        for (E e : es) {
            insert(e, db);
        }
    }

    protected void beforeInsert(E e, SQLiteDatabase db) {

    }

    protected abstract void fill(E e, SQLiteStatement ss);

    protected abstract Column[] getColumns();

    protected abstract String getTableName();

    protected abstract SQLiteOpenHelper getSQLiteOpenHelper();

    protected abstract String getIdentityFilter(E e);

    protected PersistentStore() {
        this.init();
    }

    /**
     * Each entry is a raw assignment such as "state = 'PAUSED'", joined with ", ", and the filter
     * is then appended as a WHERE clause; an empty filter updates every row. This runs outside any
     * transaction and lets exceptions propagate.
     */
    public void updateRows(List<String> columns, String filter) {
        updateRows(columns, filter, getSQLiteOpenHelper().getWritableDatabase());
    }

    private void updateRows(List<String> columns, String filter, SQLiteDatabase db) {
        String query = "UPDATE " + getTableName() + " SET ";
        boolean first = true;
        for (String column : columns) {
            if (!first) {
                query += ", ";
            } else {
                first = false;
            }
            query += column;
        }
        db.execSQL(applyFilter(query, filter));
    }

    public void update(List<E> es) {
        SQLiteDatabase db = getSQLiteOpenHelper().getWritableDatabase();
        try {
            db.beginTransaction();
            update(es, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void update(List<E> es, SQLiteDatabase db) {
        for (E e : es) {
            this.update(e, db);
        }
    }

    public synchronized void update(E e) {
        SQLiteDatabase db = getSQLiteOpenHelper().getWritableDatabase();
        try {
            db.beginTransaction();
            update(e, db);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, ex);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Appends the entity's identity filter, for example "UPDATE t SET a = ?, b = ? WHERE (id =
     * 5)", and fill binds the same positions as for an insert. The synchronized update and delete
     * calls on one store run one at a time; inserts and lists are not synchronized.
     */
    public synchronized void update(E e, SQLiteDatabase db) {
        String query = getUpdateQuery();
        query = applyFilter(query, getIdentityFilter(e));
        SQLiteStatement st = db.compileStatement(query);
        try {
            fill(e, st);
            st.execute();
        } finally {
            st.close();
        }
    }

    public synchronized void delete(E e) {
        String filter = getIdentityFilter(e);
        deleteByFilter(filter);
    }

    /**
     * A null or empty filter adds no WHERE clause and deletes every row.
     */
    public synchronized void deleteByFilter(String filter) {
        SQLiteDatabase db = getSQLiteOpenHelper().getWritableDatabase();
        try {
            db.beginTransaction();
            delete(filter, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void delete(String filter, SQLiteDatabase db) {
        db.execSQL(applyFilter(getDeleteQuery(), filter));
    }

    public List<E> listByFilter(String filter) {
        return this.listByFilter(filter, null);
    }

    public List<E> listByFilter(String filter, String limit) {
        return this.listByFilter(filter, limit, null);
    }


    public List<E> list() {
        return listByFilter(null);
    }

    public List<E> list(SQLiteDatabase db) {
        return list(null, db, null, null);
    }

    public List<E> listByFilter(String filter, String limit, String order) {
        return list(filter, getSQLiteOpenHelper().getReadableDatabase(), limit, order);
    }

    /**
     * Clauses are appended in the order SQLite requires: WHERE, then ORDER BY, then LIMIT. Filter,
     * limit and order are raw SQL text, and a null or empty value skips its clause. The cursor is
     * closed even if read throws.
     */
    public List<E> list(String filter, SQLiteDatabase db, String limit, String order) {
        List<E> es = new ArrayList<E>();
        String query = applyLimit(applyOrder(applyFilter(getSelectQuery(), filter), order), limit);
        Cursor c = db.rawQuery(query, null);
        try {
            while (c.moveToNext()) {
                es.add(read(c));
            }
        } finally {
            c.close();
        }
        return es;
    }

    protected static String applyFilter(String query, String filter) {
        if(!TextUtils.isEmpty(filter)) {
            query += " WHERE " + filter;
        }
        return query;
    }

    protected static String applyLimit(String query, String limit) {
        if (limit != null && !limit.equals("")) {
            query += " LIMIT " + limit;
        }
        return query;
    }

    protected static String applyOrder(String query, String order) {
        if (order != null && !order.equals("")) {
            query += " ORDER BY " + order;
        }
        return query;
    }

    protected void afterInsert(E e, SQLiteDatabase db) {

    }

    /**
     * last_insert_rowid is per connection, so this must use the db that ran the insert. It returns
     * the rowid, which an INTEGER PRIMARY KEY column equals.
     */
    protected static long getLastInsertedId(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select last_insert_rowid()", null);
        try {
            cursor.moveToNext();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    private String[] readArray(Cursor c) {
        String[] s = new String[c.getColumnCount()];
        for (int i = 0; i < s.length; i++) {
            s[i] = c.getString(i);
        }
        return s;
    }

    /**
     * Reads a row by position, in selectQuery column order.
     */
    protected abstract E read(Cursor c);

}
