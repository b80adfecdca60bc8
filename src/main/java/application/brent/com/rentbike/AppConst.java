/*
 * Collects the string keys the app uses for request parameters, stored settings and reply fields,
 * together with the endpoint URLs it calls. Seven of the nine URLs are built by appending a path
 * to the server address returned by RentBikeApplication's getCurrentServerUrl, and two point at a
 * fixed external host. The plain string-literal constants are compile-time constants, so other
 * classes receive their literal values and reading them does not initialize this class. Only
 * reading one of the computed URL fields triggers that initialization.
 */
package application.brent.com.rentbike;

import application.brent.com.rentbike.app.RentBikeApplication;

/**
 * The server-prefixed URL fields are evaluated once, in declaration order, when the class is
 * initialized. RentBikeApplication.getInstance() must already return the running application by
 * then, and a server address changed afterwards is not reflected in these fields. Each path is
 * appended with no separator, so any slash between host and path has to come from the server
 * address itself.
 */
public class AppConst {

    /**
     * The constant's spelling differs from its name, so anything reading this key must use the
     * literal exactly as written.
     */
    public static final String SERVER_ENV = "serverEVN";
    // 用户令牌
    public static final String USER_TOKEN = "token";
    // 设备类型 1=android
    public static final String DEVICETYPE = "deviceType";
    //版本号
    public static final String VERSION = "version";

    // 身份证号
    public static final String PERSONAL_ID = "idNumber";
    // 验证码
    public static final String VERIFY_CODE = "idcode";
    // 城市编号
    public static final String CITY_ID = "id";
    // 城市名字
    public static final String CITY_NAME = "name";

    /**
     * These three keys describe the outcome of a version check: whether one is available, whether
     * it is mandatory, and when the check ran.
     */
    public static final String HAS_NEW_VERSION = "hasNewVersion";
    public static final String FORCE_UPDATE = "forceUpdate";
    public static final String VERSION_CHECK_TIME = "versionCheckTime";

    // 是否输出log文件
    public static final String IS_OUTPUT_LOG_FILE = "isOutputLogfile";
    // 自定义服务器地址
    public static final String CUSTOMIZED_SERVER_URL = "customizedServerUrl";
    public static final String CITY_LIST = "cityList";
    /**
     * Latitude and longitude are passed under two separate short keys rather than one combined
     * value.
     */
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lng";

    public static final String AREA_ID = "areaId";

    /**
     * These keys are spelled differently from PACKAGE_VERSION, UPDATE_MESSAGE and PACKAGE_URL
     * further down, so the two sets cannot be used interchangeably.
     */
    public static final String NEED_FORCE_UPDATE = "needForceUpdate";
    public static final String NEW_VERSION_NUM = "newVersionNum";
    public static final String NEW_VERSION_URL = "newVersionUrl";
    public static final String NEW_VERSION_RELEASE_NOTE = "newVersionReleaseNote";
    public static final String NOT_UPDATE = "notUpdate";

    /**
     * bike map related constants
     */
    //map area info
    public static final String MAP_AREA_NAME = "mapAreaName";
    /**
     * Map area and current area are kept under separate keys, so the area being viewed on the map
     * can differ from the one the user is in.
     */
    public static final String MAP_AREA_ID = "mapAreaId";

    //current area info
    public static final String CURRENT_AREA_NAME = "currentAreaName";
    public static final String CURRENT_AREA_ID = "currentAreaId";

    // bikeStation model type
    public static final String BIKE_SITE_INFO = "bikeSiteInfo";
    public static final String BIKE_SITE_LIST = "bikeSiteList";

    //查询结果offset
    public static final String OFFSET = "pager.offset";

    public static final String CARD_ID =  "cardId";
    public static final String RENT_HISTORY_LIST = "rentHistoryList";

    /**
     * 下列接口的url以当前服务器地址为前缀
     */

    //用户注册接口
    public static final String URL_REGISTER = RentBikeApplication.getInstance().getCurrentServerUrl()+"Login/register";

    /**
     * 根据城市编号获取区域接口 URL
     */
    public static final String URL_GET_AREA_LIST = RentBikeApplication.getInstance().getCurrentServerUrl()+"Site/getAreaList";

    /**
     * 根据区域编号获取区域网点接口 URL
     */
    public static final String URL_GET_SITES_BY_AREA = RentBikeApplication.getInstance().getCurrentServerUrl()+"Site/getSiteByArea";

    /**
     * 获取当前区域
     */
    public static final String URL_GET_CURRENT_AREA = RentBikeApplication.getInstance().getCurrentServerUrl()+"Site/getCurrentArea";

    /**
     * 检查客户端版本信息
     */
    public static final String URL_CHECK_VERSION = RentBikeApplication.getInstance().getCurrentServerUrl()+"Version/check";

    // 验证码图片
    public static final String URL_XIAN_VERIFY_CODE  = "http://www.xazxc.com/images/img.jsp";
    //西安 查询历史记录
    public static final String URL_XIAN_QUERY_RENT_HISTORY = "http://www.xazxc.com/lease/search";

    /**
     * 快递快讯公告页
     */
    public static final String URL_ADVERTISE_FOR_KUAIDIL = RentBikeApplication.getInstance().getCurrentServerUrl()+"Publicity/setting.html";

    /**
     * 获取闪屏广告数据
     */
    public static final String URL_GET_SPLASH_ADS_INFO = RentBikeApplication.getInstance().getCurrentServerUrl()+"Publicity/getIndex";

    /**
     * 返回闪屏数据
     */
    public static final String HTTP_RESPONSE_ERROR_NUMBER = "errno"; // error code
    /**
     * Field names read from a server reply: the error number, the error message and the payload,
     * followed by the splash image address and its redirect target.
     */
    public static final String HTTP_RESPONSE_ERROR_MESSAGE = "errmsg";
    public static final String HTTP_RESPONSE_DATA = "data";
    public static final String SPLASH_IMAGE_URL = "img";
    public static final String SPLASH_IMAGE_REDIRECT_URL = "href";

    /**
     * 检查升级接口返回参数
     */
    public static final String PACKAGE_VERSION = "pkgVersion";
    /**
     * Field names of the version-check reply, which are distinct from the NEW_VERSION_* keys
     * above.
     */
    public static final String UPDATE_MESSAGE = "updateMsg";
    public static final String PACKAGE_URL = "pkgUrl";
    public static final String IS_SUPPORTED = "isSupport";

    /**
     * 各第三方平台key
     */
    //umeng
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    //weixin
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
    //qq
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
    //sina weibo
    public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
    public static final String WEIBO_APP_KEY="YOUR_WEIBO_APP_KEY";

    //图片路径
    public static final String SPLASH_IMAGE_PATH = "imagePath";

}
