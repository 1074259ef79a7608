/*
 * Holds one medal from the medal list responses, with its images, grouping, level, progress
 * values, timestamps and wearing flag.
 */
package com.dralatro.live.education.module.medal.data

/**
 * As a data class, equality and copy cover all sixteen properties, so two medals sharing medal_id
 * but differing in wearing compare unequal.
 */
data class MedalBean(val medal_id: String,
                     val name:String,
                     val description:String,
                     val icon_url:String,
                     val thumbnail_url:String,
                     val catagory:String,
                     val level:Int,
                     val difficulty:Int,
                     val operator:String,
                     val hidden:Boolean,
                     val expect_value:Float,
                     val actual_value:Float,
                     val created_time:Long,
                     val updated_time:Long,
                     val received_time:Long,
                     val wearing:Boolean
)
