package app.notes.util;

/** 定义应用使用的接口地址 */
public class ApiUrls {
    /** 应用后台服务器域名; the system property app.baseUrl points it elsewhere */
    public static String baseUrl = System.getProperty("app.baseUrl", "https://www.app.example");
    /** 静态资源域名; the system property app.staticUrl points it elsewhere */
    public static String staticUrl = System.getProperty("app.staticUrl", "https://static.app.example");
    /** 短信验证地址 */
    public static String smsUrl = baseUrl + "/nbapi/sms";
    /** 用户登录地址 */
    public static String loginUrl = baseUrl + "/nbapi/login";
    /** 手机号码校验地址 */
    public static String verifyPhoneUrl = baseUrl + "/nbapi/verifyphone";
    /** 同步笔记文件夹地址 */
    public static String folderSyncUrl = baseUrl + "/nbapi/foldersyn";
    /** 同步笔记地址 */
    public static String recordSyncUrl = baseUrl + "/nbapi/recordsyn";
    /** 上传文件地址 */
    public static String uploadFileUrl = baseUrl + "/nbapi/uploadfile";
    /** 更新用户信息地址 */
    public static String updateUserInfoUrl = baseUrl + "/nbapi/updateuserinfo";
    /** 获取用户信息地址 */
    public static String userInfoUrl = baseUrl + "/nbapi/userinfo";
    /** 删除用户地址 */
    public static String deleteUserUrl = baseUrl + "/nbapi/deleteuser";
    /** 获取网页内容地址 */
    public static String htmlContentUrl = baseUrl + "/nbapi/gethtmlcontent";
    /** 静态配置地址 */
    public static String noteConfigUrl = staticUrl + "/web/notes.json";
    /** 节日详情页面 */
    public static String festivalUrl = baseUrl + "/web/festival?ys_nav=up&name=";
    /**
     * Like the other derived URLs, this is built once at class initialisation. Reassigning baseUrl
     * later leaves it unchanged, and baseUrl must stay declared above it.
     */
    public static String todayTfPlanUrl = baseUrl + "/nbapi/todaytfplan";
}
