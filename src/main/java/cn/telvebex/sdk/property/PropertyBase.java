package cn.telvebex.sdk.property;

/**
 * 属性基类
 */
public abstract class PropertyBase {

}
