package cn.dorvemex.ebag.lib.userInfo;

import java.util.ArrayList;

/**
 * The e-bag account row read from the e-bag app's user info provider.
 */
public class EBagAccountBean {

    private String sessionId;
    private String sessionName;
    private String studentAvatar;
    private String studentId;
    private String studentName;
    private String unionId;
    private String userAccount;
    private String userClassId;
    private String userClassName;
    private String userGender;
    private int userGradeId;
    private String userNo;
    private int userSchoolId;
    private String userSchoolName;
    private String termFlag;
    private String bookInfoStr;
    private ArrayList<BookInfo> bookInfos;

    public String getStudentAvatar() {
        return studentAvatar;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public void setStudentAvatar(String studentAvatar) {
        this.studentAvatar = studentAvatar;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserClassId(String userClassId) {
        this.userClassId = userClassId;
    }

    public void setUserClassName(String userClassName) {
        this.userClassName = userClassName;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public void setUserGradeId(int userGradeId) {
        this.userGradeId = userGradeId;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public void setUserSchoolId(int userSchoolId) {
        this.userSchoolId = userSchoolId;
    }

    public void setUserSchoolName(String userSchoolName) {
        this.userSchoolName = userSchoolName;
    }

    public void setTermFlag(String termFlag) {
        this.termFlag = termFlag;
    }

    public void setBookInfoStr(String bookInfoStr) {
        this.bookInfoStr = bookInfoStr;
    }

    public void setBookInfos(ArrayList<BookInfo> bookInfos) {
        this.bookInfos = bookInfos;
    }

    public static class BookInfo {
        private int bookId;
        private int subjectId;
        private String title;

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public void setSubjectId(int subjectId) {
            this.subjectId = subjectId;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
