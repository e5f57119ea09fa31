package com.talnoro.config;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A named node in a tree of settings. Each node has a name, string parameters (attributes) kept in
 * the order they were first set, an optional text value and an ordered list of child nodes. Parts
 * of the product save themselves into a Config and restore themselves from one.
 */
public interface Config {

    /**
     * An enum whose constants were once stored under other strings. getEnum accepts these older
     * strings as well as the constant name.
     */
    interface MigrateToEnum {

        /**
         * The older stored forms of this constant.
         */
        Collection<String> representations();
    }

    /**
     * The name of this node; null until one is set.
     */
    String getName();

    /**
     * Sets the name of this node.
     */
    void setName(String name);

    /**
     * A new, empty, unnamed node of the same kind; it is not added to this node.
     */
    Config createNew();

    /**
     * A new, empty node of the same kind with the given name; it is not added to this node.
     */
    Config createNew(String name);

    /**
     * Appends a child; a child that is already held by this node is not added twice.
     */
    void addChild(Config child);

    /**
     * Removes a child; returns false when it was not a child of this node.
     */
    boolean removeChild(Config child);

    /**
     * Removes every child of parent that has the given name.
     */
    static void removeChild(Config parent, String name) {
        for (Config child : parent.getChildrenCalled(name)) {
            parent.removeChild(child);
        }
    }

    /**
     * The first child with the given name, or null.
     */
    Config getChild(String name);

    /**
     * The first child with the given name, or defaultValue when there is none.
     */
    Config getChild(String name, Config defaultValue);

    /**
     * Follows the names in order as a child path from config; null when a child on the path is
     * absent.
     */
    static Config getChild(Config config, String... names) {
        Config child = config;
        for (int i = 0; i < names.length && child != null; i++) {
            child = child.getChild(names[i]);
        }
        return child;
    }

    /**
     * The children in order; the list is a copy.
     */
    List<Config> getChildren();

    /**
     * The children with the given name, in order.
     */
    List<Config> getChildrenCalled(String name);

    /**
     * Iterates over the children in order.
     */
    Iterator<Config> getChildren_iterator();

    /**
     * Iterates over the children with the given name in order.
     */
    Iterator<Config> getChildrenWithName_iterator(String name);

    /**
     * Removes all parameters, children and the text value; the name is kept.
     */
    void clear();

    /**
     * True when this node has any parameter, child or text value.
     */
    boolean isNotEmpty();

    /**
     * Makes target a deep copy of this node: its name, parameters, text and children are replaced.
     */
    void copyTo(Config target);

    /**
     * The text value of this node, or null.
     */
    String getTextValue();

    /**
     * Sets the text value of this node.
     */
    void setTextValue(String value);

    /**
     * The parameter names in the order they were first set.
     */
    Set<String> getParameters_keySet();

    /**
     * True when the parameter is set.
     */
    boolean getParameters_containsKey(String key);

    /**
     * Removes a parameter and returns its value, or null.
     */
    String getParameters_remove(String key);

    /**
     * Removes a parameter.
     */
    void removeParameter(String key);

    /**
     * The parameter value, or null when it is not set.
     */
    String getString(String key);

    /**
     * The parameter value, or defaultValue when it is not set.
     */
    String getString(String key, String defaultValue);

    /**
     * The parameter as a boolean ("true" in any case), or defaultValue when it is not set.
     */
    boolean getBoolean(String key, boolean defaultValue);

    /**
     * The parameter as an int, or defaultValue when it is not set or not a number.
     */
    int getInt(String key, int defaultValue);

    /**
     * The parameter as an Integer, or defaultValue when it is not set or not a number.
     */
    Integer getInteger(String key, Integer defaultValue);

    /**
     * The parameter as a short, or defaultValue when it is not set or not a number.
     */
    short getShort(String key, short defaultValue);

    /**
     * The parameter as a long, or defaultValue when it is not set or not a number.
     */
    long getLong(String key, long defaultValue);

    /**
     * The enum constant stored under key, or null; see {@link #getEnum(Class, String, Enum)}.
     */
    <E extends Enum<E>> E getEnum(Class<E> type, String key);

    /**
     * The enum constant whose name is stored under key; for a {@link MigrateToEnum} type an older
     * representation is accepted too. Returns defaultValue when nothing matches.
     */
    <E extends Enum<E>> E getEnum(Class<E> type, String key, E defaultValue);

    /**
     * The enum constant named by the text value, matched as getEnum matches a parameter.
     */
    <E extends Enum<E>> E getEnumForTextValue(Class<E> type, E defaultValue);

    /**
     * Sets a parameter; a null value removes it.
     */
    void set(String key, String value);

    /**
     * Sets a parameter; a null value removes it.
     */
    void setString(String key, String value);

    /**
     * Sets a boolean parameter.
     */
    void set(String key, boolean value);

    /**
     * Sets an int parameter.
     */
    void set(String key, int value);

    /**
     * Sets a long parameter.
     */
    void set(String key, long value);

    /**
     * Sets an int parameter; a null value removes it.
     */
    void set(String key, Integer value);

    /**
     * Sets a parameter to the constant's name; a null value removes it.
     */
    void set(String key, Enum<?> value);
}
