package com.talnoro.a3.a3GUI.editor.messageeditor;

/**
 * Provides a way to notify objects once the styled document has been completely
 * built so that additional manipulation of the document can be carried out.
 */
public interface PostEditProvider {

	
	/**
	 * A default implementation of the interface.
	 */
	PostEditProvider NONE = PostEditProcessor.NONE.asPostEditProvider();
	
	/**
	 * Supplies an object that processes styled elements
	 *
	 */
	PostEditProcessor createPostEditProcessor();
}
