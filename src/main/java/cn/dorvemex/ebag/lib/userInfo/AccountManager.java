package cn.dorvemex.ebag.lib.userInfo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManager {
	
	/**
	 * Returns null when the resolver gives no cursor, when no row has id 1, or when the query
	 * throws before the bean is created; an exception after that point still returns the partly
	 * filled bean.
	 */
	public static EBagAccountBean getEbagAccount(Context context) {
		Uri uri = Uri.parse("content://" + Constants.AUTHORITY + "/" + Constants.USER_INFO_TABLE_NAME);
		Cursor cursor = null;
		EBagAccountBean userBean = null;
		try {
			// A null projection fetches all columns, and the selection "id=?" with argument "1"
			// limits the result to the row whose id is 1.
			cursor = context.getContentResolver().query(uri, null, Constants.ID + "=?", new String[]{1 + ""}, null);
			if (cursor == null)
				return null;
			if (cursor.moveToFirst()) {
				userBean = new EBagAccountBean();
				userBean.setSessionId(cursor.getString(cursor.getColumnIndex(Constants.SESSION_ID)));
				userBean.setSessionName(cursor.getString(cursor.getColumnIndex(Constants.SESSION_NAME)));
				userBean.setStudentAvatar(cursor.getString(cursor.getColumnIndex(Constants.STUDENT_AVATAR)));
				userBean.setStudentId(cursor.getString(cursor.getColumnIndex(Constants.STUDENT_ID)));
				userBean.setStudentName(cursor.getString(cursor.getColumnIndex(Constants.STUDENT_NAME)));
				userBean.setUnionId(cursor.getString(cursor.getColumnIndex(Constants.UNION_ID)));
				userBean.setUserAccount(cursor.getString(cursor.getColumnIndex(Constants.USER_ACCOUNT)));
				userBean.setUserClassId(cursor.getString(cursor.getColumnIndex(Constants.USER_CLASS_ID)));
				userBean.setUserClassName(cursor.getString(cursor.getColumnIndex(Constants.USER_CLASS_NAME)));
				userBean.setUserGender(cursor.getString(cursor.getColumnIndex(Constants.USER_GENDER)));
				userBean.setUserGradeId(cursor.getInt(cursor.getColumnIndex(Constants.USER_GRADE_ID)));
				userBean.setUserNo(cursor.getString(cursor.getColumnIndex(Constants.USER_NO)));
				userBean.setUserSchoolId(cursor.getInt(cursor.getColumnIndex(Constants.USER_SCHOOL_ID)));
				userBean.setUserSchoolName(cursor.getString(cursor.getColumnIndex(Constants.USER_SCHOOL_NAME)));
				userBean.setTermFlag(cursor.getString(cursor.getColumnIndex(Constants.TERM_FLAG)));
				String bookInfos = cursor.getString(cursor.getColumnIndex(Constants.BOOKS_INFO));
				
				// The raw JSON text is stored before parsing, so it stays on the bean even when
				// the parse below fails.
				userBean.setBookInfoStr(bookInfos);
				if (bookInfos != null) {
					// This inner try keeps a malformed books_info from discarding the other
					// fields. For example, [{"FBookId":3,"FSubjectId":2,"FTitle":"Math"}] yields
					// one BookInfo with book 3, subject 2 and title "Math".
					try {
						ArrayList<EBagAccountBean.BookInfo> infos = new ArrayList<>();
						JSONArray infosArray = new JSONArray(bookInfos);
						JSONObject infoJson;
						EBagAccountBean.BookInfo info;
						for (int i = 0; i < infosArray.length(); i ++) {
							info = new EBagAccountBean.BookInfo();
							// Each element must be an object holding all three keys, or
							// getInt/getString throws. Because setBookInfos runs only after the
							// loop, one bad element leaves the whole list unset.
							infoJson = (JSONObject) infosArray.get(i);
							info.setBookId(infoJson.getInt("FBookId"));
							info.setSubjectId(infoJson.getInt("FSubjectId"));
							info.setTitle(infoJson.getString("FTitle"));
							infos.add(info);
						}
						userBean.setBookInfos(infos);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Every exception inside the try is caught, so this line runs on both success and failure
		// paths and closes the cursor in both.
		if (cursor != null)
			cursor.close();
		return userBean;
	}

	/**
	 * usable starts at 0, so a missing provider, a missing row 1 or a failed query all yield
	 * false.
	 */
	public static boolean isUsable(Context context) {
		Uri uri = Uri.parse("content://" + Constants.AUTHORITY + "/" + Constants.USER_INFO_TABLE_NAME);
		Cursor cursor = null;
		int usable = 0;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{Constants.ACCOUNT_USABLE}, Constants.ID + "=?", new String[]{1 + ""}, null);
			if (cursor == null)
				return false;
			if (cursor.moveToFirst()) {
				usable = cursor.getInt(cursor.getColumnIndex(Constants.ACCOUNT_USABLE));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null)
			cursor.close();
		return usable != 0;
	}

	/**
	 * Follows the same pattern as isUsable, reading only is_relation from row 1 and returning
	 * false when nothing can be read.
	 */
	public static boolean isRelation(Context context) {
		Uri uri = Uri.parse("content://" + Constants.AUTHORITY + "/" + Constants.USER_INFO_TABLE_NAME);
		Cursor cursor = null;
		int isRelation = 0;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{Constants.IS_RELATION}, Constants.ID + "=?", new String[]{1 + ""}, null);
			if (cursor == null)
				return false;
			if (cursor.moveToFirst()) {
				isRelation = cursor.getInt(cursor.getColumnIndex(Constants.IS_RELATION));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null)
			cursor.close();
		return isRelation != 0;
	}
}
