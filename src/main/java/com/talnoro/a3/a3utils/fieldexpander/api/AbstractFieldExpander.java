/*
 * Base implementation of IFieldExpander that owns one FieldExpanderProperties and wraps the
 * subclass hooks collapse and doExpandField with the node bookkeeping each direction needs.
 * Expansion lets the subclass add children through a forwarding view of the node. It then marks
 * the node as expanded, maps it to the schema, copies the first generated child's schema name and
 * root into the shared properties, and validates when context information is supplied. Collapse
 * prunes optional null children and clears empty optional nodes outright. Otherwise it writes the
 * subclass's Result content as the node's expression and drops the children. The addChild helpers
 * build a child from a schema root.
 */
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.RemoveOptionalUtils;
import com.talnoro.problems.Problem;
import com.talnoro.schema.MapChildren;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.mapping.MappingParams;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.schema.mapping.MessageSchemaValidator;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.ObservableMap;

import java.util.Iterator;

/**
 *
 * Provides default implementations for some of the methods from the {@link IFieldExpander}
 * interface. You may choose to implement this interface directly if you wish to customize an expander
 * to suit your algorithm. This minimizes the amount of code that implementers extending this class
 * will have to write as well as promoting code reuse and consistency.
 *
 * <br/><br/>To determine how these methods function please refer to the {@link IFieldExpander}
 * interface
 *
 */
