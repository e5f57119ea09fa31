package com.talnoro.a3.a3utils.configurator;

/**
 * Provider of a user libs publish filter
 */
public interface UserLibsPublishFilterProvider
{
  /**
   * @return the filter
   */
  UserLibsPublishFilter getPluginFilter();
}
