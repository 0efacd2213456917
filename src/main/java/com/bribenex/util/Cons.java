/*
 * Holds server addresses, relative request paths, a preference key and mutable session fields as
 * statics. The public base URLs are built once, during class initialization, from the formal
 * scheme, host and service type. The test values are declared beside them but are not assigned to
 * any of the public fields here. The session fields at the bottom are plain shared statics with no
 * locking in this class.
 */
package com.bribenex.util;

import com.bribenex.tools.bean.JyUser;

public class Cons {

/**
 * As a static final boolean this is a compile-time constant, so classes reading it keep the copied
 * value until they are recompiled.
 */
public static final boolean flag = true;

/**
 * Preference key that AppUtils.getAppToken reads the token from.
 */
public static final String SP_APP_AUTHOR_TOKEN = "SP_APP_AUTHOR_TOKEN";

private static final String TEST_HTTPHEAD = "http://";// 测试地址头
private static final String FORMAL_HTTPHEAD = "https://";// 正式地址头

private static final String TEST_HostIP = "apitest.vendor.example";// 测试地址

private static final String FORMAL_HostIP = "api.vendor.example";// 正式地址

private static final int TEST_HOSTPORT = 8389;// 测试地址端口号

private static final String TEST_RMS_URL = "http://apitest.vendor.example:8389";// 测试环境
public static final String FORMAL_RMS_URL = "https://api.vendor.example";// 正式地址

private static final String TEST_CMS_URL = "http://apitest.vendor.example:8190";// 测试地址
private static final String FORMAL_CMS_URL = "https://ia.vendor.example";// 正式地址

private static final String TEST_AIOT_URL = "https://aiot-test.vendor.example";// 测试地址
private static final String FORMAL_AIOT_URL = "https://aiot.vendor.example";// 正式地址

/**
 * Starts empty and is filled by the static block below. Static initializers run in textual order,
 * so HTTPHEAD and HostIP already hold the formal values at that point.
 */
public static String DEFAULTHOST = "";
public static String DEFAULTHOST_URL = "";
public static String AIOT_URL = "";
public static String CMS_URL = FORMAL_CMS_URL;
public static String HTTPHEAD = FORMAL_HTTPHEAD;
public static String HostIP = FORMAL_HostIP;
/**
 * Never assigned here, so it keeps the int default of 0.
 */
public static int HOSTPORT;
public static String RMS_URL = FORMAL_RMS_URL;

/**
 * Read only once, while the class initializes. Changing it later does not rebuild DEFAULTHOST.
 */
public static String SERVICETYPE = "/ia";

static {
    DEFAULTHOST = HTTPHEAD + HostIP + SERVICETYPE;
    // Gives the same text as FORMAL_RMS_URL.
    DEFAULTHOST_URL = HTTPHEAD + HostIP;
    AIOT_URL = FORMAL_AIOT_URL;
}

public static final String K520 = "38526";
public static final String YSH_D611 = "40094";

public static final String APP_TYPE_FIX = "vendor";

/** 注册URL */
public static final String REGISTENER_URL = "/rms/business/v3/device/api/devinfo/nfc/register";

/** 查询URL */
public static final String SELECT_URL = "/rms/business/v3/device/api/sncode/dailycount";
/** 生产检测URL */
public static final String producationCheck_URL = "/rms/business/v3/device/api/sncode/deviceinfo/get";

/** 修改绑定时间 **/
public static final String MODLEURL_CHANGEURL = "/rms/business/v3/device/api/sncode/updatetime";

/** 绑定设备 **/
public static final String BINDDEV = "/rms/business/v3/device/api/sncode/relationsncode";

/** 产测流程 */
public static final String check_url = "/rms/business/v3/device/api/sncode/testdev";

/** 出货数量 */
public static final String getopreatingcount = "/rms/business/v3/device/api/sncode/getopreatingcount";

/** 出货记录 */
public static final String getsncodeoperating = "/rms/business/v3/device/api/sncode/getsncodeoperating";

/** 生产信息 */
public static final String getmodelbymaterielcode = "/rms/business/v3/device/api/sncode/getmodelbymaterielcode";

/** 华为信息 */
public static final String gethuaweiopreatingcount = "/rms/huawei/device/bind/count";

/** 华为标签 */
public static final String huaweiTag = "/rms/huawei/device/bind/tag";

/** 解除绑定 */
public static final String RELIEVE_BINDDEV = "/rms/business/v3/device/api/sncode/disrelationsncode";

// RMS
/** 获取web-auth URL */
public static final String TOKEN_URL = "/rms/business/v3/app/api/auth/token/get";
/** 获取验证码 URL */
public static final String NEW_GET_CODE = "/rms/business/v3/user/api/vcode/get";
/** 三方登陆URL */
public static final String NEW_THREE_FAST_LOGIN = "/rms/business/v3/user/api/login/mobile";

/** 仓库URL **/
public static final String SELECT_NUMBER_URL = "/rms/business/v3/device/api/sncode/getdevinfo";

/** 工具权限 **/
public static final String Authority = "/rms/business/v3/user/produce/tool/query/functions";

/** 通过物料条码获取机型 **/
public static final String PTSCODE_JOYOUNG = "/rms/business/v3/device/api/sncode/getmodelbymaterielcode";

// 产测辅助工具共享数据
public static String sessionkey = null;
// sessionID 产品测试辅助工具
public static String sessionId = null;

public static String msdnForMobileId = "";

// 动态数据Key
public static String dataKey = null;

/**
 * volatile makes writes visible to other threads at once. The other session fields in this class
 * lack that guarantee.
 */
public static volatile String sessionKey = null;

/**
 * Stays null until some code assigns a user.
 */
public static JyUser user = null;

public static String KEY_LOGINTIME = "loginTime";

public static String mobilenum = "";
}