public abstract class AbstractFieldExpander
implements IFieldExpander
{
	/**
	 * A simple representation of the result of a {@link CollapseSettings field collapse}.
	 *
	 *
	 */
	public static interface Result
	{
		/**
		 * @return <code>true</code> iff the collapse process was successful.
		 */
		boolean isOk();

		/**
		 * @return The content to set as the node's value. Should only be called if {@link #isOk()} returns
		 * <code>true</code>.
		 */
		Object getContent();
	}

	/**
	 * The same instance is handed to every node this expander marks as expanded, and expandField
	 * writes schema name and root into it, so those holders see the change.
	 */
	private final FieldExpanderProperties m_properties;

	/**
	 * collapseField treats this like a null Result: it returns false without rewriting the node.
	 */
	protected final Result fail()
	{
		return new Result()
		{
			@Override
			public boolean isOk()
			{
				return false;
			}

			@Override
			public Object getContent()
			{
				return null;
			}
		};
	}

	/**
	 * The content is captured as given and becomes the node's expression in collapseField. Null
	 * content is accepted and produces a null expression.
	 */
	protected final Result success( final Object content )
	{
		return new Result()
		{
			@Override
			public boolean isOk()
			{
				return true;
			}

			@Override
			public Object getContent()
			{
				return content;
			}
		};
	}

	protected AbstractFieldExpander( FieldExpanderProperties properties )
	{
		// Rejecting null here means getProperties never returns null.
		if( properties == null )
		{
			throw new IllegalArgumentException();
		}

		m_properties = properties;
	}

	protected final FieldExpanderProperties getProperties()
	{
		return m_properties;
	}

	@Override
	public final boolean collapseField( MessageFieldNode node, CollapseSettings settings ) throws Exception
	{
		// Optional null children are pruned only when the collapse reads values. An optional node
		// left with no children is then cleared instead of collapsed, and canCollapse is never
		// consulted on that path.
		if( settings.isGetValue() )
		{
			RemoveOptionalUtils.removeOptionalNulls( node.getChildren(), settings );

			if( node.getChildCount() == 0 && node.isOptional() )
			{
				node.setFieldExpanderProperties( null );
				node.setExpression( null, node.getCoreType() );
				// The value is wiped only when the settings also write values; expression, type
				// and expander properties are cleared either way.
				if( settings.isSetValue() )
				{
					node.setValue( null, node.getCoreType() );
				}
				node.setCoreType( null );
				node.removeAllChildren();

				return true;
			}
		}

		// The settings may veto per expander and node; the base CollapseSettings always allows it.
		if( !settings.canCollapse( this, node ) )
		{
			return false;
		}

		Result result = collapse( node, settings );
		// A null Result counts as failure. The expression is cleared before the content is set,
		// and the core type is dropped afterwards, so the collapsed node no longer reports the
		// expanded type.
		if( result != null && result.isOk() )
		{
			node.setFieldExpanderProperties( null );
			node.setExpression( null, node.getCoreType() );
			node.setExpression( result.getContent(), node.getCoreType() );
			node.setCoreType( null );
			node.removeAllChildren();

			return true;
		}

		return false;
	}

	protected abstract Result collapse( MessageFieldNode node, CollapseSettings settings ) throws Exception;

	@Override
	public final void expandField( final MessageFieldNode node, ExpandSettings settings ) throws Exception
	{
		final Type initialType = node.getType();
		try
		{
			// The subclass works on a forwarding view, so each child it adds is inserted while the
			// node temporarily carries this expander's properties.
			doExpandField( new ForwardingMessageFieldNode()
			{
				@Override
				protected MessageFieldNode delegate()
				{
					return node;
				}

				@Override
				public void addChild( MessageFieldNode child, int index )
				{
					// Properties are set only when the node has none yet. The pre-processor
					// expression is saved first and restored after they are cleared again, so the
					// temporary assignment leaves the node as it was.
					boolean clear = getFieldExpanderProperties()==null;
					String expression = null;
					if (clear)
					{
						expression = getPreProcessorExpression();
						setFieldExpanderProperties(AbstractFieldExpander.this.getProperties());
					}

					super.addChild(child, index);

					if (clear)
					{
						setFieldExpanderProperties(null);
						setPreProcessorExpression(expression);
					}
				}
			}, settings );

			// Once the subclass returns, the node is stamped as expanded before schema mapping
			// runs over it: original core type, this expander's properties, and an empty MESSAGE
			// expression.
			node.setCoreType( initialType );
			node.setFieldExpanderProperties( getProperties() );
			node.setExpression( "", NativeTypes.MESSAGE.getInstance() );

			MessageSchemaMapper.mapToSchema( getProperties().getSchemaProvider(), node );

			// The first child's schema name and root ID are written into the shared properties. If
			// getChild(0) yields null, the properties keep their earlier values.
			MessageFieldNode generatedChild = node.getChild( 0 );
			if (generatedChild != null)
			{
				getProperties().setSchemaName( generatedChild.getSchemaName( ) );
				getProperties().setRoot( generatedChild.getAssocDefID( ) );
			}

			// Validation runs only when the settings carry context information.
			if( settings.getContextInfo() != null )
			{
				MessageSchemaValidator.validate( node, getProperties().getSchemaProvider(), settings.getContextInfo() );
			}
		}
		catch ( Exception e )
		{
			// On any failure the node is returned to an unexpanded state with its original type,
			// and the same exception is rethrown.
			node.setFieldExpanderProperties( null );
			node.setCoreType( null );
			node.removeAllChildren();
			node.setType( initialType );
			throw e;
		}
	}

	protected abstract void doExpandField( MessageFieldNode node, ExpandSettings settings ) throws Exception;

	protected void addChild( MessageFieldNode node, Schema schema, String rootIDInSchema, MessageFieldNodeSettings settings ) throws Exception
	{
		// Looks the root up by ID among the schema's roots; the casts require those roots to be a
		// MapChildren whose entries are Root.
		addChild( node, schema, (Root) ((MapChildren) schema.getRoots( )).getChild( rootIDInSchema ), settings );
	}

	protected final void addChild( MessageFieldNode node, Schema schema, Root root, MessageFieldNodeSettings settings ) throws Exception
	{
		addChild( node, schema, root, settings, null );
	}

	protected final MessageFieldNode addChild( MessageFieldNode node, Schema schema, Root root, MessageFieldNodeSettings settings, ObservableMap useCount ) throws Exception
	{
		// The child is attached before the schema is applied and removed again if application
		// fails. With a use-count map, a listener is registered and a failure returns null
		// quietly. Without one, the first recorded problem is thrown as an exception, or null is
		// returned if none was recorded. On success the new child is returned.
		MessageFieldNode child = node.createNewNode();
		node.addChild(child);
		MappingParams mappingParams = new MappingParams(getProperties().getSchemaProvider(), schema, root ).erase().settings( settings );
		if( useCount != null )
		{
			mappingParams.with( null, new MessageSchemaPropertyListener( useCount ) );
		}
		boolean applied = MessageSchemaApplicator.apply( child, mappingParams );
		if( !applied )
		{
			child.remove();
			if( useCount == null )
			{
				Iterator<?> i = mappingParams.getProblemsModel().getAllProblems().iterator();
				if( i.hasNext() )
				{
					Problem p = (Problem) i.next();
					throw new Exception( p.getReport(), p.getCause() );
				}
			}

			return null;
		}
		return child;
	}
}
