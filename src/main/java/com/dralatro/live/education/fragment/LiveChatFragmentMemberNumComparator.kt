/*
 * Orders items by group_member_num in ascending order; each item must be a Group, or the cast
 * throws.
 */
package com.dralatro.live.education.fragment

import com.dralatro.live.education.data.Group

class LiveChatFragmentMemberNumComparator<T>: Comparator<T> {

    override fun compare(p0: T, p1: T): Int
            = compareValues((p0 as Group).group_member_num,(p1 as Group).group_member_num)

}
