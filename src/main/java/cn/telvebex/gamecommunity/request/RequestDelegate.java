package cn.telvebex.gamecommunity.request;

/**
 * Marker for an object that is told when a background request (such as logout) has been sent.
 */
public interface RequestDelegate {

}
