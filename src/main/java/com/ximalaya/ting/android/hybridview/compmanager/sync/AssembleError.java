/*
 * Defines integer codes 101 to 113 for failures while assembling a component package, and maps
 * each code to a Chinese message. Error is an annotation with no members, used only to mark int
 * parameters that should hold these codes.
 */
package com.ximalaya.ting.android.hybridview.compmanager.sync;

public class AssembleError {
    public @interface Error{}

    public static final int ERROR_BASE_VERSION_INVALID = 113;
    public static final int ERROR_RENAME_FILE = 111;
    public static final int ERROR_NO_SPACE = 109;
    public static final int ERROR_PERMISSION_DENIED = 108;
    public static final int ERROR_UNZIP = 107;
    public static final int ERROR_CONFIG_NOT_FOUND = 106;
    public static final int ERROR_COPY_FILES = 105;
    public static final int ERROR_DELTA_INVALID = 104;
    public static final int ERROR_BASE_VERSION_NOT_FOUND = 103;
    public static final int ERROR_COMPONENT_NOT_FOUND = 102;
    public static final int ERROR_ZIP_NOT_FOUND = 101;
    public static final int ERROR_SAVE_TO_DATABASE = 112;
    public static final int ERROR_UNKNOWN = 110;


    /**
     * Codes not listed fall to default and get the unknown-error message, so 999 yields "未知错误".
     * Java matches case labels wherever they sit in a switch, so 111, 112 and 113 still reach
     * their own messages even though they come after default.
     */
    public static String getErrorMsg(@Error int error){

        // This initial value is always overwritten, because default covers every code without its
        // own case.
        String ret="";
        switch (error){
            case  ERROR_ZIP_NOT_FOUND:
                ret = "zip包不存在";
                break;
            case ERROR_COMPONENT_NOT_FOUND:
                ret = "component不存在";
                break;
            case ERROR_BASE_VERSION_NOT_FOUND:
                ret = "增量更新找不到对应老版本";
                break;
            case ERROR_DELTA_INVALID:
                ret = "增量更新包校验失败";
                break;
            case ERROR_COPY_FILES:
                ret = "复制失败";
                break;
            case ERROR_CONFIG_NOT_FOUND:
                ret = "组件包config.json缺失";
                break;
            case ERROR_UNZIP:
                ret = "解压失败";
                break;
            case ERROR_PERMISSION_DENIED:
                ret = "无权限";
                break;
            case ERROR_NO_SPACE:
                ret = "磁盘空间不足";
                break;
            case ERROR_UNKNOWN:
            default:
                ret = "未知错误";
                break;

            case ERROR_RENAME_FILE:
                ret="重命名失败";
                break;
            case ERROR_SAVE_TO_DATABASE:
                ret="保存到数据库失败";
                break;
            case ERROR_BASE_VERSION_INVALID:
                ret="增量更新老版本被篡改";
                break;
        }
        return ret;
    }
}
