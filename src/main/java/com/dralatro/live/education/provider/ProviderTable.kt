/*
 * Describes a table by name and the column SQL for CREATE TABLE.
 */
package com.dralatro.live.education.provider

open class ProviderTable {
    open val tableName : String = ""

    open fun structSql() : String = ""
}
