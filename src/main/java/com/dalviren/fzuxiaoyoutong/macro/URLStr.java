package com.dalviren.fzuxiaoyoutong.macro;

/**
 * Server endpoints, all built on one base address so that changing normalBaseStr moves every API
 * call except protocolUrl. The base is the system property alumni.base when it is set, and
 * protocolUrl the system property alumni.protocol.
 */
public class URLStr {
    private static final String normalBaseStr = System.getProperty("alumni.base", "https://api.alumni.example/v1");
    public static final String loginUrl = normalBaseStr + "/users/login";//登录
    public static final String registerSendMsg = normalBaseStr + "/users/register/sendSmsCode";//发送验证码
    public static final String registerUrl = normalBaseStr + "/users/register";//用户注册
    public static final String changetelSendMsg =  normalBaseStr + "/users/phone/replace/sendSmsCode";//发送验证码
    public static final String changeTel =  normalBaseStr + "/users/phone/replace";//换绑手机
    public static final String forgetSendMsg =  normalBaseStr + "/users/password/reset/sendSmsCode";//发送验证码（忘记密码用）
    public static final String forgetPassword =  normalBaseStr + "/users/password/reset";//忘记密码
    public static final String updateUserInfo = normalBaseStr + "/users/profile";//用户信息更新
    public static final String postActivity = normalBaseStr + "/activities";//活动发布
    public static final String getUserLevel = normalBaseStr + "/identity/authlevel";//获取用户等级
    public static final String getCertificationStatus = normalBaseStr + "/identity/identity_status";//获取当前认证状态
    /**
     * Ends with "/", so callers append the activity id directly, e.g. getActivityinfo + "12" gives
     * ".../activities/12".
     */
    public static final String getActivityinfo = normalBaseStr + "/activities/";//获取活动详情
    public static final String getActivitylist = normalBaseStr + "/activities";//获取活动列表
    /**
     * The query string is already part of the constant, so callers must add further parameters
     * with "&", not "?".
     */
    public static final String getActivityTop = normalBaseStr + "/activities?top=true";//获取置顶列表
    public static final String getNewsTop = normalBaseStr + "/news/top";//获取热点置顶列表
    public static final String getNews = normalBaseStr + "/news";//获取热点
    public static final String firstLevelUrl = normalBaseStr + "/identity/level_one";//一级认证
    /**
     * Ends with "/", so the user identifier is appended directly to this string.
     */
    public static final String getOtherInfo = normalBaseStr + "/users/getOtherInfo/";//获取其他人信息
    public static final String getCollectActivity = normalBaseStr + "/users/activities/collect";//获得收藏的活动
    public static final String getPostedActivity = normalBaseStr + "/users/activities/post";//获得发布的活动
    public static final String getSignupActivity = normalBaseStr + "/users/activities/sign_up";//获得报名的活动
    public static final String getInfoByToken = normalBaseStr + "/users/info";//根据token，获取个人信息
    public static final String getXiaoYouHuiInfo = normalBaseStr + "/xyh/info";//获取小友汇信息
    public static final String AppealUrl =  normalBaseStr + "/identity/statement";//申诉
    /**
     * Ends with "/", so callers append the news id directly.
     */
    public static final String alumniActivity = normalBaseStr + "/alumniActivity/";//企业资讯详情、删除
    public static final String collectAlumniActivity = normalBaseStr + "/alumniActivity/collect/";//企业资讯点赞
    public static final String alumniActivityRecordInfo = normalBaseStr + "/alumniActivityRecord/info/";//企业资讯审核记录
    /**
     * New news is posted here; a modification is put to this address + "/" + news id.
     */
    public static final String alumniActivityRecordStatement = normalBaseStr + "/alumniActivityRecord/statement";//企业资讯提交审核
    public static final String alumniInfo = normalBaseStr + "/alumni/info/";//认证企业信息
    public static final String alumni = normalBaseStr + "/alumni/";//认证企业信息修改
    public static final String alumniIdentityStatement = normalBaseStr + "/alumniIdentity/statement";//企业认证申请
    /**
     * Ends with "/", so callers append the path segment after it.
     */
    public static final String activityAboutUrl =  normalBaseStr + "/users/activities/";//获取收藏/报名信息
    public static final String uploadImage =  normalBaseStr + "/files";//上传图片
    public static final String UpdateApp =  normalBaseStr + "/latest_version/android";//app升级
    public static final String getMajorInfo =  normalBaseStr + "/academies/majors";//获取学院专业信息
    public static final String getXiaoYouHuiList =  normalBaseStr + "/xyh/list";//获取小友汇列表
    public static final String modifyPassword = normalBaseStr + "/users/password";//修改密码
    public static final String feedBack = normalBaseStr + "/users/feedbacks";//意见反馈
    public static final String auditPersonList = normalBaseStr + "/admin/aduitrecord/list";//校友认证待审核列表
    /**
     * Ends with "/", so callers append the record id directly.
     */
    public static final String auditPersonRecord = normalBaseStr + "/admin/aduitrecord/";//校友认证申请详情
    public static final String auditPersonOp = normalBaseStr + "/admin/op";//校友认证审核
    public static final String auditEnterpriseList = normalBaseStr + "/alumniIdentity/list";//校企认证待审核列表
    /**
     * Ends with "/", so callers append the record id directly.
     */
    public static final String auditEnterpriseInfo = normalBaseStr + "/alumniIdentity/info/";//校企认证申请详情
    public static final String auditEnterpriseOp = normalBaseStr + "/admin/op/byAlumni";//校企认证审核
    /**
     * Full address that does not use normalBaseStr, so changing the base leaves this link
     * unchanged.
     */
    public static final String protocolUrl =  System.getProperty("alumni.protocol", "https://api.alumni.example/agreement.html");//协议


}
