/*
 * Turns a live Java object into a tree of MessageFieldNode values by reflection. createObjectNode
 * is the entry point and the hub of the recursion: it sorts each object into null, mappable leaf,
 * map, collection, array, enum or plain class. The map, collection, array and default class
 * populators call back into it for every child that is not a leaf. m_path holds the objects on the
 * current descent and is cleared in a finally block, so a cycle yields a null node while an object
 * shared by siblings is still expanded each time. Every node is made through
 * nodeFactory.createNewNode.
 */
package com.talnoro.a3.javaobject.utils;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.typemapping.JavaTypeMapper;
import com.talnoro.a3.a3utils.typemapping.LanguageTypeMapper;
import com.talnoro.a3.a3utils.typemapping.Mapping;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds a message model from a POJO.
 */
public class JavaObjectMessageBuilder {
	private static final Logger s_logger = LoggerFactory.getLogger(JavaObjectMessageBuilder.class.getName());
	
	/**
	 * Supplies the member accessors the default populator walks, so the members that appear as
	 * children depend on the factory given to create.
	 */
	private final ObjectMemberAccessorFactory m_oma;
	/**
	 * Guarded by its own monitor in add, remove and notify, so registration cannot interleave with
	 * a notification pass.
	 */
	private final List<MessageBuilderListener> m_listeners;
	// Objects being expanded on the current path, by identity, so a back-reference is not walked again.
	private final Set<Object> m_path = Collections.newSetFromMap(new IdentityHashMap<>());

	/**
	 * Shared mapper that decides which class names become leaves; only a mapping with a non-null
	 * type counts as a leaf here.
	 */
	private static final LanguageTypeMapper s_mapper = JavaTypeMapper.getInstance();
	
	private JavaObjectMessageBuilder(ObjectMemberAccessorFactory oma) {
		m_oma = oma;
		m_listeners = new ArrayList<>();
	}
	
	public static JavaObjectMessageBuilder create( ObjectMemberAccessorFactory oma) {
		return new JavaObjectMessageBuilder(oma);
	}
	
	public void addMessageBuilderListener(MessageBuilderListener l) {
		synchronized(m_listeners) {
			m_listeners.add(l);
			}
	}
	
	public void reomveMessageBuilderListener(MessageBuilderListener l) {
		synchronized(m_listeners) {
			m_listeners.remove(l);
			}
	}
		
	/**
	 * Converts one object into a node tree. Null, or an object already being expanded higher up
	 * the same path (a back-reference), gives a node flagged null, a type the mapper knows gives
	 * a leaf, and maps, collections and arrays are checked in that order. Anything else becomes a
	 * message node whose children come from the class populator.
	 */
	public MessageFieldNode createObjectNode(MessageFieldNode nodeFactory, Object o, boolean setValue) {
		// The identity set means two equal but distinct objects are both expanded; only the very
		// same instance higher up the path is cut off. Leaves are never added to m_path, so they
		// are never cut off.
		if (o==null || m_path.contains(o)) {
			MessageFieldNode nullNode = nodeFactory.createNewNode();
			nullNode.setIsNull(true);
			return nullNode;
		}
		// Keyed by the runtime class, so an Integer held in a field declared Object still becomes
		// a leaf here.
		Mapping mapping = s_mapper.getMapping(o.getClass().getName());
		Type primitiveType = mapping!=null ? mapping.getType() : null;
		if (primitiveType != null) {
			return createLeafNode(nodeFactory, primitiveType, o.getClass().getName(), o, setValue);
		}
		
		// Added before the try so the finally always removes it, even if a populator throws; a
		// stale entry would null out later sibling references to the same object.
		m_path.add(o);
		try {
			// Fires for maps, collections, arrays, enums and classes alike, before any child is
			// built, but never for leaves or cut-off back-references.
			X_notifyClassExpanded( o.getClass() );
		
			// Map is tested before Collection, which only matters for a class that is both.
			if (CollectionUtils.isMap(o.getClass())) {
				return X_createMapNode(nodeFactory, (Map<?,?>)o, setValue);
			}
			if (CollectionUtils.isCollection(o.getClass())) {
				return X_createCollectionNode(nodeFactory, (Collection<?>)o, setValue);
			}
			if (X_isArray(o.getClass())) {
				return X_createArrayNode(nodeFactory, o, setValue);
			}
		
			// Not a primitive type nor a collection/map/array => class type
			MessageFieldNode root = nodeFactory.createNewNode();
			// A null expression with MESSAGE type marks a container whose content is its children.
			root.setExpression(null, NativeTypes.MESSAGE.getInstance());
			root.setMetaType( o.getClass().getName() );
		
			// Enums keep only their name as a single "name" child, and their fields are not walked. A
			// constant with a class body is typed as its enum, not its anonymous subclass.
			if (o instanceof Enum) {
				root.setMetaType( ((Enum<?>) o).getDeclaringClass().getName() );
				X_populateEnum(nodeFactory, o, setValue, root);
				return root;
			}

			// ordinary java class populator
			FacadeClassHandlerFactories.getDefault().getClassMessagePopulator( o.getClass(), m_defaultPopulator ).populateMessage(this, nodeFactory, o, setValue, root);

			return root;
		} finally {
			m_path.remove(o);
		}
	}

