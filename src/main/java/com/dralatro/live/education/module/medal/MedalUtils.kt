package com.dralatro.live.education.module.medal

object MedalUtils {

    /**
     * check if need to show level
     * @param level level
     * @return level String
     */
    fun checkLevel(level: Int): String {
        // Level 1 and any unknown level add no suffix; only levels 2 to 5 append a bracketed tag.
        return when (level) {
            1 -> ""
            2 -> "【铜】"
            3 -> "【银】"
            4 -> "【金】"
            5 -> "【钻石】"
            else -> ""
        }
    }

}
