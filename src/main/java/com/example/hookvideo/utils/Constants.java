/*
 * Holds string constants only: two server base addresses, relative endpoint paths for activation,
 * device number, login, staff and door-record sync, working-condition upload and app upgrade, and
 * key names for stored device, camera and height-limit settings.
 */
package com.example.hookvideo.utils;

public class Constants {
    public static final String TEST_URL = "https://gateway.vendor.example";  //测试服地址

    public static final String URL = "https://gateway.vendor.example";  //正式服

    /**
     * Each path starts with a slash and has no host, so it must be appended to TEST_URL or URL to
     * form a full address.
     */
    public static final String GET_ACTIVE = "/facility/detection/device/getAuthCode";  //获取激活码
    public static final String GET_DEVICE_NO = "/facility/device_code/generate_device_code";  //获取设备号
    public static final String HTTP_PATH = "/facility/detection/device/dcit/api/eq/v1/device/login";  //设备登录获取token
    public static final String SYNC_STAFF_URL = "/facility/detection/device/dcit/api/eq/v1/face/sync";  //同步员工
    public static final String SYNC_ATTEND_URL = "/facility/detection/device/dcit/api/eq/v1/record/opendoor";  //同步开门记录
    public static final String BASE_PARAM_URL = "/facility/detection/device/dcit/api/eq/v1/craneParam/post";  //上传工况接口
    public static final String UP_GRADE_APP = "/facility/detection/device/kesheng/upgradeFw";  //应用升级接口


    /**
     * The key constants below are plain strings and only match stored values when read and written
     * under this same store name.
     */
    public static final String COMMON_SHARED_PREFERENCES_NAME = "user_info";
    public static final String DEVICE_NO = "device_no";

    //摄像头
    public static final String VIDEO_IP = "video_ip";
    public static final String VIDEO_PORT = "video_port";
    public static final String VIDEO_ACCOUNT = "video_account";
    public static final String VIDEO_PASSWORD = "video_password";

    //智能限高
    public static final String HEIGHT_SHANG_XIAN = "height_shang_xian";
    /**
     * These keys should stay unchanged once values are saved, since a renamed key no longer finds
     * what was stored under the old name.
     */
    public static final String HEIGHT_XIA_XIAN = "height_xia_xian";
    public static final String HEIGHT_BJ = "height_bj";
    public static final String HEIGHT_YJ = "height_yj";
    public static final String HEIGHT_XI_SHU = "height_xi_shu";
    public static final String HEIGHT_XI_SHU_ANIMATION = "height_xi_shu_animation";
    public static final String HEIGHT_BIAN_JIAO = "height_bian_jiao";
    public static final String TOWER_HEIGHT = "tower_height";
    public static final String TOWER_BEI_LV = "tower_bei_lv";
    public static final String MAX_HEIGHT_AD = "max_height_ad";
    public static final String MIN_HEIGHT_AD = "min_height_ad";

}
