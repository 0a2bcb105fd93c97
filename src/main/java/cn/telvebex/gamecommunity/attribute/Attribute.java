package cn.telvebex.gamecommunity.attribute;

/**
 * 属性基类
 *
 */
public abstract class Attribute {

}
