/*
 * Plain holder for one course list entry, with a getter and setter for each field and no parsing
 * or validation. Times, dates and category codes are kept as the strings received, prices and
 * student counts as ints, and the teacher and tutors as nested objects. Unlike the course detail
 * bean, it is not Parcelable, and its order flag is named F_is_order rather than F_is_ordered, so
 * values must be copied between the two field by field.
 */
package com.dralatro.live.education.data;

import java.util.List;

/**
 * 课程列表
 */

public class CourseListDataBean {

    /**
     * F_id : 122131321
     * F_title : 新概念英语第二册(第1课-第18课)
     * F_lesson_num : 15
     * F_subject_id : 100
     * F_start_time : 2017-11-21 19:00:00
     * F_end_time : null
     * F_expiry_date : 2017-12-20
     * F_interval : 07:30
     * F_origin_price : 200
     * F_price : 100
     * F_student_num : 25
     * F_student_num_limit : 40
     * F_class_student_num : 30
     * F_term_kind： long 长期课，short 短期课
     * F_price_type： unit 单价，onemonth 按月，oneterm 按学期
     * F_teacher_info : {"F_avatar":"http://xxx","F_id":1234}
     * F_tutor_list : [{"F_avatar":"http://xxx","F_id":1234},{"F_avatar":"http://xxx","F_id":21312}]
     * F_is_order : 0
     */

    private String F_id;
    /**
     * The id is kept as text, so it keeps any leading zeros or length it arrives with and is
     * compared as a string.
     */
    private String F_title;
    private int F_lesson_num;
    private int F_subject_id;
    /**
     * Start, end, expiry and interval are raw strings. This class applies no parsing or time zone,
     * so ordering or formatting them is left to the caller.
     */
    private String F_start_time;
    private String F_end_time;
    private String F_expiry_date;
    private String F_interval;
    /**
     * Term kind and price type are free strings rather than enums. A code not listed in the class
     * comment passes through unchanged, and checks must compare by string value.
     */
    private String F_term_kind;
    private String F_price_type;
    /**
     * Original and current price are independent ints. Nothing keeps the price at or below the
     * original price, so any discount shown from them is computed by the caller.
     */
    private int F_origin_price;
    private int F_price;
    /**
     * The three student counts are separate ints, and nothing checks that F_student_num stays
     * within F_student_num_limit.
     */
    private int F_student_num;
    private int F_student_num_limit;
    private int F_class_student_num;
    /**
     * Null until set. The nested type is distinct from the teacher types in the other beans, even
     * where the fields look alike.
     */
    private FTeacherInfoBean F_teacher_info;
    /**
     * Stored and returned as the same list reference, so changes made through the getter's result
     * affect this bean.
     */
    private List<FTutorListBean> F_tutor_list;
    /**
     * An int rather than a boolean, and this class attaches no meaning to any particular value.
     */
    private int F_is_order;

    public String getF_id() {
        return F_id;
    }

    public void setF_id(String F_id) {
        this.F_id = F_id;
    }

    public String getF_title() {
        return F_title;
    }

    public void setF_title(String F_title) {
        this.F_title = F_title;
    }

    public int getF_lesson_num() {
        return F_lesson_num;
    }

    public void setF_lesson_num(int F_lesson_num) {
        this.F_lesson_num = F_lesson_num;
    }

    public int getF_subject_id() {
        return F_subject_id;
    }

    public void setF_subject_id(int F_subject_id) {
        this.F_subject_id = F_subject_id;
    }

    public String getF_start_time() {
        return F_start_time;
    }

    public void setF_start_time(String F_start_time) {
        this.F_start_time = F_start_time;
    }

    public String getF_end_time() {
        return F_end_time;
    }

    public int getF_is_order() {
        return F_is_order;
    }

    public void setF_is_order(int F_is_order) {
        this.F_is_order = F_is_order;
    }

    public void setF_end_time(String F_end_time) {
        this.F_end_time = F_end_time;
    }

    public String getF_expiry_date() {
        return F_expiry_date;
    }

    public void setF_expiry_date(String F_expiry_date) {
        this.F_expiry_date = F_expiry_date;
    }

    public String getF_interval() {
        return F_interval;
    }

    public void setF_interval(String F_interval) {
        this.F_interval = F_interval;
    }

    public int getF_origin_price() {
        return F_origin_price;
    }

    public void setF_origin_price(int F_origin_price) {
        this.F_origin_price = F_origin_price;
    }

    public int getF_price() {
        return F_price;
    }

    public void setF_price(int F_price) {
        this.F_price = F_price;
    }

    public int getF_student_num() {
        return F_student_num;
    }

    public void setF_student_num(int F_student_num) {
        this.F_student_num = F_student_num;
    }

    public int getF_student_num_limit() {
        return F_student_num_limit;
    }

    public void setF_student_num_limit(int F_student_num_limit) {
        this.F_student_num_limit = F_student_num_limit;
    }

    public int getF_class_student_num() {
        return F_class_student_num;
    }

    public void setF_class_student_num(int F_class_student_num) {
        this.F_class_student_num = F_class_student_num;
    }

    public FTeacherInfoBean getF_teacher_info() {
        return F_teacher_info;
    }

    public void setF_teacher_info(FTeacherInfoBean F_teacher_info) {
        this.F_teacher_info = F_teacher_info;
    }

    public List<FTutorListBean> getF_tutor_list() {
        return F_tutor_list;
    }

    public void setF_tutor_list(List<FTutorListBean> F_tutor_list) {
        this.F_tutor_list = F_tutor_list;
    }

    public String getF_term_kind() {
        return F_term_kind;
    }

    public void setF_term_kind(String F_term_kind) {
        this.F_term_kind = F_term_kind;
    }

    public String getF_price_type() {
        return F_price_type;
    }

    public void setF_price_type(String F_price_type) {
        this.F_price_type = F_price_type;
    }

    /**
     * Teacher reference with avatar, name and id, all kept as strings.
     */
    public static class FTeacherInfoBean {
        /**
         * F_avatar : http://xxx
         * F_id : 1234
         */

        private String F_avatar;
        private String F_name;
        private String F_id;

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

        public String getF_avatar() {
            return F_avatar;
        }

        public void setF_avatar(String F_avatar) {
            this.F_avatar = F_avatar;
        }

    }

    /**
     * Has the same three fields as FTeacherInfoBean but is a separate type. A tutor entry cannot
     * be passed where FTeacherInfoBean is expected without copying its values.
     */
    public static class FTutorListBean {
        /**
         * F_avatar : http://xxx
         * F_id : 1234
         */

        private String F_avatar;
        private String F_name;
        private String F_id;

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

        public String getF_avatar() {
            return F_avatar;
        }

        public void setF_avatar(String F_avatar) {
            this.F_avatar = F_avatar;
        }
    }
}
