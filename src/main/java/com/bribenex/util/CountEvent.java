/*
 * Declares 74 int codes, each with a Chinese label. All values are distinct and fall into three
 * gapless hexadecimal runs: 0xE001 to 0xE025, 0xe065 to 0xe068, and 0xe3e9 to 0xe409. The
 * declarations are sorted by name, not by value, so the highest code in a run must be found by
 * value rather than from the last line. As static final ints they are compile-time constants
 * copied into classes that use them, so changing a value requires recompiling those classes.
 */
package com.bribenex.util;

public class CountEvent {
    
    /**
     * The first run holds 37 codes, 0xE001 (57345) through 0xE025 (57381), with none missing. Its
     * lowest value belongs to E_BASE, declared three lines below.
     */
    public static final int E_ABOUTACTIVITY = 0xE002;// 关于
    public static final int E_ADDMENU_35I6 = 0xE018;// 我的菜谱
    public static final int E_ADDUPDATE_35I6 = 0xE019;// 我的菜谱
    public static final int E_BASE = 0xE001;// 默认
    public static final int E_BASEFRAGMENT_GETPRESET = 0xE003;// 三大预约
    public static final int E_BINDEQUIPADDDEV = 0xE006;// 绑定设备
    public static final int E_BINDEQUIPEVENT = 0xE007;// 设备
    public static final int E_BINDEQUIPGETFILEDOWN = 0xE004;// 设备
    public static final int E_BINDEQUIPRENAME = 0xE005;// 设备
    public static final int E_CHECKMYDEVS = 0xE011;//我的美食机器
    public static final int E_CHECKUSER = 0xE008;// 获取用户详细信息
    public static final int E_CHECKVERSION = 0xE010;//检查更新
    public static final int E_DELMENU = 0xE00D;// 烹饪-关注和取消关注
    public static final int E_DELMENU_MYBOOK = 0xE023;//删除传文件
    public static final int E_DELMYRECENT = 0xE020;//删除菜谱
    public static final int E_DOWNIMAGE = 0xE012;//下载图片
    public static final int E_DOWNNETMENU_BASE = 0xE01B;//下载菜谱
    public static final int E_DOWN_KITCHEN = 0xE01D;//离线版小程序库下载
    public static final int E_FEEDBACKT3MENU_FIN = 0xE016;//反馈按钮
    public static final int E_FEEDBACKTeMENU = 0xE015;//反馈按钮
    public static final int E_GETAPPAPLSH = 0xE00A;//获取启动图
    public static final int E_GETCODE = 0xE009;//获取验证码 
    public static final int E_GETJIFEN_MYSETFRAGMENT = 0xE01C;//获取积分
    public static final int E_GETLATELYBOOK = 0xE01F;//获得图片菜谱
    public static final int E_GETMYCOLLECT2 = 0xE00E;//我关注的菜谱
    public static final int E_GETNETMENU_BASEACTIVITY = 0xE024;//获取菜谱
    public static final int E_GETNEWFUNCTION = 0xE021;//获取新功能
    /**
     * 0xe407 belongs to the third run by value, between
     * E_GET_CODE_SHORT_CUT_DELETE_BIND_Intelligence at 0xe406 and E_GET_NFC_HUAWEI_NUMBER at
     * 0xe408, though its name sorts it here.
     */
    public static final int E_GET_Authority = 0xe407;// 工具权限
    /**
     * The third run spans 0xe3e9 (58345) through 0xe409 (58377), 33 codes in all. Its first three,
     * 0xe3e9 to 0xe3eb, are the E_WEBBAR constants at the bottom of the class.
     */
    public static final int E_GET_CODE_SHORT_CUT = 0xe3ec;// 验证码
    public static final int E_GET_CODE_SHORT_CUT_BIND_DEV = 0xe3ee;// 绑定
    public static final int E_GET_CODE_SHORT_CUT_DELETE_BIND_DEV = 0xe3ef;// 解除绑定
    public static final int E_GET_CODE_SHORT_CUT_DELETE_BIND_DEV_INTELLIGENCE = 0xe400;// 解除绑定
    public static final int E_GET_CODE_SHORT_CUT_DELETE_BIND_DEV_NFC = 0xe405;// nfc解除绑定
    public static final int E_GET_CODE_SHORT_CUT_DELETE_BIND_Intelligence = 0xe406;// 解除绑定
    public static final int E_GET_CODE_SHORT_CUT_NFC_TEST_SELECT_NUMBER = 0xe401;//nfc读取产品测试data版本，page8
    public static final int E_GET_CODE_SHORT_CUT_NFC_TEST_SELECT_NUMBER_SUBMIT_TAGID = 0xe402;//向服务器发送tagid
    public static final int E_GET_CODE_SHORT_CUT_NFC_TEST_SELECT_NUMBER_SUBMIT_TAGID_PTSS = 0xe403;//向服务器发送ptsn
    public static final int E_GET_CODE_SHORT_CUT_NFC_TEST_SELECT_NUMBER_SUBMIT_TAGID_REGISTER = 0xe404;//nfc注册
    /**
     * From here through 0xe3ff there are sixteen consecutive codes, each name extending the one
     * before it, so name order and value order agree only in this block.
     */
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION = 0xe3f0;// 生成测试
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION_TEST = 0xe3f1;// 生成测试
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT = 0xe3f2;// 选择
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER = 0xe3f3;// 查询
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION = 0xe3f4;// 详细信息
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE = 0xe3f5;// 模块绑定
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE = 0xe3f6;// 详细信息
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER = 0xe3f7;// 查询
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL = 0xe3f8;// 详细
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT = 0xe3f9;// 右
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN = 0xe3fa;// 右下
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN_CHECKED = 0xe3fb;// 右只下查询
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN_CHECKED_UNTYING = 0xe3fc;// 解除
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN_CHECKED_UNTYING_RESET = 0xe3fd;// 重置
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN_CHECKED_UNTYING_RESET_getmodelbymaterielcode = 0xe3fe;// 获取机型
    public static final int E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN_CHECKED_UNTYING_RESET_getmodelbymaterielcode_BINDEV = 0xe3ff;// 更新绑定时间
    /**
     * 0xe408 and 0xe409 close the third run. The next value above it not taken in this class is
     * 0xe40a.
     */
    public static final int E_GET_NFC_HUAWEI_NUMBER = 0xe408;//获取华为nfc版本
    public static final int E_GET_NFC_NUMBER = 0xe409;//获取京东和京东sub10的nfc版本
    public static final int E_IMAGELOAD = 0xE00B;//图片加载
    public static final int E_LOGIN_SHORT_CUT = 0xe3ed;// 登陆
    public static final int E_MENUAPPOINTMENT = 0xE01E;//撤销和预约菜单列表
    public static final int E_QUERYMENULIST = 0xE022;//查询新菜谱list
    public static final int E_QUERYNEWMYMENU_T = 0xE00C;//查询本地菜谱
    public static final int E_QUERYT3MENU = 0xE013;//贴士
    public static final int E_RICECOOKER_10 = 0xE025;//旧版算法
    public static final int E_SHAREACTIVITY_35I6 = 0xE01A;//分享
    public static final int E_SHARE_35I6 = 0xE017;// 分享
    public static final int E_UPLOAD = 0xE00F;//上传设备信息
    public static final int E_UPLOADT3MENU = 0xE014;//贴士
	/**
	 * The second run holds four codes, 0xe065 through 0xe068. E_USER_LOGIN is listed first but has
	 * the highest value.
	 */
	public static final int E_USER_LOGIN = 0xe068;// 用户登陆
	public static final int E_USER_LOGIN_FAILURE = 0xe065;// 用户登陆失败
	public static final int E_USER_LOGIN_SUCCESS = 0xe066;// 用户登陆成功
	public static final int E_USER_TAOBAO_LOGIN_SUCCESS = 0xe067;// 用户淘宝登陆成功
    /**
     * The uppercase 0X prefix means the same as 0x in Java, so this is 0xe3e9, the lowest code of
     * the third run.
     */
    public static final int E_WEBBAR_SHARE = 0Xe3e9;// 分享
	/**
	 * Failure is 0xe3eb, one above success at 0xe3ea, although success is declared after it.
	 */
	public static final int E_WEBBAR_UPLOAD_FAILURE = 0xe3eb;
	public static final int E_WEBBAR_UPLOAD_SUCCESS = 0xe3ea;

}
