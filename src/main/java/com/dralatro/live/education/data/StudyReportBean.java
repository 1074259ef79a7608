/*
 * Holder for a study report built from nested beans: a header with course and lesson details, a
 * teacher, weak-point statistics and a list of per-metric comparison entries, plus top-level int
 * flags and comment strings. Every class here only stores values behind getters and setters. No
 * field is derived from another and none is checked, so, for instance, the greeting and the
 * teacher comment stay two separate strings.
 */
package com.dralatro.live.education.data;

import java.util.List;

/**
 * 回看课程学习报告数据
 */

public class StudyReportBean {

    /**
     * F_header_info : {"F_lesson_replay":"http://xxx","F_lesson_about":"关于课程的介绍...","F_course_title":"新概念英语第二册","F_lesson_title":"第2课","F_live_start":"直播时间:2017-10-24 20:00:00","F_order_num":"班课号:1234","F_lesson_summary":["内容1","内容2","内容3"],"F_summary_image":["http://xxx.png"],"F_attendance":1}
     * F_is_subjective : 1
     * F_is_vip : 1
     * F_teacher : {"F_signature":"老师签名","F_avatar":"http://xxx","F_id":123}
     * F_overall_comment : 老师综合评论
     * F_teacher_comment : 老师对你的点评
     * F_weakpoint_stat : {"F_available":1,"F_comment":"统计分析","F_list":["第1章概率","第2章气压"]}
     * F_statistic_list : [{"F_my_tip":"专注度较高","F_avg_tip":"专注度一般","F_my_percent":70,"F_avg_percent":55,"F_icon_type":1,"F_leading":"专注度领先","F_title":"专注度"}]
     */

    private FHeaderInfoBean F_header_info;
    /**
     * Both flags are ints rather than booleans. Nothing in this class hides or shows other fields
     * based on them.
     */
    private int F_is_subjective;
    private int F_is_vip;
    /**
     * This is StudyReportBean.FTeacherBean, a plain four-string class, not the Parcelable
     * CourseDatasBean.FTeacherBean of the same simple name. Importing the wrong one will not
     * compile against this setter.
     */
    private FTeacherBean F_teacher;
    /**
     * Overall comment and teacher comment are distinct strings. The greeting is a third one, kept
     * apart rather than prefixed to either.
     */
    private String F_overall_comment;
    private String F_teacher_comment;
    private FWeakpointStatBean F_weakpoint_stat;
    /**
     * The list is stored and returned by reference and is null until set, so callers iterating it
     * need a null check.
     */
    private List<FStatisticListBean> F_statistic_list;
    private String F_teacher_comment_greeting;  //老师评语开场白

    public String getF_teacher_comment_greeting() {
        return F_teacher_comment_greeting;
    }

    public void setF_teacher_comment_greeting(String F_teacher_comment_greeting) {
        this.F_teacher_comment_greeting = F_teacher_comment_greeting;
    }

    /**
     * Returns the nested header object itself, not a copy, so setters called on it change this
     * report.
     */
    public FHeaderInfoBean getF_header_info() {
        return F_header_info;
    }

    public void setF_header_info(FHeaderInfoBean F_header_info) {
        this.F_header_info = F_header_info;
    }

    public int getF_is_subjective() {
        return F_is_subjective;
    }

    public void setF_is_subjective(int F_is_subjective) {
        this.F_is_subjective = F_is_subjective;
    }

    public int getF_is_vip() {
        return F_is_vip;
    }

    public void setF_is_vip(int F_is_vip) {
        this.F_is_vip = F_is_vip;
    }

    public FTeacherBean getF_teacher() {
        return F_teacher;
    }

    public void setF_teacher(FTeacherBean F_teacher) {
        this.F_teacher = F_teacher;
    }

    public String getF_overall_comment() {
        return F_overall_comment;
    }

    public void setF_overall_comment(String F_overall_comment) {
        this.F_overall_comment = F_overall_comment;
    }

