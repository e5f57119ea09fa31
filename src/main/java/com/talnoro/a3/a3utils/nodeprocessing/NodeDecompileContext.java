package com.talnoro.a3.a3utils.nodeprocessing;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * An additional contextual information used to decompile node content.
 *
 */
public interface NodeDecompileContext {
	
	public static final NodeDecompileContext NONE = new NodeDecompileContext() {
		@Override
		public MessageFieldNode getActualHeader() {
			return null;
		}
	};
	
	/**
	 * @return the actual header for this context, or <code>null</code> if there is none
	 */
	public MessageFieldNode getActualHeader(); 
}
