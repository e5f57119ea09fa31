package com.talnoro.a3.a3utils.extensions.messagecompilation;

import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Extending plug-ins should extend this class
 * and register via an extension of the extension point 
 * <code>com.talnoro.a3.messagePrecompilers</code> whose
 * implClass is the newly extended class.
 */
public abstract class AbstractMessagePrecompiler {

	/**
	 * Final so the isInterested check always gates subclass work.
	 */
	public final void preCompilation( MessageFieldNode message,
			MessageCompilationUtils.MessageCompilationResults compilationResult  ) {
	
		if( isInterested( message ) ) {
			doPreCompilation( message, compilationResult );
		}
	}
	
	/**
	 * By default every message is handled; override to filter.
	 */
	protected boolean isInterested( MessageFieldNode message ) {
		
		return true;
	}
	
	protected abstract void doPreCompilation( MessageFieldNode message,
			MessageCompilationUtils.MessageCompilationResults compilationResult  );
}
