/*
 * Holds the server address bases and the request URL templates built on them, along with fixed
 * keys, directory names and other string settings. The static bases come from one domain and can
 * be rebuilt at runtime by setHttpDomain. Instance URL fields are concatenated from
 * INTERFACE_URL_BASE when a Constant is constructed. An instance created after setHttpDomain
 * therefore uses the new domain, while one created before keeps the old one. Templates with %n$
 * placeholders are filled with String.format.
 */
package com.garrora.kaoyanpro;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constant {

	/**
	 * Ignores null, empty or under-four-character input, and any value without a dot, because
	 * matches() needs the whole string to fit .*[.].*. For example, "abc.de" (six characters, one
	 * dot) passes and each base becomes its scheme and subdomain prefix followed by abc.de, while
	 * "abcd" has no dot and changes nothing.
	 */
	public static void setHttpDomain(String domain) {
		if (TextUtils.isEmpty(domain)  || domain.length()<4)return;
		String regStr = ".*[.].*$";
		Pattern pattern = Pattern.compile(regStr);
		Matcher matcher = pattern.matcher(domain);
		if (matcher.matches()) {
			INTERFACE_URL_DOMAIN = domain;
			INTERFACE_URL_BASE = "http://mapi." + INTERFACE_URL_DOMAIN;
			INTERFACE_URL_DOMAIN = domain;
			INTERFACE_URL_BASE = "http://mapi." + INTERFACE_URL_DOMAIN;
			INTERFACE_URL_BASE_BANG = "http://bang." + INTERFACE_URL_DOMAIN;
			INTERFACE_URL_BASE_BBS = "http://bbs." + INTERFACE_URL_DOMAIN;
			// The share icon is built from the bang base, so it is rebuilt here too. Instance URL
			// fields and INTERFACE_URL_CHECKVERSION are left as they were.
			URL_SHARE_DEFAULT_IMAGE = INTERFACE_URL_BASE_BANG + "/style/img/bang/icon_192.png";
		}

	}

	/**
	 * Static fields initialize in textual order, so this must stay above the bases built from it,
	 * or they would concatenate null.
	 */
	private static String INTERFACE_URL_DOMAIN = "studyportal.example";
	public static String INTERFACE_URL_BASE = "http://mapi."
			+ INTERFACE_URL_DOMAIN;

	public static String INTERFACE_URL_BASE_BANG = "http://bang."
			+ INTERFACE_URL_DOMAIN;

	public static String INTERFACE_URL_BASE_BBS = "http://bbs."
			+ INTERFACE_URL_DOMAIN;

	/**
	 * Instance fields read INTERFACE_URL_BASE at construction time, not at use, so later domain
	 * changes do not reach existing instances.
	 */
	public String INTERFACE_URL_POST_ADDCOLLECTION = INTERFACE_URL_BASE
			+ "/user/coll/add?";
	
	public String INTERFACE_URL_POST_DELETECOLLECTION = INTERFACE_URL_BASE
			+ "/user/coll/del?";
	
	/**
	 * %1$s takes idtype and %2$d takes skip. %2$d needs an integer argument; String.format throws
	 * IllegalFormatConversionException if it is given a String.
	 */
	public String INTERFACE_URL_GET_COLLECTIONLIST = INTERFACE_URL_BASE
			+ "/user/coll/list?idtype=%1$s&skip=%2$d&psize=20";
	
	public String INTERFACE_URL_IMG_CREATE = INTERFACE_URL_BASE
			+ "/atth/go/";

	// 考研资讯
	public String INTERFACE_URL_GET_NEWSLIST_RUESTION = INTERFACE_URL_BASE
			+ "/news/article/list?cid="
			+ 98;

	public String INTERFACE_URL_GET_NEWDETAIL = INTERFACE_URL_BASE
			+ "/news/article/get?id=%1$s";
	
	//获取二维码的URL
	 public String INTERFACE_URL_GET_EWMURL=INTERFACE_URL_BASE+ "/atth/qr/";
	 
	//注册环信
	public String INTERFACE_URL_POST_REGISTER_HUANXIN_URL = INTERFACE_URL_BASE
				+ "/fudao/message/register"; 

	// 用户(老师&学生)的头像上传
	public String INTERFACE_URL_POST_HEADER_UPLOAD = INTERFACE_URL_BASE
			+ "/user/avatar/add?type=3";
	
	// 获取老师图像
	public String INTERFACE_URL_GET_TEACHER_HEADERIMAGE = INTERFACE_URL_BASE
			+ "/atth/tch/";
	
	public String INTERFACE_URL_GET_HEADERIMAGE = INTERFACE_URL_BASE
			+ "/atth/u/";

	public String INTERFACE_URL_POST_UPDATEPERFECTINFO = INTERFACE_URL_BASE
			+ "/teacher/user/add?";

	public String INTERFACE_URL_GET_EXAMYEAR = INTERFACE_URL_BASE
			+ "/misc/year/list?";

	/**
	 * A single %1$s placeholder, filled with the uid.
	 */
	public String INTERFACE_URL_GET_USERINFO = INTERFACE_URL_BASE
			+ "/teacher/user/get?uid=%1$s";

	/**
	 * Two placeholders in order: openid first, then type.
	 */
	public String INTERFACE_URL_GET_THIRDPARTUSERINFO = INTERFACE_URL_BASE
			+ "/user/login/isbind?openid=%1$s&type=%2$s";

	public String INTERFACE_URL_LOGIN = INTERFACE_URL_BASE
			+ "/teacher/user/login?";

	public String INTERFACE_URL_LOGOUT = INTERFACE_URL_BASE
			+ "/user/logout?";

	public String INTERFACE_URL_POST_REGISTER = INTERFACE_URL_BASE
			+ "/user/register/add?";

	public String INTERFACE_URL_GET_TERMOFSERVICE = INTERFACE_URL_BASE
			+ "/misc/siteinfo/clause?";
	/**
	 * Built on the bbs base rather than the API base, so it follows the bbs subdomain.
	 */
	public String FIND_PASSWORD_URL = INTERFACE_URL_BASE_BBS
			+ "/member.php?mod=lostpasswd&from=mobile&mobile=2";
	/**
	 * %1$s and %2$s fill tid and token, in that order.
	 */
	public String INTERFACE_URL_GET_REQUESTPULLCONFIG = INTERFACE_URL_BASE
			+ "/misc/push/get?tid=%1$s&token=%2$s";

	public String INTERFACE_URL_POST_SETPULLCONFIG = INTERFACE_URL_BASE
			+ "/misc/push/set?";

	public String INTERFACE_URL_POST_ADDPULLCONFIG = INTERFACE_URL_BASE
			+ "/misc/push/add?";

	// 推送反馈统计
	public String INTERFACE_URL_GET_PUSHFEEDBACK = INTERFACE_URL_BASE
			+ "/misc/push/hits?taskid=%1$s&type=%2$s&id=%3$s&act=%4$s&tid=2";

	// 钱包详情
	public String INTERFACE_URL_GET_WALLETDETAIL = INTERFACE_URL_BASE
			+ "/teacher/user/fee?skip=%1$s&psize=20";

	// 收到评论列表
	public String INTERFACE_URL_GET_RECEIVECOMMENT = INTERFACE_URL_BASE
			+ "/teacher/comment/list?skip=%1$s&psize=20";

	// 关于我们
	public String INTERFACE_URL_GET_ABOUTUSINFO = INTERFACE_URL_BASE
			+ "/misc/siteinfo/about?";

	// 关于我们--推荐应用接口
	public String INTERFACE_URL_GET_RECOMMENDED_APP = INTERFACE_URL_BASE
			+ "/misc/app/list?tid=2&skip=%1$d&psize=10";

	// 关于我们--推荐应用链接
	public String INTERFACE_URL_GET_RECOMMENDED_APP_URL = INTERFACE_URL_BASE
			+ "/misc/app/down?id=%1$s";

	// 关于我们--推荐应用icon
	public String INTERFACE_URL_GET_APP_ICON = INTERFACE_URL_BASE + "/atth/p/";

	// 认证获取信息
	public String INTERFACE_URL_GET_AUTHINFO = INTERFACE_URL_BASE
			+ "/teacher/user/get?type=%1$s";

	// 认证提交信息
	public String INTERFACE_URL_POST_AUTHINFO = INTERFACE_URL_BASE
			+ "/teacher/user/add?";

	// 上传认证材料
	public String INTERFACE_URL_POST_UPLOADAUTH_IMG = INTERFACE_URL_BASE
			+ "/teacher/user/addpic?type=%1$s";

	// 获取审核照
	public String INTERFACE_URL_GET_AUTH_IMG = INTERFACE_URL_BASE
			+ "/teacher/user/pic/%1$s_360.png";

	// 根据考试类型获取院校列表
	public String INTERFACE_URL_GET_SCHOOLLIST = INTERFACE_URL_BASE
			+ "/misc/school/list?type=%1$s&skip=0&psize=200000";

	// 专业列表
	public String INTERFACE_URL_GET_MAJORLIST = INTERFACE_URL_BASE
			+ "/misc/major/list?";

	// 任务列表
	public String INTERFACE_URL_GET_TASKLIST = INTERFACE_URL_BASE
			+ "/teacher/task/list?skip=%1$d&psize=20&type=%2$s";

	// 任务详情
	public String INTERFACE_URL_GET_TASKINFO = INTERFACE_URL_BASE
			+ "/teacher/task/get?tid=%1$s";

	// 任务添加
	public String INTERFACE_URL_POST_TASKADD = INTERFACE_URL_BASE
			+ "/teacher/task/add?";

	// 我接受到某个学生的任务
	public String INTERFACE_URL_GET_MYRECEIVE_TASK = INTERFACE_URL_BASE
			+ "/teacher/task/my?skip=%1$d&psize=20";

	public String INTERFACE_URL_POST_REJECT_TASK = INTERFACE_URL_BASE
			+ "/teacher/task/reject?";

	// 订单列表
	public String INTERFACE_URL_GET_ORDERLIST = INTERFACE_URL_BASE
			+ "/teacher/order/list?skip=%1$d&psize=20&type=%2$s";

	// 订单详情
	public String INTERFACE_URL_GET_ORDERINFO = INTERFACE_URL_BASE
			+ "/teacher/order/get?ordersn=%1$s";

	// ——》 课程首页面 ——《
	// 我的课程列表
	public String INTERFACE_URL_GET_COURSELIST = INTERFACE_URL_BASE
			+ "/teacher/course/list?skip=%1$d&psize=20&type=%2$s";

	// 我的课程详情
	public String INTERFACE_URL_GET_COURSEINFO = INTERFACE_URL_BASE
			+ "/teacher/course/get?id=%1$s";

	// 课程任务类型
	public String INTERFACE_URL_GET_COURSETYPE = INTERFACE_URL_BASE
			+ "/fudao/task/types?type=2";

	// 课程添加
	public String INTERFACE_URL_POST_COURSEADD = INTERFACE_URL_BASE
			+ "/teacher/course/add?";

	// 课程上架/下架
	public String INTERFACE_URL_POST_COURSEUP_OR_DOWN = INTERFACE_URL_BASE
			+ "/teacher/course/state";

	// 我的时间表

	// 月-时间表
	public String INTERFACE_URL_GET_TIMETABLE = INTERFACE_URL_BASE
			+ "/teacher/schedule/list?month=%1$s";

	// 时间详情
	public String INTERFACE_URL_GET_TIMETABLEINFO = INTERFACE_URL_BASE
			+ "/teacher/schedule/get?id=%1$s";

	// 添加一项时间
	public String INTERFACE_URL_POST_TIMETABLEADD = INTERFACE_URL_BASE
			+ "/teacher/schedule/add?";

	// 首页面获取是否有待审核任务
	public String INTERFACE_URL_GET_HOMENOTICE = INTERFACE_URL_BASE
			+ "/user/remind?tid=%1$s";

	/**
	 * A full fixed address that is not derived from INTERFACE_URL_DOMAIN, so setHttpDomain does
	 * not change it.
	 */
	public static String INTERFACE_URL_CHECKVERSION = "http://mapi.appportal.example/misc/version?id=12";

	// cookie名称
	public static String COOKIE_NAME = "FDX_auth";

	/**
	 * Starts with a space and carries one %1$s placeholder, filled with String.format.
	 */
	public static String WEBVIEW_USERAGENT_STR = " MelriNiaClub-Android/%1$s";

	public static String BLANK = "        ";

	// 该TID将会在包含的服务器请求中生效
	public static String ANDROID_APP_ID = "12";

	/**
	 * Both this key and TURN_FROM_PUSH_DATA hold their own field names as values.
	 */
	public static String IS_TURN_FROM_PUSH = "IS_TURN_FROM_PUSH";

	public static String TURN_FROM_PUSH_DATA = "TURN_FROM_PUSH_DATA";

	/**用于保存下载的图片的文件夹*/
	public static String DOWNLOAD_IMAGE_DIR = "/muchong/pic/";

	// 建议
	public String INTERFACE_URL_SUGGESTION = INTERFACE_URL_BASE
			+ "/misc/feedback/add?";
	// 建议列表
	public String INTERFACE_URL_GET_SUGGESTION_LIST = INTERFACE_URL_BASE
			+ "/misc/feedback/list?ids=%1$s&skip=0&psize=20";
	// 0是帮过客，2是学员，1老师
	public static String SUGGESTION_TYPE = "2";

	/**
	 * Depends on INTERFACE_URL_BASE_BANG being initialized above it in textual order;
	 * setHttpDomain recomputes it together with that base.
	 */
	public static String URL_SHARE_DEFAULT_IMAGE = INTERFACE_URL_BASE_BANG
			+ "/style/img/bang/icon_192.png"; // 默认分享icon
	
	
	// 用户头像临时目录
	public static String USER_HEADER_TEMP_DIR = "header-images";
	
	// 申请审核图（证件照）
	public static String AUTH_TEMP_DIR = "auth-images";
	
	public static String KAOYANBANG_WEIBO_ACCOUNT = "考研帮App";
}