	/**
	 * The name is read reflectively through name(); if that fails the trace is printed and the
	 * empty initial string is kept, so the enum node still gets its one "name" child.
	 */
	private void X_populateEnum(MessageFieldNode nodeFactory, Object o, boolean setValue, MessageFieldNode root) {
		String name = "";
		try {
			name = (String)o.getClass().getMethod("name").invoke(o);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		MessageFieldNode classNameNode = createLeafNode(nodeFactory, NativeTypes.STRING.getInstance(), "java.lang.String", name, setValue);
		classNameNode.setName("name");
		root.addChild(classNameNode);
	}
	
	/**
	 * Fills a message node for one object; the builder is passed in so an implementation can
	 * recurse through createObjectNode.
	 */
	public interface ClassMessagePopulator {
		void populateMessage(JavaObjectMessageBuilder builder, MessageFieldNode nodeFactory, Object o, boolean setValue, MessageFieldNode root);
	}
	
	/**
	 * Walks each accessor for the runtime class and skips those with no type. A mappable declared
	 * type becomes a leaf, a non-null unmappable value recurses, and a null unmappable value
	 * becomes a MESSAGE leaf flagged null.
	 */
	private final ClassMessagePopulator m_defaultPopulator = new ClassMessagePopulator() {

		@Override
		public void populateMessage(JavaObjectMessageBuilder builder, MessageFieldNode nodeFactory, Object o, boolean setValue, MessageFieldNode root) {
			for ( Iterator<ObjectMemberAccessor> members = m_oma.getObjectMemberAccessors(o.getClass(), o); members.hasNext();) {
				ObjectMemberAccessor oma = members.next();
				if (oma.getType() == null) {
					continue;
				}
				
				// Uses the declared member type, not the value's class: a field declared Object
				// holding an Integer goes to createObjectNode, which then maps it by runtime class
				// into a leaf.
				Mapping mapping = s_mapper.getMapping(oma.getType().getName());
				Type primitiveType = mapping!=null ? mapping.getType() : null;
				
				// A read that fails with one of the handled exceptions yields null, which sends
				// the member down the leaf branch.
				Object value = X_getOMAValueNullOnException(oma);
				MessageFieldNode mfn = null;
				if (primitiveType == null && value != null) {
					mfn = builder.createObjectNode(nodeFactory, value, setValue);
				} else {
					Type leafType = primitiveType;
					if (primitiveType == null) {
						// The value is null => default to message:
						leafType = NativeTypes.MESSAGE.getInstance();						
					}
					mfn = createLeafNode(nodeFactory, leafType, oma.getType().getName(), value, setValue);
					try {
						// The member is read a second time only to learn whether the read fails.
						// For an InvocationTargetException the cause is the getter's own
						// exception, and its text becomes the node's expression.
						oma.getValue();
					} catch (Exception ex) {
						// Record the cause of the failed read, or the exception itself, as the node's expression
						ex.printStackTrace();
						mfn.setExpression((ex.getCause() != null ? ex.getCause() : ex).toString(), mfn.getType());
					}
				}
				
				if (mfn != null) {
					// Children of a class node are named by member name; map children use keys and
					// collection or array children stay unnamed.
					mfn.setName( oma.getName() );
					root.addChild(mfn);
				}
			}
		}
	};
	
	private MessageFieldNode X_createMapNode(MessageFieldNode nodeFactory, Map<?, ?> map, boolean setValue) {
		MessageFieldNode mfn = nodeFactory.createNewNode();
		mfn.setExpression(null, NativeTypes.MESSAGE.getInstance());
		if (map==null) {
			// Treat as a simple leaf node (with no children). This should really be replaced by some sort of 'null' content type.
			return mfn;
		}
		mfn.setMetaType(map.getClass().getName());
		X_appendMapNodes(nodeFactory, mfn, map, setValue);
		return mfn;
	}
	
	private void X_appendMapNodes(MessageFieldNode nodeFactory, MessageFieldNode mfn, Map<?, ?> map, boolean setValue) {
		// Each entry becomes a child named by String.valueOf(key), so a null key gives the name
		// "null". Two keys with the same string form give two children with the same name.
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object fieldValue = entry.getValue();
			MessageFieldNode child = null;
			if (fieldValue == null) {
				child = createObjectNode(nodeFactory, null, setValue);
			} else {
				String fieldClassName = fieldValue.getClass().getName();
				// Tests the value's runtime class, the same leaf check createObjectNode makes, so
				// both paths produce the same leaf for a mappable value.
				if (s_mapper.isMappable(fieldClassName)) {
					Type type = s_mapper.getMapping(fieldClassName).getType();
					child = createLeafNode(nodeFactory, type, fieldClassName, fieldValue, setValue);
				} else {
					child = createObjectNode(nodeFactory, fieldValue, setValue);
				}
			}
			child.setName(String.valueOf(entry.getKey()));
			mfn.addChild(child);
		}
	}
	private MessageFieldNode X_createCollectionNode(MessageFieldNode nodeFactory, Collection<?> collection, boolean setValue) {
		MessageFieldNode mfn = nodeFactory.createNewNode();	
		mfn.setExpression(null, NativeTypes.MESSAGE.getInstance());
		if (collection==null) {
			// Treat as a simple leaf node (with no children). This should really be replaced by some sort of 'null' content type.
			return mfn;
		}
		mfn.setMetaType(collection.getClass().getName());
		X_appendArrayElements(nodeFactory, mfn, collection, setValue);
		return mfn;
	}
	
