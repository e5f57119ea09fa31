/*
 * Implements a post-edit processor whose node processing accepts every edit and changes nothing.
 * It keeps a duplicate-free listener list that subclasses notify through the protected fire
 * method. Its provider view returns this same instance on every call rather than building a new
 * processor.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class DefaultPostEditProcessor implements PostEditProcessor
{
	/**
	 * Insertion order is kept, so listeners are notified in the order they were first added.
	 */
	private final List<PostEditProcessListener> m_listeners = new ArrayList<PostEditProcessListener>();

	@Override
	public boolean processNode( Component parentComponent, MessageFieldNode mfn, TagDataStore tds, String contents ) 
	{
		return true;
	}

	@Override
	public void addProcessListener( PostEditProcessListener listener )
	{
		// Without this check a listener added twice would be notified twice for each fired event.
		if( !m_listeners.contains( listener ) )
		{
			m_listeners.add( listener );
		}
	}

	@Override
	public void removeProcessListener( PostEditProcessListener listener )
	{m_listeners.remove( listener );
	}

	protected void firePostEditProcessOccurred( MessageFieldNode mfn )
	{
		for( PostEditProcessListener listener : m_listeners )
		{
			listener.postEditProcessOccurred( mfn );
		}
		
	}

	@Override
	public final PostEditProvider asPostEditProvider()
	{
		return new PostEditProvider()
		{
			@Override
			public PostEditProcessor createPostEditProcessor()
			{
				return DefaultPostEditProcessor.this;
			}
		};
	}
}
