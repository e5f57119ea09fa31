package com.talnoro.a3.path;

/**
 * Path roots form the start of a path and define its origins.
 */
public interface PathRoot extends IPathSegment {

}
