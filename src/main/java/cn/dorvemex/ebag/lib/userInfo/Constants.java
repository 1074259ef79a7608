/*
 * Holds the content-provider authority, table name and column keys for the user-info store.
 * AccountManager builds its content URI from AUTHORITY and USER_INFO_TABLE_NAME and uses the
 * column keys in its projections and selections.
 */
package cn.dorvemex.ebag.lib.userInfo;

public class Constants {
	public static final String AUTHORITY = "cn.dorvemex.ebag.UserInfoProvider";

	public static final String USER_INFO_TABLE_NAME = "user_info_table";
	/**
	 * Key column; AccountManager always selects the row whose id equals 1.
	 */
	public static final String ID = "id";
	public static final String ACCOUNT_USABLE = "account_usable";
	public static final String SESSION_ID = "session_id";
	public static final String SESSION_NAME = "session_name";

	public static final String STUDENT_AVATAR = "student_avatar";

	public static final String STUDENT_ID = "student_id";

	public static final String STUDENT_NAME = "student_name";

	public static final String UNION_ID = "union_id";

	public static final String IS_RELATION = "is_relation";      //是否有家长

	public static final String USER_ACCOUNT = "user_account";

	public static final String USER_CLASS_ID = "user_class_id";

	public static final String USER_CLASS_NAME = "user_class_name";

	public static final String USER_GENDER = "user_gender";

	/**
	 * Read with getInt, as is user_school_id, while the other columns are read as strings.
	 */
	public static final String USER_GRADE_ID = "user_grade_id";

	public static final String USER_NO = "user_no";

	public static final String USER_SCHOOL_ID = "user_school_id";

	public static final String USER_SCHOOL_NAME = "user_school_name";

	/**
	 * Holds JSON array text whose elements carry FBookId, FSubjectId and FTitle.
	 */
	public static final String BOOKS_INFO = "books_info";      //当前学期的所有科目

	public static final String TERM_FLAG = "term_flag";        //上课学期
}
