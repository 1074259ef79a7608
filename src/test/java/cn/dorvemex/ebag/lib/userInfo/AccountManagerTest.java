package cn.dorvemex.ebag.lib.userInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /** The e-schoolbag app's provider as it answers for its one account row. */
    public static class SchoolbagProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] columns = {Constants.ID, Constants.ACCOUNT_USABLE, Constants.IS_RELATION, Constants.SESSION_ID,
                    Constants.SESSION_NAME, Constants.STUDENT_AVATAR, Constants.STUDENT_ID, Constants.STUDENT_NAME,
                    Constants.UNION_ID, Constants.USER_ACCOUNT, Constants.USER_CLASS_ID, Constants.USER_CLASS_NAME,
                    Constants.USER_GENDER, Constants.USER_GRADE_ID, Constants.USER_NO, Constants.USER_SCHOOL_ID,
                    Constants.USER_SCHOOL_NAME, Constants.BOOKS_INFO, Constants.TERM_FLAG};
            MatrixCursor cursor = new MatrixCursor(columns);
            if ("id=?".equals(selection) && "1".equals(args[0])) {
                cursor.addRow(new Object[]{1, 1, 0, "s1", "session", "a.png", "10002", "王芳", "u1", "wangfang", "c1",
                        "八年级(1)班", "F", 8, "N01", 7, "实验中学",
                        "[{\"FBookId\":3,\"FSubjectId\":4,\"FTitle\":\"物理八上\"}]", "1"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void withoutTheSchoolbagAppThereIsNoAccount() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(AccountManager.getEbagAccount(context));
        assertFalse(AccountManager.isUsable(context));
        assertFalse(AccountManager.isRelation(context));
    }

    @Test
    public void theSchoolbagAccountIsRead() {
        Robolectric.setupContentProvider(SchoolbagProvider.class, Constants.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        EBagAccountBean account = AccountManager.getEbagAccount(context);
        assertEquals("10002", account.getStudentId());
        assertEquals("王芳", account.getStudentName());
        assertEquals("a.png", account.getStudentAvatar());
        assertTrue(AccountManager.isUsable(context));
        assertFalse(AccountManager.isRelation(context));
    }
}
