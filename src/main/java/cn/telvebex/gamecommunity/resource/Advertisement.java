/*
 * Advertisement records are loaded from the server and mapped onto fields. getAdvertisementList
 * sends a GET request that needs a logged-in user. It casts the parsed reply to
 * AdvertisementResponse and passes its advertisement list to a ListCallback. getResourceClass
 * registers named string attributes that read and write the package-private fields, so a generic
 * parser can fill a blank instance. The image bytes are not registered as an attribute, so they
 * can only be set through setImgBlob.
 */
package cn.telvebex.gamecommunity.resource;

import java.util.List;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.response.AdvertisementResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/**
 * 广告实体类，包含广告的各种属性数值
 */
public class Advertisement extends Resource {

    /**
     * 描述
     */
    String mContent;
    /**
     * 详细链接
     */
    String mDetailUrl;
    /**
     * 图片二进制
     */
    private byte[] mImgBlob;
    /**
     * 图片地址
     */
    String mImgUrl;

    /**
     * 获取广告列表
     *
     * @param callback 成功或者失败后的回调
     */
    public static void getAdvertisementList(final ListCallback callback) {
        // Each call builds a one-off anonymous request; nothing happens until launch() runs it.
        new NetRequest() {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return "/op/sys/advertisement_list";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onFailure(String error) {
                // When a callback is given it takes over failure handling completely and the
                // superclass handler is skipped; with no callback, NetRequest's own onFailure runs
                // instead.
                if (callback != null) {
                    callback.onFailure(error);
                } else {
                    super.onFailure(error);
                }
            }

            @Override
            public void onSuccess(Object json) {
                // With no callback the parsed result is dropped.
                if (callback != null) {
                    try {
                        // Any exception here, including a failed cast, is caught and turned into a
                        // failure. The callback then gets onFailure, not onSuccess with partial
                        // data.
                        AdvertisementResponse response = (AdvertisementResponse) json;
                        callback.onSuccess(response.getAdvertisements());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This calls the onFailure override above, so the same
                        // callback-or-superclass choice applies.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

        }.launch();
    }

    public static ResourceClass getResourceClass() {
        // "advertisement" is the resource name passed to ResourceClass; factory() supplies the
        // empty instance that the attributes below fill in.
        ResourceClass rc = new ResourceClass(Advertisement.class, "advertisement") {

            @Override
            public Resource factory() {
                return new Advertisement();
            }

        };
        rc.getAttributes().put("content", new StringAttribute() {

            @Override
            public void set(Resource r, String value) {
                ((Advertisement) r).mContent = value;
            }

            @Override
            public String get(Resource r) {
                return ((Advertisement) r).mContent;
            }

        });
        // The attribute key "detailedUrl" writes the mDetailUrl field, matching getDetailedUrl.
        rc.getAttributes().put("detailedUrl", new StringAttribute() {

            @Override
            public void set(Resource r, String value) {
                ((Advertisement) r).mDetailUrl = value;
            }

            @Override
            public String get(Resource r) {
                return ((Advertisement) r).mDetailUrl;
            }

        });
        rc.getAttributes().put("imgUrl", new StringAttribute() {

            @Override
            public void set(Resource r, String value) {
                ((Advertisement) r).mImgUrl = value;
            }

            @Override
            public String get(Resource r) {
                return ((Advertisement) r).mImgUrl;
            }

        });
        return rc;
    }

    /**
     * 获取广告描述
     */
    public String getContent() {
        return mContent;
    }

    /**
     * 获取广告的详细内容的连接地址
     */
    public String getDetailedUrl() {
        return mDetailUrl;
    }

    /**
     * 获取广告图片的二进制数据
     */
    public byte[] getImgBlob() {
        // Returns the stored array itself, so changes the caller makes to it are visible through
        // this object.
        return mImgBlob;
    }

    /**
     * 获取广告图片的连接
     */
    public String getImgUrl() {
        return mImgUrl;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setDetailedUrl(String detailedUrl) {
        this.mDetailUrl = detailedUrl;
    }

    public void setImgBlob(byte[] imgBlob) {
        this.mImgBlob = imgBlob;
    }

    public void setImgUrl(String imgUrl) {
        this.mImgUrl = imgUrl;
    }

    /**
     * Failures reach the inherited onFailure(String) of BaseCallback; success delivers the list
     * from AdvertisementResponse as a raw List.
     */
    public static abstract class ListCallback extends BaseCallback {

        /**
         * 获取广告列表成功后执行
         *
         * @param advertisements 广告列表
         */
        public abstract void onSuccess(List advertisements);

    }

}
