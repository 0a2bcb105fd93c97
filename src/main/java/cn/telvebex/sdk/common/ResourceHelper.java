/*
 * Keeps the application's Resources and package name in static fields set by init, and looks up
 * string resources by name; until init runs, getStringId returns 0 and getString returns the name
 * wrapped in "!!", e.g. "!!gc_ok!!".
 */
package cn.telvebex.sdk.common;

import android.content.Context;
import android.content.res.Resources;

/**
 * <p>Description: 资源帮助类</p>
 */
public final class ResourceHelper {

    /**
     * 通过字符串资源名获取资源ID
     * 
     * @param resName String索引ID
     */
    public static int getStringId( String resName ) {
        return ( resources == null ) ? 0 : resources.getIdentifier( resName, "string", packageName );
    }

    /**
     * 初始化资源帮助类，必须先调用此初始化方法
     * 
     * @param context 应用程序上下文
     */
    public static void init( Context context ) {
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    /**
     * 通过字符串索引ID获取字符串资源
     * 
     * @param resName String索引ID
     */
    public static String getString( String resName ) {
        String ret = "";
        if( resources == null ) {
            ret = "!!" + resName + "!!";
        } else {
            int id = getStringId( resName );
            // getIdentifier yields 0 for an unknown name, which becomes an empty string instead of
            // being passed to getString.
            ret = id == 0 ? "" : resources.getString( id );
        }
        return ret;
    }

    private static Resources resources;
    private static String packageName;

}
