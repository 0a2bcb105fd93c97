/*
 * Connectivity as last reported by a broadcast; it stays UNKNOWN until the first broadcast
 * arrives.
 */
package cn.telvebex.sdk.network;

public enum NetworkState {

    UNKNOWN,
    CONNECTED,
    NOT_CONNECTED;

}
