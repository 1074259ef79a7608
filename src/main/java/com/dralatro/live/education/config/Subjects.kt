package com.dralatro.live.education.config

/**课程的学科*/
enum class Subjects(private val raw: Int) {

    /**
     * fromRaw maps 0, negatives and anything above 12 here.
     */
    Unknown(0),      // 全部科目
    Chinese(1), // 语文
    Math(2),    // 数学
    English(3), // 英语
    Physical(4), // 物理
    Chemistry(5), // 化学
    Biological(6), // 生物
    Political(7), // 政治
    History(8),   // 历史
    Geography(9),    // 地理
    Science(10),     // 科学
    Comprehensive(11),  // 综合
    FamilyEducation(12); // 家庭教育


    /**
     * For every entry, fromRaw(toRaw()) gives the same entry back; a new entry needs a matching
     * branch in fromRaw.
     */
    fun toRaw(): Int {
        return raw
    }

    /**
     * Overridden to the Chinese display name, so string templates show that text. Use name to get
     * the identifier, e.g. "Math".
     */
    override fun toString(): String {
        return when (this) {
            Chinese -> {
                "语文"
            }
            Math -> {
                "数学"
            }
            English -> {
                "英语"
            }
            Physical -> {
                "物理"
            }
            Chemistry -> {
                "化学"
            }
            Biological -> {
                "生物"
            }
            Political -> {
                "政治"
            }
            History -> {
                "历史"
            }
            Geography -> {
                "地理"
            }
            Science -> {
                "科学"
            }
            Comprehensive -> {
                "综合"
            }
            FamilyEducation -> {
                "家庭教育"
            }
            else -> {
                "全部科目"
            }
        }
    }

    companion object {
        /**
         * Must list the same numbers as the constructor values above; an unlisted number silently
         * becomes Unknown.
         */
        fun fromRaw(raw: Int): Subjects {
            return when (raw) {
                1 -> Chinese
                2 -> Math
                3 -> English
                4 -> Physical
                5 -> Chemistry
                6 -> Biological
                7 -> Political
                8 -> History
                9 -> Geography
                10 -> Science
                11 -> Comprehensive
                12 -> FamilyEducation
                else -> Unknown
            }
        }
    }
}
