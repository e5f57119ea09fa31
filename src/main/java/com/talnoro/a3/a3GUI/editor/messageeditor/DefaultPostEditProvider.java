/*
 * Supplies a fresh DefaultPostEditProcessor, with its own empty listener list, on every call.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

public class DefaultPostEditProvider implements PostEditProvider
{
	@Override
	public PostEditProcessor createPostEditProcessor()
	{
		return new DefaultPostEditProcessor();
	}
}
