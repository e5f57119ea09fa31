/*
 * getID is the key under which CompileTypeManager stores each compile type.
 */
package com.talnoro.a3.a3utils.compiletypes;

public interface ICompileType {

    String getID();
    
    String getName();
}
