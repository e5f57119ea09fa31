package com.talnoro.a3.javaobject.expander;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.lang.reflect.InvocationTargetException;

/**
 * Use to build Class instances from schema MessageEntry structures in a
 * customizable way
 */
public interface ClassInstanceBuilder {

    /**
     * Build instances from message entries
     *
     * @param clazz the class to build an instance of
     * @param classLoader the classloader to use while building the instance
     * @param classRoot the message containing the data to build the instance from
     * @param getValue whether get-value should be used
     * @return an instance of clazz
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    Object buildInstance(Class<?> clazz, ClassLoader classLoader, MessageFieldNode classRoot, boolean getValue) throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException;
}