	/**
	 * Shared by collections and arrays. Children keep iteration order and get no name, and a null
	 * element becomes a node flagged null.
	 */
	private void X_appendArrayElements(MessageFieldNode nodeFactory, MessageFieldNode mfn, Iterable<?> elements, boolean setValue) {
		for (Object element : elements) {
			if (element == null) {
				mfn.addChild( createObjectNode(nodeFactory, null, setValue) );
			} else {
				String className = element.getClass().getName();
				if (s_mapper.isMappable(className)) {
					Type type = s_mapper.getMapping(className).getType();
					mfn.addChild( createLeafNode(nodeFactory, type, className, element, setValue) );
				} else {
					mfn.addChild( createObjectNode(nodeFactory, element, setValue) );
				}
			}
		}
	}

	/**
	 * The meta type is the Java class name given by the caller. A null value is flagged null but
	 * still gets an expression, and the value itself is stored only when setValue is true.
	 */
	public static MessageFieldNode createLeafNode(MessageFieldNode nodeFactory, Type type, String javaType, Object o, boolean setValue) {
		MessageFieldNode mfn = nodeFactory.createNewNode();	
		mfn.setMetaType(javaType);
		if (o==null) {
			mfn.setIsNull(true);
		}
		mfn.setExpression(o, type);
		if (setValue) {
			mfn.setValue(o, type);
		}
		return mfn;
	}
	
	/**
	 * Wraps an array of any component type through java.lang.reflect.Array, which boxes
	 * primitives: an int[] holding 1 and 2 yields two Integers, which then map to leaves.
	 */
	private static class ArrayIterable implements Iterable<Object> {
		
		private class ArrayIterator implements Iterator<Object> {
			private final int m_length;
			private int m_cIndex;
			
			private ArrayIterator() {
				// The length is read once, when the iterator is created.
				m_length = Array.getLength(ArrayIterable.this.m_array);
				m_cIndex = 0;
			}
			@Override
			public boolean hasNext() {
				if (m_cIndex<m_length) {
					return true;
				}
				return false;
			}
			
			@Override
			public Object next() {
				return Array.get(ArrayIterable.this.m_array, m_cIndex++);
			}

			/**
			 * Arrays have a fixed length, so removal is ignored.
			 */
			@Override
			public void remove() {
				// No-op
			}
		}					
		
		private final Object m_array;
		
		private ArrayIterable(Object array) {
			m_array = array;
		}

		@Override
		public Iterator<Object> iterator() {
			return new ArrayIterator();
		}
	}
	private MessageFieldNode X_createArrayNode(MessageFieldNode nodeFactory, Object array, boolean setValue) {

		MessageFieldNode mfn = nodeFactory.createNewNode();
		mfn.setExpression(null, NativeTypes.MESSAGE.getInstance());
		if (array==null) {
			return mfn;
		}
		// Unlike maps and collections, the meta type is set after the children are appended; the
		// order makes no difference to the children.
		X_appendArrayElements(nodeFactory, mfn, new ArrayIterable(array), setValue);
		mfn.setMetaType(array.getClass().getName());
		return mfn;
	}
	
/**
 * The list is iterated directly while the lock is held, so a listener must not add or remove
 * listeners from inside classExpanded.
 */
private void X_notifyClassExpanded(Class<?> clazz) {
	synchronized(m_listeners) {
		for (MessageBuilderListener l : m_listeners) {
			l.classExpanded(clazz);
			}
		}
	}
	/**
	 * The full exception goes to DEBUG and only its toString to INFO.
	 */
	private static void X_logException(Exception e) {
		s_logger.log(Level.DEBUG, e, "Exception in JavaObjectFieldExpander");
		s_logger.log(Level.INFO, e.toString());
	}
	/**
	 * Only these three exception types are swallowed; any other unchecked exception from the read
	 * reaches the caller.
	 */
	private static Object X_getOMAValueNullOnException(ObjectMemberAccessor oma) {
		Object ret = null;
		try {
			ret = oma.getValue();
			} catch (IllegalAccessException e) {
				X_logException(e);
			} catch (InvocationTargetException e) {
				X_logException(e);
			} catch (IllegalArgumentException e) {
				X_logException(e);
			}
		return ret;
	}

	private boolean X_isArray(Class<?> clazz) {
		return clazz.isArray();
	}

	
	/**
	 * Called once per composite expansion, so a class expanded many times is reported many times.
	 */
	public interface MessageBuilderListener {
		void classExpanded(Class<?> clazz);
	}
	
}
