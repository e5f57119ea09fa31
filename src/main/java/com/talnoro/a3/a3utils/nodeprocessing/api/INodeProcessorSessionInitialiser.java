/*
 * Callback that NodeProcessorSession.initialiseFormatter invokes, after marking the formatter
 * initialised, so a processor can add its own session setup. NodeProcessorManager holds at most
 * one per processor ID, taken from the registering plugin.
 */
package com.talnoro.a3.a3utils.nodeprocessing.api;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;

/**
 * Implementers of this interface are responsible for initialising the session
 * object for a specific formatter.
 * 
 */
public interface INodeProcessorSessionInitialiser {
	
	public static final String EXTENSION_POINT_ID = "nodeformatter.session.init";

	/**
	 * Callback to see if the specified session object has this node format extension initialised or not.
	 * The implementation is responsible for querying the session object if it has preformed any additional
	 * initialisation to the improve functionality of its formatter.
	 * 
	 * @param session the session object that may have a reference to one or more different node formatters.
	 */
	void initialiseSessionObject(NodeProcessorSession session);
}
