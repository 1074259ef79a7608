package com.dralatro.live.education;

/**
 * Addresses of the app's servers. All of them point at one server, set by the system property
 * "education.server" (default this machine); RabbitMQ's host by "education.rabbitmq.host".
 */
public final class AppConf {

    /** Base of every REST API and web page; ends with "/". */
    public static final String server = withSlash(System.getProperty("education.server", "http://localhost:8360/"));

    public static final String endpointLive = server;
    public static final String teachingUrl = server;
    public static final String achievementUrl = server;
    public static final String activitiesUrl = server;
    public static final String creditUrl = server;
    public static final String questionUrl = server;
    public static final String learningStatisticUrl = server;
    public static final String getLogsUrl = server;
    public static final String endpointUserCache = server;
    public static final String endpointRoom = server;
    public static final String endpointRtn = server;
    public static final String interactiveRoomLiveV2 = server;

    /** Study report page; the caller appends "ucid=..&lessonid=..". */
    public static final String studyReportUrl = server + "web/studyreport?";
    /** Credit rank page; the caller appends "uid=..". */
    public static final String creditRankUrl = server + "web/creditrank?";
    /** Function introduction page; the caller appends "?uid=..". */
    public static final String functionIntroductionUrl = server + "web/functionintro";
    public static final String protocol = server + "web/protocol";
    public static final String privacyUrl = server + "web/privacy";
    /** Credit strategy page. */
    public static final String creditStrategyUrl = server + "web/strategy";
    /** Timetable page; the caller appends the student id. */
    public static final String timetableUrl = server + "web/timetable?sid=";

    /** Where the web pages' pictures are uploaded (Qiniu form upload), over the server's scheme. */
    public static final com.qiniu.android.common.Zone uploadZone =
            new com.qiniu.android.common.FixedZone(new String[]{java.net.URI.create(server).getAuthority()});
    public static final boolean uploadHttps = server.startsWith("https:");

    /** Where the preview videos are served. */
    public static final String liveDomain = server;

    /** Folders under ".Education" on external storage for the banned-word list and its patches. */
    public static final String banDir = "ban";
    public static final String patchDir = "patch";

    public static final int timSdkAppId = 1400000000;
    public static final String timAdmin = "administrator";

    public static final String rabbitMQDomain = System.getProperty("education.rabbitmq.host", "localhost");
    public static final int rabbitMQPort = 5672;
    public static final String rabbitMQUsername = "guest";
    public static final String rabbitMQPassword = "guest";
    public static final String rabbitMQVHost = "/";
    /** Present on every broker, so nothing has to declare it. */
    public static final String rabbitMQExchange = "amq.topic";

    private AppConf() {
    }

    public static String getStudyReportUrl() {
        return studyReportUrl;
    }

    public static String getCreditRankUrl() {
        return creditRankUrl;
    }

    public static String getFunctionIntroductionUrl() {
        return functionIntroductionUrl;
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
