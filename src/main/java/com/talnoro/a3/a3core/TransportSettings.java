package com.talnoro.a3.a3core;

/**
 * A tag interface for getting the config from a transport (i.e. to use as settings of subscribe or publish action) and
 * different stuff like that.
 *
 */
public interface TransportSettings
{
}
