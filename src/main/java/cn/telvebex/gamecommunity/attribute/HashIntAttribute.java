/*
 * Declares get and set for a raw HashMap value on a Resource, with no copying or XML handling of
 * its own.
 */
package cn.telvebex.gamecommunity.attribute;

import cn.telvebex.gamecommunity.resource.Resource;

import java.util.HashMap;

/**
 * HashMap属性
 *
 */
public abstract class HashIntAttribute extends Attribute {

    public abstract HashMap get(Resource resource);

    public abstract void set(Resource procedure, HashMap result);

}
