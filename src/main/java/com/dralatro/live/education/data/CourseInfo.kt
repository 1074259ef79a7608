/*
 * Holds a course's next lesson order, its service settings and its lesson list.
 */
package com.dralatro.live.education.data

    data class CourseInfo(

        var F_next_lesson_order: Int,//下节课节次id

        var F_services : CourseServers,//服务配置
        var F_lesson_list: MutableList<Lesson>//课程列表

    ) : CourseBaseBean() {
        /**
         * Starts with order 0, empty services and no lessons.
         */
        constructor() : this(0, CourseServers(), mutableListOf())
    }
