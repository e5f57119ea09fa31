/*
 * Adapts message field nodes, schema association definitions and schema definitions to QNode, so
 * that QNameUtils can compute qualified names over any of them. Each adapter wraps one source
 * object and also acts as the function that wraps its children. As a result, getChildren returns a
 * lazy Guava view, and every access creates new wrapper objects. Schema wrappers fix their parent
 * at construction, while message wrappers compute it from the message node on each call. The
 * public getQName and matches helpers compare names built from message values with names built
 * from schema values.
 */
package com.talnoro.rule;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.path.QNameUtils;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.AssocDefs;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class QNodeFactory {
    /**
     * Lets each adapter act as the mapping function for its own list of children.
     */
    private static interface QNodeChildFactory<T> extends QNode, Function<T, QNode>{
    }
    
    /**
     * Takes name, type and value from an AssocDef. A null AssocDef is rejected at construction, so
     * wrapping a message node that has none throws IllegalArgumentException.
     */
    private abstract static class AbstractAssocDefQNode<T> implements QNodeChildFactory<T> {
        private final AssocDef assocDef;

        private AbstractAssocDefQNode(AssocDef assocDef) {
            if (assocDef == null) {
                throw new IllegalArgumentException("assocDef may not be null");
            }
            this.assocDef = assocDef;
        }

        @Override
        public String getName() {
            return AssocDef.getName(assocDef);
        }

        @Override
        public String getMetaType() {
            return AssocDef.getType(assocDef);
        }

        @Override
        public String getValue() {
            return assocDef.getValue();
        }
        
        @Override
        public String toString() {
            return assocDef.toString();
        }
    }
    
    /**
     * Root adapter for a Definition; it has no value, and getValue throws
     * UnsupportedOperationException.
     */
    private abstract static class AbstractDefinitionQNode implements QNodeChildFactory<AssocDef> {
        private final Definition defintion;
        
        private AbstractDefinitionQNode(Definition defintion) {
            this.defintion = defintion;
        }
        
        @Override
        public String getName() {
            return defintion.getName();
        }
        
        @Override
        public String getMetaType() {
            return defintion.getMetaType();
        }
        
        @Override
        public String getValue() {
            throw new UnsupportedOperationException();
        }
        
        @Override
        public String toString() {
            return defintion.toString();
        }
    }

    /**
     * The value comes from the supplied function, while name and type come directly from the
     * message node.
     */
    private abstract static class AbstractMessageFieldNodeQNode implements QNodeChildFactory<MessageFieldNode> {
        protected final MessageFieldNode node;
        protected final Function<MessageFieldNode, String> valueProvider;

        private AbstractMessageFieldNodeQNode(MessageFieldNode node, Function<MessageFieldNode, String> valueProvider) {
            this.node = node;
            this.valueProvider = valueProvider;
        }

        @Override
        public String getName() {
            return node.getName();
        }

        @Override
        public String getMetaType() {
            return node.getMetaType();
        }

        @Override
        public String getValue() {
            // Locking the node keeps the disable, compute and re-enable steps together against
            // other threads doing the same, and the finally block restores lookup even if the
            // provider throws. When lookup is already off, the provider runs without the lock and
            // the flag is left alone.
            synchronized (node) {
                if (node.isRuleLookupEnabled()) {
                    try {
                        node.setRuleLookupEnabled(false);
                        return valueProvider.apply(node);
                    }
                    finally {
                        node.setRuleLookupEnabled(true);
                    }
                }
            }
            return valueProvider.apply(node);
        }
        @Override
        public String toString() {
            return node.toString();
        }
    }
    
    static QNode asNode(MessageFieldNode node) {
        // Uses the expression value provider and starts as a non-child node, so its same-schema
        // parent is subject to the expander check.
        return X_asValueProvidedNode(node, MessageFieldNodes.EXPRESSION, false);
    }
    
    static QNode asNode(final Schema schema, AssocDef root) {
        // The chain ends at the wrapper for the AssocDef's parent definition, whose parent and
        // same-schema parent are both null.
        return X_asNode(schema, root, asNode(schema, AssocDefs.getParentDefinition(root)));
    }

    public static QNode asNode(final Schema schema, final Definition definition) {

        return new AbstractDefinitionQNode(definition){

            @Override
            public QNode apply(AssocDef assocDef) {
                return X_asNode(schema, assocDef, this);
            }

            @Override
            public List<QNode> getChildren() {
                // Each child AssocDef is wrapped with this definition node as its fixed parent.
                return Lists.transform(definition.getChildrenRO(), this);
            }

            @Override
            public QNode getParent() {
                // Not required
                return null;
            }
            
            @Override
            public Object getIdentifyRef() {
                return definition;
            }

            @Override
            public QNode getSameSchemaParent() {
                // There is no parent
                return null;
            }
            
        };
    }

    /**
     * Defer to schema values
     */
    static QNode asSchemaNode(MessageFieldNode node) {
        return X_asDeferToSchemaNode(node, false);
    }
    
    private static QNode X_asDeferToSchemaNode(final MessageFieldNode node, final boolean isParent) {
        if (node != null) {
            // Names, types and values come from each message node's schema AssocDef, while
            // navigation follows the message tree.
            return new AbstractAssocDefQNode<MessageFieldNode>(node.getAssocDef()) {
                @Override
                public QNode apply(MessageFieldNode child) {
                    // Children are flagged true, so moving up from them always reaches their
                    // parent.
                    return X_asDeferToSchemaNode(child, true);
                }

                @Override
                public List<QNode> getChildren() {
                    return Lists.transform(node.getChildren(), this);
                }

                @Override
                public String toString() {
                    return node.toString();
                }

                @Override
                public Object getIdentifyRef() {
                    // Not required
                    return null;
                }

                @Override
                public QNode getParent() {
                    // getParent skips the expander check that getSameSchemaParent applies, and
                    // returns a fresh wrapper flagged as a non-child.
                    return X_asDeferToSchemaNode(node.getParent(), false);
                }

                @Override
                public QNode getSameSchemaParent() {
                    if (X_hasAccessibleParent(node, isParent)) {
                        return X_asDeferToSchemaNode(node.getParent(), false);
                    } else {
                        return null;
                    }
                }
                
            };
        }
        return null;
    }
    
    private static QNode X_asNode(final Schema schema, final AssocDef assocDef, final QNode parent) {
        // The parent is fixed when the node is built, so getParent and getSameSchemaParent return
        // the same object, and children created through apply point back to this instance.
        return new AbstractAssocDefQNode<AssocDef>(assocDef) {
            @Override
            public QNode apply(AssocDef child) {
                return X_asNode(schema, child, this);
            }

            @Override
            public List<QNode> getChildren() {
                return Lists.transform(AssocDef.getAssocDefChildren(assocDef), this);
            }

            @Override
            public Object getIdentifyRef() {
                // Not required
                return null;
            }

            @Override
            public QNode getParent() {
                return parent;
            }

            @Override
            public QNode getSameSchemaParent() {
                return parent;
            }
            
        };
    }
    
    private static QNode X_asValueProvidedNode(final MessageFieldNode node, 
                                               final Function<MessageFieldNode, String> valueProvider, 
                                               final boolean isParent) {
        if (node != null) {
            return new AbstractMessageFieldNodeQNode(node, valueProvider){
                @Override
                public QNode apply(MessageFieldNode child) {
                    return X_asValueProvidedNode(child, valueProvider, true);
                }

                @Override
                public List<QNode> getChildren() {
                    // The view rebuilds its wrappers on each get, so they share the value provider
                    // but are not the same objects from one call to the next.
                    return Lists.transform(node.getChildren(), this);
                }

                @Override
                public Object getIdentifyRef() {
                    // The wrapped message node itself serves as the identity, since wrappers are
                    // recreated freely.
                    return node;
                }

                @Override
                public QNode getParent() {
                    return X_asValueProvidedNode(node.getParent(), valueProvider, false);
                }

                @Override
                public QNode getSameSchemaParent() {
                    if (X_hasAccessibleParent(node, isParent)) {
                        return X_asValueProvidedNode(node.getParent(), valueProvider, false);
                    } else {
                        return null;
                    }
                }
                
            };
        }
        return null;
    }
    
    private static boolean X_hasAccessibleParent(MessageFieldNode node, boolean isDeferred) {
        MessageFieldNode parent = node.getParent();
        // The parent counts only if it exists and either the flag is true or the parent has no
        // field expander properties. Example: a node reached through getChildren has the flag set
        // and always sees its parent. A starting node, or one reached through getParent, whose
        // parent has expander properties gets null from getSameSchemaParent, though getParent
        // still returns that parent.
        return parent != null && (isDeferred || parent.getFieldExpanderProperties() == null);
    }
    
    private QNodeFactory() {
        // Private constructor
    }

    /**
     * Convenience method to retrieve a QName joined 
     * on the name of each node from the provided MFN 
     * to the root. This method however will create node 
     * names based on the values provided from the schema 
     * rather than those from the message.
     * 
     * @param msgNode
     *            The MFN to retrieve the qname of.
     * @return The qname.
     */
    public static final String getQNameFromSchema(MessageFieldNode msgNode) {
        // The names come from the schema AssocDefs, not from message values, so the result is the
        // schema-side qname even when the message names differ.
        return QNameUtils.getQName(asSchemaNode(msgNode), QNodes.VALUE, null);
    }


    /**
     * @param schema
     *            Used to create the values for each node.
     * @param assoc
     *            The assoc def to produce a qname for.
     * @return the produced name
     */
    public static String getQName(Schema schema, AssocDef assoc) {
        return QNameUtils.getQName(QNodeFactory.asNode(schema, assoc), QNodes.VALUE, null);
    }

    static String getQName(Schema schema, Definition definition) {
        return QNameUtils.getQName(QNodeFactory.asNode(schema, definition), QNodes.VALUE, null);
    }

    /**
     * @param msgNode
     *            The MFN to check.
     * @param schema
     *            The schema to create a QName to compare against.
     * @param definition
     *            The definition to compare against.
     * @return True if the QName of <code>msgNode</code> matches the QName
     *         formed from <code>schema</code> and <code>definition</code>.
     */
    public static boolean matches(MessageFieldNode msgNode, Schema schema, Definition definition) {
        // ObjectUtils.equals treats two null names as a match.
        return ObjectUtils.equals(QNameUtils.getQName(msgNode), getQName(schema, definition));
    }

    public static boolean matches(String qName, Schema schema, AssocDef assoc) {
        return ObjectUtils.equals(qName, getQName(schema, assoc));
    }
}
