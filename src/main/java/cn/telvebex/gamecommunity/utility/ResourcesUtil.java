package cn.telvebex.gamecommunity.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Looks up the community's resources by name, so the screens need no generated R class. Every
 * method but getDrawable returns the resource id (0 when the name is unknown or before init).
 * init must run before the first lookup (GameCommunityMain.initializeSDK does it).
 */
public final class ResourcesUtil
{

    private static Resources resources;
    private static String packageName;

    public static void init(Context context)
    {
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    private static int getIdentifier(String name, String type)
    {
        return (resources == null) ? 0 : resources.getIdentifier(name, type, packageName);
    }

    public static int getLayout(String name)
    {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name)
    {
        return getIdentifier(name, "id");
    }

    public static int getString(String name)
    {
        return getIdentifier(name, "string");
    }

    public static int getArray(String name)
    {
        return getIdentifier(name, "array");
    }

    public static int getColor(String name)
    {
        return getIdentifier(name, "color");
    }

    public static int getDrawableId(String name)
    {
        return getIdentifier(name, "drawable");
    }

    public static Drawable getDrawable(String name)
    {
        int id = getDrawableId(name);
        return (id == 0) ? null : resources.getDrawable(id);
    }

    public static int getDimen(String name)
    {
        return getIdentifier(name, "dimen");
    }

    public static int getStyle(String name)
    {
        return getIdentifier(name, "style");
    }

}
