/*
 * Holds the purchase values mapped from a "resource" record (buy URL, SMS text, SMS check string,
 * SMS code and three online-game ids) and sends charge requests. getResourceClass registers a
 * factory and one string property per field under an attribute key. This lets the mapping layer
 * create a Charge and fill its fields by key, while the getters and setters reach the same fields.
 * The static charge method works apart from any instance: it sends a GET to a given URL with the
 * non-empty arguments. It reports the outcome to a ChargeCallback, or as a toast when no callback
 * is given.
 */
package cn.telvebex.gamebilling.resource;

import android.text.TextUtils;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.request.NetRequest;
import cn.telvebex.gamebilling.request.RequestArgs;
import cn.telvebex.sdk.callback.BaseCallback;
import cn.telvebex.sdk.property.StringProperty;
import cn.telvebex.sdk.mapping.MappableObject;
import cn.telvebex.sdk.mapping.ResourceClass2;
import cn.telvebex.sdk.common.ResourceHelper;
import cn.telvebex.sdk.common.SdkUtils;

public class Charge extends MappableObject {

    /**
     * The fields are package-private, and the property accessors in getResourceClass read and
     * write them directly instead of going through the public setters.
     */
    String mBuyUrl;
    String mBuySms;
    String mBuySmsCheck;
    String mBuySmsCode;
    String mOnlineGameCID;
    String mOnlineGameCHID;
    String mOnlineGameCPID;

    public String getBuyUrl() {
        return mBuyUrl;
    }

    public String getBuySms() {
        return mBuySms;
    }

    public String getBuySmsCheck() {
        return mBuySmsCheck;
    }

    public String getBuySmsCode() {
        return mBuySmsCode;
    }

    public String getOnlineGameCID() {
        return mOnlineGameCID;
    }

    public String getOnlineGameCHID() {
        return mOnlineGameCHID;
    }

    public String getOnlineGameCPID() {
        return mOnlineGameCPID;
    }

    public void setBuyUrl(String mBuyUrl) {
        this.mBuyUrl = mBuyUrl;
    }

    public void setBuySms(String mBuySms) {
        this.mBuySms = mBuySms;
    }

    public void setBuySmsCheck(String mBuySmsCheck) {
        this.mBuySmsCheck = mBuySmsCheck;
    }

    public void setBuySmsCode(String mBuySmsCode) {
        this.mBuySmsCode = mBuySmsCode;
    }

    public void setOnlineGameCID(String mOnlineGameCID) {
        this.mOnlineGameCID = mOnlineGameCID;
    }

    public void setOnlineGameCHID(String mOnlineGameCHID) {
        this.mOnlineGameCHID = mOnlineGameCHID;
    }

    public void setOnlineGameCPID(String mOnlineGameCPID) {
        this.mOnlineGameCPID = mOnlineGameCPID;
    }

    /**
     * Each of consumerCode, mobile and vericode is added only when TextUtils.isEmpty is false,
     * meaning it is neither null nor zero length. For example, a null mobile with vericode "1234"
     * yields only the Pi and VERICODE arguments. buyUrl and callback are final because the
     * anonymous request below reads them.
     */
    public static void charge(final String buyUrl, String consumerCode, String mobile, String vericode, final ChargeCallback callback) {
        RequestArgs rat = new RequestArgs();
        if (!TextUtils.isEmpty(consumerCode)) {
            rat.put("Pi", consumerCode);
        }
        if (!TextUtils.isEmpty(mobile)) {
            rat.put("uAccount", mobile);
        }
        if (!TextUtils.isEmpty(vericode)) {
            rat.put("VERICODE", vericode);
        }
        // The request is built and launched in one expression, and path() returns buyUrl
        // unchanged, so the full URL comes from the caller.
        new NetRequest(rat) {

            @Override
            public String path() {
                return buyUrl;
            }

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public void onSuccess(Object result) {
                // The result object is ignored and only success is signalled. With no callback,
                // the gc_billing_ok string is shown as a toast, using the context held by
                // GameInterface.
                if (callback != null) {
                    callback.onSuccess();
                } else {
                    SdkUtils.showToast(GameInterface.getInstance().getContext(), ResourceHelper.getStringId("gc_billing_ok"));
                }
            }

            @Override
            public void onFailure(String error) {
                // The error text from the request is dropped, and the callback always receives the
                // localized gc_billing_fail string, so callers cannot tell one failure cause from
                // another.
                if (callback != null) {
                    callback.onFailure(ResourceHelper.getString("gc_billing_fail"));
                } else {
                    SdkUtils.showToast(GameInterface.getInstance().getContext(), ResourceHelper.getStringId("gc_billing_fail"));
                }
            }

        }.launch();
    }

