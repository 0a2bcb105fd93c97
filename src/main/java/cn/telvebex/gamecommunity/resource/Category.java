/*
 * Category entries, each with an icon, are loaded from the server and the icons are downloaded and
 * cached. getCategory requests the list and passes the entries together with a version number to a
 * CategoryCallback. The three getCategoryIcon overloads share one sequence: they download the
 * bitmap from mIconUrl and store its bytes in mBlob. They then save the entry through
 * DBHelper.updateCategory and notify a Handler, an ImageView or a list adapter. The public
 * isFetchingIcon flag is shared by all three overloads: it is set before a download starts and
 * cleared on failure or after success, so a second request for the same instance is dropped while
 * one is in flight. getResourceClass maps six string attributes; mBlob is not among them.
 */
package cn.telvebex.gamecommunity.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.util.List;

import cn.telvebex.gamecommunity.adapter.BaseListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.response.CategoryResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

/**
 * 该类用于代表一个字典
 */
public class Category extends Resource {

    /**
     * Icon bytes, filled only after a successful download in getCategoryIcon; they are not part of
     * the parsed attributes.
     */
    private byte[] mBlob;
    String mCategoryId;
    String mDescription;
    String mIconUrl;
    String mKey;
    String mName;
    /**
     * Identifier of the parent entry, set from the "parentId" attribute.
     */
    String mParentId;
    /**
     * 是否已调用了该图标的获取接口（防止重复调用）
     */
    public boolean isFetchingIcon = false;

