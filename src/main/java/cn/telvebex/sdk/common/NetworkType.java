package cn.telvebex.sdk.common;

/**
 * <p>Description: 网络类型</p>
 */
public enum NetworkType {
    // 无网络类型
    NONE,
    // WIFI类型
    WIFI,
    // CMWAP类型
    CMWAP,
    // CMNET类型
    CMNET

};
