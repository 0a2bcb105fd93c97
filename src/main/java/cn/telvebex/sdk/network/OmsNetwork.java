package cn.telvebex.sdk.network;

import android.net.NetworkInfo;

import java.lang.reflect.Method;
import java.net.Socket;

/**
 * Calls of the OMS handset platform (APN type and interface of a network, binding sockets to an
 * interface) made through reflection; where the platform lacks them, the plain Android path
 * applies: no APN type, no interface name, no binding.
 */
public final class OmsNetwork {

    private OmsNetwork() {
    }

    public static String getApType(NetworkInfo info) {
        return (String) call(info, NetworkInfo.class, "getApType", null, null);
    }

    public static String getInterfaceName(NetworkInfo info) {
        return (String) call(info, NetworkInfo.class, "getInterfaceName", null, null);
    }

    public static void setSocketInterface(String interfaceName) {
        call(null, Socket.class, "setInterface", String.class, interfaceName);
    }

    private static Object call(Object target, Class owner, String name, Class argType, Object arg) {
        try {
            Method m = argType == null ? owner.getMethod(name) : owner.getMethod(name, argType);
            return argType == null ? m.invoke(target) : m.invoke(target, arg);
        } catch (Exception e) {
            return null;
        }
    }

}