    public static ResourceClass2 getResourceClass() {
        // The factory lets the mapping layer create an empty Charge before the properties below
        // fill it.
        ResourceClass2 resourceClass = new ResourceClass2(Charge.class, "resource") {

            @Override
            public MappableObject factory() {
                return new Charge();
            }

        };
        // Each key maps to exactly one field. For example, a value under USR-BUY-URL is stored in
        // mBuyUrl and is then returned by getBuyUrl.
        resourceClass.getAttributes().put("USR-BUY-URL", new StringProperty() {

            @Override
            public String get(MappableObject target) {
                return ((Charge) target).mBuyUrl;
            }

            @Override
            public void set(MappableObject target, String value) {
                ((Charge) target).mBuyUrl = value;
            }

        });
        resourceClass.getAttributes().put("USR-BUY-SMS", new StringProperty() {

            @Override
            public String get(MappableObject target) {
                return ((Charge) target).mBuySms;
            }

            @Override
            public void set(MappableObject target, String value) {
                ((Charge) target).mBuySms = value;
            }

        });
        resourceClass.getAttributes().put("SMS-CHECK-STRING", new StringProperty() {

            @Override
            public String get(MappableObject target) {
                return ((Charge) target).mBuySmsCheck;
            }

            @Override
            public void set(MappableObject target, String value) {
                ((Charge) target).mBuySmsCheck = value;
            }

        });
        resourceClass.getAttributes().put("USR-BUY-SMSCODE", new StringProperty() {

            @Override
            public String get(MappableObject target) {
                return ((Charge) target).mBuySmsCode;
            }

            @Override
            public void set(MappableObject target, String value) {
                ((Charge) target).mBuySmsCode = value;
            }

        });
        // The three USR-TB keys fill the online-game ids: CID into mOnlineGameCID, CHID into
        // mOnlineGameCHID and CPID into mOnlineGameCPID.
        resourceClass.getAttributes().put("USR-TB-CID", new StringProperty() {

            @Override
            public String get(MappableObject target) {
                return ((Charge) target).mOnlineGameCID;
            }

            @Override
            public void set(MappableObject target, String value) {
                ((Charge) target).mOnlineGameCID = value;
            }

        });
        resourceClass.getAttributes().put("USR-TB-CHID", new StringProperty() {

            @Override
            public String get(MappableObject target) {
                return ((Charge) target).mOnlineGameCHID;
            }

            @Override
            public void set(MappableObject target, String value) {
                ((Charge) target).mOnlineGameCHID = value;
            }

        });
        resourceClass.getAttributes().put("USR-TB-CPID", new StringProperty() {

            @Override
            public String get(MappableObject target) {
                return ((Charge) target).mOnlineGameCPID;
            }

            @Override
            public void set(MappableObject target, String value) {
                ((Charge) target).mOnlineGameCPID = value;
            }

        });
        return resourceClass;
    }

    /**
     * Adds a no-argument success hook. Failure arrives through the onFailure(String) inherited
     * from BaseCallback, which charge calls with the localized failure text.
     */
    public static abstract class ChargeCallback extends BaseCallback {
        public abstract void onSuccess();
    }

}
