/*
 * Marker type with no members, so implementers gain no methods.
 */
package com.talnoro.tags.ui;

public interface TagIterationProvider { 
}