    public String getF_teacher_comment() {
        return F_teacher_comment;
    }

    public void setF_teacher_comment(String F_teacher_comment) {
        this.F_teacher_comment = F_teacher_comment;
    }

    public FWeakpointStatBean getF_weakpoint_stat() {
        return F_weakpoint_stat;
    }

    public void setF_weakpoint_stat(FWeakpointStatBean F_weakpoint_stat) {
        this.F_weakpoint_stat = F_weakpoint_stat;
    }

    public List<FStatisticListBean> getF_statistic_list() {
        return F_statistic_list;
    }

    public void setF_statistic_list(List<FStatisticListBean> F_statistic_list) {
        this.F_statistic_list = F_statistic_list;
    }

    /**
     * Header block of the report. Every field is a display string or a string list except the int
     * attendance value.
     */
    public static class FHeaderInfoBean {
        /**
         * F_lesson_replay : http://xxx
         * F_lesson_about : 关于课程的介绍...
         * F_course_title : 新概念英语第二册
         * F_lesson_title : 第2课
         * F_live_start : 直播时间:2017-10-24 20:00:00
         * F_order_num : 班课号:1234
         * F_lesson_summary : ["内容1","内容2","内容3"]
         * F_summary_image : ["http://xxx.png"]
         * F_attendance : 1
         */

        private String F_lesson_replay;
        private String F_lesson_about;
        private String F_course_title;
        private String F_lesson_title;
        /**
         * The live start value is kept as one string, not a parsed time, so any label text it
         * carries stays in it.
         */
        private String F_live_start;
        private String F_order_num;
        /**
         * Summary lines and summary images are two separate lists. Nothing pairs them by index or
         * requires equal sizes.
         */
        private List<String> F_lesson_summary;
        private List<String> F_summary_image;
        /**
         * Separate from the F_attendance field of FStatisticListBean; setting one does not change
         * the other.
         */
        private int F_attendance;

        public int getF_attendance() {
            return F_attendance;
        }

        public void setF_attendance(int F_attendance) {
            this.F_attendance = F_attendance;
        }

        public String getF_lesson_replay() {
            return F_lesson_replay;
        }

        public void setF_lesson_replay(String F_lesson_replay) {
            this.F_lesson_replay = F_lesson_replay;
        }

        public String getF_lesson_about() {
            return F_lesson_about;
        }

        public void setF_lesson_about(String F_lesson_about) {
            this.F_lesson_about = F_lesson_about;
        }

        public String getF_course_title() {
            return F_course_title;
        }

        public void setF_course_title(String F_course_title) {
            this.F_course_title = F_course_title;
        }

        public String getF_lesson_title() {
            return F_lesson_title;
        }

        public void setF_lesson_title(String F_lesson_title) {
            this.F_lesson_title = F_lesson_title;
        }

        public String getF_live_start() {
            return F_live_start;
        }

        public void setF_live_start(String F_live_start) {
            this.F_live_start = F_live_start;
        }

        public String getF_order_num() {
            return F_order_num;
        }

        public void setF_order_num(String F_order_num) {
            this.F_order_num = F_order_num;
        }

        public List<String> getF_lesson_summary() {
            return F_lesson_summary;
        }

        public void setF_lesson_summary(List<String> F_lesson_summary) {
            this.F_lesson_summary = F_lesson_summary;
        }

        public List<String> getF_summary_image() {
            return F_summary_image;
        }

        public void setF_summary_image(List<String> F_summary_image) {
            this.F_summary_image = F_summary_image;
        }
    }

    /**
     * Report teacher with signature, avatar, id and name. The id is a String here, while the
     * nested teacher in CourseDatasBean has no id field at all.
     */
    public static class FTeacherBean {
        /**
         * F_signature : 老师签名
         * F_avatar : http://xxx
         * F_id : 123
         */

