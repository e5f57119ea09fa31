/*
 * Options passed to expandField. Whether values are set, the tag data store and the node settings
 * are fixed at construction. Node processing, context information, header and an expander hint are
 * chainable. Supplying context information is what makes AbstractFieldExpander validate the node
 * after expansion.
 */
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.schema.mapping.ExpanderHint;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.ibm.rational.rit.spi.common.util.Log;

public class ExpandSettings
{
	private final boolean setValue;
	private final TagDataStore dataStore;
	private final MessageFieldNodeSettings messageFieldNodeSettings;
	private boolean processNodes = false;
	private ObservableMap contextInfo = null;
	private MessageFieldNode header;
	/**
	 * Never null, because the private setter replaces a null log with Log.NONE.
	 */
	private Log log = Log.NONE;
	private ExpanderHint hint;

	public ExpandSettings( boolean setValue )
	{
		this( setValue, (MessageFieldNodeSettings)null, (TagDataStore)null );
	}

	public ExpandSettings( boolean setValue, MessageFieldNodeSettings messageFieldNodeSettings )
	{
		this( setValue, messageFieldNodeSettings, (TagDataStore)null );
	}

	public ExpandSettings( boolean setValue, MessageFieldNodeSettings messageFieldNodeSettings, TagDataStore dataStore )
	{
		this.dataStore = dataStore;
		this.setValue = setValue;
		this.messageFieldNodeSettings = messageFieldNodeSettings;
	}

	/**
	 * Copies tag data store, header and log from the processing context. The context must not be
	 * null, since it is dereferenced at once.
	 */
	public ExpandSettings( boolean setValue, MessageFieldNodeSettings messageFieldNodeSettings, FieldActionProcessingContext context )
	{
		this( setValue, messageFieldNodeSettings, context.getTagDataStore());
		header( context.getActualHeader() );
		log( context.getLog() );
	}

	public Log getLog( )
	{
		return log;
	}

	private void log( Log log )
	{
		if( log == null )
		{
			log = Log.NONE;
		}
		this.log = log;
	}

	/**
	 * Null is accepted and turns off the validation step after expansion.
	 */
	public ExpandSettings context( ObservableMap ctx )
	{
		contextInfo = ctx;
		return this;
	}

	public TagDataStore getDataStore( )
	{
		return dataStore;
	}

	/**
	 * One-way: once enabled, node processing stays on for this instance.
	 */
	public ExpandSettings processNodes( )
	{
		processNodes = true;
		return this;
	}

	public boolean isProcessNodes( )
	{
		return processNodes;
	}

	public boolean isSetValue( )
	{
		return setValue;
	}

	public ObservableMap getContextInfo( )
	{
		return contextInfo;
	}

	public MessageFieldNodeSettings getMessageFieldNodeSettings( )
	{
		return messageFieldNodeSettings;
	}

	public MessageFieldNode getHeader( )
	{
		return header;
	}

	public ExpandSettings header( MessageFieldNode header )
	{
		this.header = header;
		return this;
	}

	public ExpandSettings expanderHint( ExpanderHint hint )
	{
		this.hint = hint;
		return this;
	}

	public ExpanderHint getExpanderHint( )
	{
		return hint;
	}

	/**
	 * False when no hint is set; otherwise the hint's answer for this parent and name is returned.
	 */
	public boolean hasPath( MessageFieldNode parent, String nodeName )
	{
		if (hint != null && hint.hasPath(parent, nodeName))
		{
			return true;
		}
		return false;
	}

}
