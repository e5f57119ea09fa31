package com.talnoro.a3.a3utils.configurator;

/**
 * Lets a plugin keep chosen jars out of the user libs it publishes.
 */
public interface UserLibsPublishFilter
{
  /**
   * Determines whether a jar should be excluded from publication.
   * 
   * @param pathSetId
   *           the identifier of the path set containing the jar
   * @param jarPath
   *           the jar path
   * @return true if the jar should be excluded, false to include it
   */
  boolean exclude(String pathSetId, String jarPath);
}
