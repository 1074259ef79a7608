/*
 * Holds one membership record: creation time, expiry time and status code.
 */
package com.dralatro.live.education.module.find.data

data class Vip(val created_time:Long,val expire_at:Long,val membership_status:Int)