        private String F_signature;
        private String F_avatar;
        private String F_id;
        private String F_name;

        public String getF_signature() {
            return F_signature;
        }

        public void setF_signature(String F_signature) {
            this.F_signature = F_signature;
        }

        public String getF_avatar() {
            return F_avatar;
        }

        public void setF_avatar(String F_avatar) {
            this.F_avatar = F_avatar;
        }

        public String getF_id() {
            return F_id;
        }

        public void setF_id(String F_id) {
            this.F_id = F_id;
        }

        public String getF_name() {
            return F_name;
        }

        public void setF_name(String F_name) {
            this.F_name = F_name;
        }
    }

    /**
     * Weak-point statistics: an int availability value, a comment string and a list of item
     * strings.
     */
    public static class FWeakpointStatBean {
        /**
         * F_available : 1
         * F_comment : 统计分析
         * F_list : ["第1章概率","第2章气压"]
         */

        private int F_available;
        private String F_comment;
        private List<String> F_list;

        public int getF_available() {
            return F_available;
        }

        public void setF_available(int F_available) {
            this.F_available = F_available;
        }

        public String getF_comment() {
            return F_comment;
        }

        public void setF_comment(String F_comment) {
            this.F_comment = F_comment;
        }

        /**
         * Returns the stored list itself, so edits through it change this bean, and a list that
         * was never set comes back as null.
         */
        public List<String> getF_list() {
            return F_list;
        }

        public void setF_list(List<String> F_list) {
            this.F_list = F_list;
        }
    }

    /**
     * One comparison entry that pairs a "my" value and tip with an "avg" value and tip, plus an
     * icon code, a leading text and a title.
     */
    public static class FStatisticListBean {
        /**
         * F_my_tip : 专注度较高
         * F_avg_tip : 专注度一般
         * F_my_percent : 70
         * F_avg_percent : 55
         * F_icon_type : 1
         * F_leading : 专注度领先
         * F_title : 专注度
         */

        private String F_my_tip;
        /**
         * Tip strings are stored as given. Which one shows for a metric is not decided here.
         */
        private String F_avg_tip;
        /**
         * Percent values are floats, so fractional input such as 70.5 keeps its decimals. Nothing
         * clamps them to the range 0 to 100 or relates the "my" value to the "avg" value.
         */
        private float F_my_percent;
        private float F_avg_percent;
        /**
         * An int code; this class holds no mapping from code to icon.
         */
        private int F_icon_type;
        private String F_leading;
        private String F_title;
        /**
         * A per-entry value, independent of the header's F_attendance.
         */
        private int F_attendance;

        public int getF_attendance() {
            return F_attendance;
        }

        public void setF_attendance(int F_attendance) {
            this.F_attendance = F_attendance;
        }

        public String getF_my_tip() {
            return F_my_tip;
        }

        public void setF_my_tip(String F_my_tip) {
            this.F_my_tip = F_my_tip;
        }

        public String getF_avg_tip() {
            return F_avg_tip;
        }

        public void setF_avg_tip(String F_avg_tip) {
            this.F_avg_tip = F_avg_tip;
        }

        public float getF_my_percent() {
            return F_my_percent;
        }

        public void setF_my_percent(float F_my_percent) {
            this.F_my_percent = F_my_percent;
        }

        public float getF_avg_percent() {
            return F_avg_percent;
        }

        public void setF_avg_percent(float F_avg_percent) {
            this.F_avg_percent = F_avg_percent;
        }

        public int getF_icon_type() {
            return F_icon_type;
        }

        public void setF_icon_type(int F_icon_type) {
            this.F_icon_type = F_icon_type;
        }

        public String getF_leading() {
            return F_leading;
        }

        public void setF_leading(String F_leading) {
            this.F_leading = F_leading;
        }

        public String getF_title() {
            return F_title;
        }

        public void setF_title(String F_title) {
            this.F_title = F_title;
        }
    }
}
