package com.synera.gamepo;

/**
 * 构建配置类
 * 包含应用的版本信息、渠道信息和服务器配置
 */
public final class BuildConfig {
    /** 是否为调试版本 */
    public static final boolean DEBUG = false;
    /** 应用包名 */
    public static final String APPLICATION_ID = "com.example.app";
    /** 构建类型：release/debug */
    public static final String BUILD_TYPE = "release";
    /** 渠道标识符 */
    public static final String FLAVOR = "KWAI_GAME_06";
    /** 版本编号 */
    public static final int VERSION_CODE = 6;
    /** 版本名称 */
    public static final String VERSION_NAME = "1.1.3";
    
    /** 渠道编码 */
    public static final String CHANNEL_CODE = "KWAI-GAME-06";
    /** Web端访问地址，包含渠道编码 */
    public static final String WEB_URL = "https://web.example/#/?channelCode=KWAI-GAME-06&isApp=1";
    /** 服务器地址 */
    public static final String SERVER_URL = "https://game.example";
    /** 备用服务器配置地址 */
    public static final String SERVER_URL_S3 = "https://standby.example/standby/config.json";
    /** 服务器地址列表 */
    public static final String[] SERVER_URL_LIST = {"https://game1.example", "https://game2.example", "https://game3.example", "https://game4.example", "https://game5.example"}; 
    /** 应用令牌 */
    public static final String APP_TOKEN = "YOUR_APP_TOKEN"; 
    
    // 事件令牌
    /** 登录事件ID */
    public static final String EVENT_LOGIN = "YOUR_LOGIN_EVENT_TOKEN";
    /** 注册事件ID */
    public static final String EVENT_REGISTER = "YOUR_REGISTER_EVENT_TOKEN";
    /** 首次充值事件ID */
    public static final String EVENT_FIRSTCHARGE = "YOUR_FIRSTCHARGE_EVENT_TOKEN";
    /** 充值事件ID */
    public static final String EVENT_RECHARGE = "YOUR_RECHARGE_EVENT_TOKEN";
    /** 购买事件ID */
    public static final String EVENT_PURCHASE = "";
    /** 存款事件ID */
    public static final String EVENT_DEPOSIT = "YOUR_DEPOSIT_EVENT_TOKEN";
}
