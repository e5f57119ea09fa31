/*
 * Single-method interface that produces a Transport for an ID and thread ID.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.Transport;

public interface TransportFetcher {
	
	public Transport fetch(String id, Integer threadID, TransportManager transportManager)throws TransportManagerException;
}
