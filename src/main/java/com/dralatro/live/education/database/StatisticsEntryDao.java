/*
 * Maps StatisticsEntry objects to rows of STATISTICS_ENTRY and back for greenDAO. The table has
 * three columns in a fixed order: _id, STATISTICS and TIMESTAMP. Properties, createTable, both
 * bindValues methods and both readEntity methods all rely on that order, so they must change
 * together. After an insert, the row id SQLite assigned is written back into the entity.
 */
package com.dralatro.live.education.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.dralatro.live.education.database.entry.StatisticsEntry;

/**
 * DAO for table "STATISTICS_ENTRY".
 */
public class StatisticsEntryDao extends AbstractDao<StatisticsEntry, Long> {

    public static final String TABLENAME = "STATISTICS_ENTRY";

    /**
     * Properties of entity StatisticsEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark this property as the primary key, stored in the _id
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Statistics = new Property(1, String.class, "statistics", false, "STATISTICS");
        /**
         * A primitive long, matching the NOT NULL column, so it is never read as null.
         */
        public final static Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
    }


    public StatisticsEntryDao(DaoConfig config) {
        super(config);
    }

    public StatisticsEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"STATISTICS_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"STATISTICS\" TEXT," + // 1: statistics
                "\"TIMESTAMP\" INTEGER NOT NULL );"); // 2: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATISTICS_ENTRY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StatisticsEntry entity) {
        // Clearing first leaves any parameter not bound below as NULL, so a null id or statistics
        // is stored as NULL instead of a value left over from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement parameters count from 1, one more than the column ordinal, so column 0 is
            // parameter 1.
            stmt.bindLong(1, id);
        }

        String statistics = entity.getStatistics();
        if (statistics != null) {
            stmt.bindString(2, statistics);
        }
        stmt.bindLong(3, entity.getTimestamp());
    }

    /**
     * Same binding as above, for the platform statement type; the two methods must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StatisticsEntry entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String statistics = entity.getStatistics();
        if (statistics != null) {
            stmt.bindString(2, statistics);
        }
        stmt.bindLong(3, entity.getTimestamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; the column at offset is
        // _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StatisticsEntry readEntity(Cursor cursor, int offset) {
        StatisticsEntry entity = new StatisticsEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // statistics
            cursor.getLong(offset + 2) // timestamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StatisticsEntry entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStatistics(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Read without a null check because the TIMESTAMP column is NOT NULL.
        entity.setTimestamp(cursor.getLong(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(StatisticsEntry entity, long rowId) {
        // Stores the id SQLite assigned; for example, the first insert into a new table gets row
        // id 1, and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StatisticsEntry entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StatisticsEntry entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
