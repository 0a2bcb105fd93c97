/*
 * Config holds a user setting that is read from and written to the server. UpdateConfig sends the
 * setting id and its new value as POST arguments and passes the server's message text to an
 * UpdateCallback. getCfgDetails fetches the user's settings with a GET request and hands the list
 * from UserCfgResponse to a ListCallback. Both requests need a logged-in user. When a callback is
 * given it receives failures; otherwise the superclass handler does. getResourceClass registers
 * three string attributes and one integer attribute under the resource name "cfgDetails".
 */
package cn.telvebex.gamecommunity.resource;

import java.util.List;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.response.UserCfgResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/**
 * 该类代表一条用户可以操作的配置
 */
public class Config extends Resource {

    String mConfigId;
    String mConfigName;
    /**
     * The integer value, written through IntegerAttribute and sent as text by UpdateConfig.
     */
    int mConfigValue;
    String mDescription;
    /**
     * isChecked is neither a registered attribute nor sent by UpdateConfig; it lives only on the
     * local object.
     */
    public boolean isChecked;

    /**
     * 更改用户配置值
     *
     * @param id       用户配置 ID
     * @param value    配置值
     * @param callback 成功或者失败后的回调
     */
    public static void UpdateConfig(String id, int value, final UpdateCallback callback) {
        // Both arguments travel as strings; String.valueOf turns a value of 1 into "1".
        RequestArgs args = new RequestArgs();
        args.put("config_id", id);
        args.put("config_value", String.valueOf(value));
        // The arguments go to the NetRequest constructor, which carries them with the POST.
        new NetRequest(args) {

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                return "/op/user/update_userCfg";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                } else {
                    // The superclass handler runs only when no callback is given.
                    super.onFailure(error);
                }
            }

            @Override
            public void onSuccess(Object json) {
                if (callback != null) {
                    Response response = (Response) json;
                    // Only the server's message text reaches the callback; the stored value is not
                    // returned, so a caller tracking it must update its own copy.
                    callback.onSuccess(response.getMessage());
                }
            }

        }.launch();
    }

    /**
     * 获取用户的配置项
     *
     * @param callback 成功或者失败后的回调
     */
    public static void getCfgDetails(final ListCallback callback) {
        new NetRequest() {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return "/op/user/user_cfgDetails_list";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                } else {
                    super.onFailure(error);
                }
            }

            @Override
            public void onSuccess(Object json) {
                if (callback != null) {
                    try {
                        UserCfgResponse pResponse = (UserCfgResponse) json;
                        // getCfgList supplies the raw list passed to the callback unchanged.
                        List list = pResponse.getCfgList();
                        callback.onSuccess(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Routed through the onFailure override above, so a callback, if given,
                        // receives it.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

        }.launch();
    }

    public static ResourceClass getResourceClass() {
        // The resource name "cfgDetails" is registered here for Config, matching the response of
        // the settings list.
        ResourceClass rc = new ResourceClass(Config.class, "cfgDetails") {

            @Override
            public Resource factory() {
                return new Config();
            }

        };
        rc.getAttributes().put("configId", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Config) r).mConfigId;
            }

            @Override
            public void set(Resource r, String value) {
                ((Config) r).mConfigId = value;
            }

        });
        rc.getAttributes().put("configName", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Config) r).mConfigName;
            }

            @Override
            public void set(Resource r, String value) {
                ((Config) r).mConfigName = value;
            }

        });
        rc.getAttributes().put("description", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Config) r).mDescription;
            }

            @Override
            public void set(Resource r, String value) {
                ((Config) r).mDescription = value;
            }

        });
        // configValue uses IntegerAttribute, so its get and set take int rather than String.
        rc.getAttributes().put("configValue", new IntegerAttribute() {

            @Override
            public int get(Resource r) {
                return ((Config) r).mConfigValue;
            }

            @Override
            public void set(Resource r, int value) {
                ((Config) r).mConfigValue = value;
            }

        });
        return rc;
    }

    /**
     * 获取用户配置的唯一标识值
     */
    public String getConfigId() {
        return mConfigId;
    }

    /**
     * 获取用户配置的名称
     */
    public String getConfigName() {
        return mConfigName;
    }

    /**
     * 获取用户配置的值
     */
    public int getConfigValue() {
        return mConfigValue;
    }

    /**
     * 获取用户配置项的描述值
     */
    public String getDescription() {
        return mDescription;
    }

    public void setConfigId(String configId) {
        this.mConfigId = configId;
    }

    public void setConfigName(String configName) {
        this.mConfigName = configName;
    }

    public void setConfigValue(int configValue) {
        this.mConfigValue = configValue;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * Success delivers the raw settings list from UserCfgResponse; failures use the inherited
     * onFailure.
     */
    public static abstract class ListCallback extends BaseCallback {

        /**
         * 获取配置列表成功后执行
         *
         * @param list 配置列表
         */
        public abstract void onSuccess(List list);

    }

    /**
     * Success delivers only the server's response message; failures use the inherited onFailure.
     */
    public static abstract class UpdateCallback extends BaseCallback {

        /**
         * 更改用户配置成功后执行
         *
         * @param message 服务端响应消息
         */
        public abstract void onSuccess(String message);

    }

}