    /**
     * 获取字典列表
     *
     * @param callback 成功或者失败后的回调
     */
    public static void getCategory(final CategoryCallback callback) {
        new NetRequest() {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return "/op/sys/icon_dictionary_list";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onFailure(String error) {
                // Unlike the other requests in these resources, the superclass handler always runs
                // first and the callback is informed as well.
                super.onFailure(error);
                if (callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(Object json) {
                if (callback != null) {
                    try {
                        CategoryResponse response = (CategoryResponse) json;
                        // The version from the response is passed alongside the list, letting the
                        // caller compare it with what it has cached.
                        callback.onSuccess(response.getCategories(), response.getVersion());
                    } catch (Exception e) {
                        // The routed onFailure runs both the superclass handler and the callback.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

        }.launch();
    }

    /**
     * 获取字典图标
     *
     * @param context  当前上下文环境
     * @param handler  异步加载，图片加载结束后事件传递
     * @param category 字典对象
     */
    public static void getCategoryIcon(final Context context, final Handler handler, final Category category) {
        // A null category is ignored without any notification.
        if (category == null) {
            return;
        }
        // While a download for this instance is running, a repeat call returns at once. The
        // waiting caller gets no notification of its own; only the first call's target is
        // informed.
        if (category.isFetchingIcon) {
            return;
        }
        // The flag is set before the request starts, so a repeat call made before the reply
        // arrives is already blocked.
        category.isFetchingIcon = true;
        String url = category.getIconUrl();
        Util.getBitmap(url, new IHttpRsp() {

            @Override
            public void onFailure(String error) {
                // The flag is cleared so a later call can try the download again. The handler gets
                // no message on failure.
                category.isFetchingIcon = false;
            }

            @Override
            public void onSuccess(Object json) {
                Bitmap bm = (Bitmap) json;
                // The bytes are stored on the object before the database update, so updateCategory
                // writes the new icon.
                category.setBlob(Util.getBytesFromBitmapRes(bm));
                DBHelper.getHelper(context).updateCategory(category);
                if (handler != null) {
                    // Message what is 0 and obj is the updated category, which the receiver can
                    // use to find the row to redraw.
                    handler.sendMessage(handler.obtainMessage(0, category));
                }
                // The flag is cleared only after the save and the notification, so a repeat call
                // during those steps is still dropped.
                category.isFetchingIcon = false;
            }

        });
    }

    /**
     * 获取字典图标
     *
     * @param context   当前上下文环境
     * @param imageView 要显示的 ImageView 控件
     * @param category  字典对象
     */
    public static void getCategoryIcon(final Context context, final ImageView imageView, final Category category) {
        if (category == null) {
            return;
        }
        // The same in-flight guard as the Handler overload; this flag is shared across all three
        // overloads.
        if (category.isFetchingIcon) {
            return;
        }
        category.isFetchingIcon = true;
        String url = category.getIconUrl();
        Util.getBitmap(url, new IHttpRsp() {

            @Override
            public void onFailure(String error) {
                category.isFetchingIcon = false;
            }

            @Override
            public void onSuccess(Object json) {
                Bitmap bm = (Bitmap) json;
                category.setBlob(Util.getBytesFromBitmapRes(bm));
                DBHelper.getHelper(context).updateCategory(category);
                if (imageView != null) {
                    // The downloaded bitmap is shown directly, without decoding the stored bytes
                    // again.
                    imageView.setImageBitmap(bm);
                }
                category.isFetchingIcon = false;
            }

        });
    }

    /**
     * 获取字典图标
     *
     * @param context  当前上下文环境
     * @param adapter  导致用到该图标的 Adapter，在图标获取成功后会执行其 notifyDataSetChanged 方法
     * @param category 字典对象
     */
    public static void getCategoryIcon(final Context context, final BaseListAdapter adapter, final Category category) {
        if (category == null) {
            return;
        }
        if (category.isFetchingIcon) {
            return;
        }
        category.isFetchingIcon = true;
        String url = category.getIconUrl();
        Util.getBitmap(url, new IHttpRsp() {

            @Override
            public void onFailure(String error) {
                category.isFetchingIcon = false;
            }

            @Override
            public void onSuccess(Object json) {
                Bitmap bm = (Bitmap) json;
                category.setBlob(Util.getBytesFromBitmapRes(bm));
                DBHelper.getHelper(context).updateCategory(category);
                // refreshIcons receives the updated category before notifyDataSetChanged redraws
                // the list.
                adapter.refreshIcons(category);
                adapter.notifyDataSetChanged();
                category.isFetchingIcon = false;
            }

        });
    }

    public static ResourceClass getResourceClass() {
        // "category" is the resource name; factory() supplies the blank instance the attributes
        // fill.
        ResourceClass rc = new ResourceClass(Category.class, "category") {

            @Override
            public Resource factory() {
                return new Category();
            }

        };
        // The attribute key "id" maps to mCategoryId, which getCategoryId returns.
        rc.getAttributes().put("id", new StringAttribute() {

            @Override
            public void set(Resource r, String value) {
                ((Category) r).mCategoryId = value;
            }

            @Override
            public String get(Resource r) {
                return ((Category) r).mCategoryId;
            }

        });
        rc.getAttributes().put("parentId", new StringAttribute() {

            @Override
            public void set(Resource r, String value) {
                ((Category) r).mParentId = value;
            }

            @Override
            public String get(Resource r) {
                return ((Category) r).mParentId;
            }

        });
        rc.getAttributes().put("key", new StringAttribute() {

            @Override
            public void set(Resource r, String value) {
                ((Category) r).mKey = value;
            }

            @Override
            public String get(Resource r) {
                return ((Category) r).mKey;
            }

        });
        rc.getAttributes().put("name", new StringAttribute() {

            @Override
            public void set(Resource r, String value) {
                ((Category) r).mName = value;
            }

            @Override
            public String get(Resource r) {
                return ((Category) r).mName;
            }

        });
        rc.getAttributes().put("description", new StringAttribute() {

            @Override
            public void set(Resource r, String value) {
                ((Category) r).mDescription = value;
            }

            @Override
            public String get(Resource r) {
                return ((Category) r).mDescription;
            }

        });
        // This URL is the source that every getCategoryIcon overload downloads from.
        rc.getAttributes().put("iconUrl", new StringAttribute() {

            @Override
            public void set(Resource r, String value) {
                ((Category) r).mIconUrl = value;
            }

            @Override
            public String get(Resource r) {
                return ((Category) r).mIconUrl;
            }

        });
        return rc;
    }

    /**
     * 获取字典图标的二进制数据
     */
    public byte[] getBlob() {
        // Returns the stored array itself, so changes the caller makes to it are visible through
        // this object.
        return mBlob;
    }

    /**
     * 获取字典的唯一标识符
     */
    public String getCategoryId() {
        return mCategoryId;
    }

    /**
     * 获取字典的描述信息
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * 获取字典图标的链接
     */
    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * 获取字典的键值
     */
    public String getKey() {
        return mKey;
    }

    /**
     * 获取字典的名称
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取字典的父标签的唯一标识符
     */
    public String getParentId() {
        return mParentId;
    }

    /**
     * getCategoryIcon calls this with the downloaded icon bytes before saving the entry.
     */
    public void setBlob(byte[] blob) {
        this.mBlob = blob;
    }

    public void setCategoryId(String categoryId) {
        this.mCategoryId = categoryId;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setParentId(String parentId) {
        this.mParentId = parentId;
    }

    /**
     * Failures arrive through the inherited BaseCallback onFailure; success carries the raw
     * category list and the response version.
     */
    public static abstract class CategoryCallback extends BaseCallback {

        /**
         * 获取字典列表成功后执行
         *
         * @param categories 字典列表
         * @param version    版本号
         */
        public abstract void onSuccess(List categories, int version);

    }

}
