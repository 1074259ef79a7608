/*
 * Holds one statistics record: an id, the statistics text and a timestamp. StatisticsEntryDao
 * fills new objects through the three-argument constructor, which takes the columns in table
 * order, and updates existing ones through the setters.
 */
package com.dralatro.live.education.database.entry;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One usage-statistics record: the JSON text and when it was taken.
 */
@Entity
public class StatisticsEntry {

    /**
     * Null until the entity is inserted; the DAO then sets it to the new row id.
     */
    @Id(autoincrement = true)
    private Long id;
    private String statistics;
    private long timestamp;

    public StatisticsEntry(Long id, String statistics, long timestamp) {
        this.id = id;
        this.statistics = statistics;
        this.timestamp = timestamp;
    }

    public StatisticsEntry() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatistics() {
        return this.statistics;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
