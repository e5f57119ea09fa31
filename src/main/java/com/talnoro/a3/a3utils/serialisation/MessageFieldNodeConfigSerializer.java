package com.talnoro.a3.a3utils.serialisation;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3utils.ArrayUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.compiletypes.ContentType;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.repeating.ChunkSplitter;
import com.talnoro.a3.a3utils.serialisation.collapsedcontent.CollapsedContentTreeProcessor;
import com.talnoro.a3.a3utils.serialisation.collapsedcontent.ContentTreeProcessor;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpander;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategories;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.name.NameAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.fieldactions.validate.type.TypeAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.ibm.rational.rit.spibridge.content.ContributionManager;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Iterator;

/**
 * This is a utility class used to serialise and de-serialise a Tree of MessageFieldNodes from an XML config
 *
 */
public class MessageFieldNodeConfigSerializer {

    private final SchemaProvider schemaProvider;

    public MessageFieldNodeConfigSerializer(SchemaProvider schemaProvider) {
        this.schemaProvider = schemaProvider;
    }

    /**
     * Sets the config for a message field node including all children
     *
     * @param node the  node to save
     * @param config the config state to save into
     */
    public static void saveState(final MessageFieldNode node, final Config config) {
        // Rule lookup is turned off for the whole tree while saving and turned back on afterwards,
        // even if the save throws.
        MessageFieldNodes.setRuleLookupEnabled(node, false, true);
        try {
            getConfig(node, config);
        }
        finally {
            MessageFieldNodes.setRuleLookupEnabled(node, true, true);
        }

    }

    /**
     * @param node
     *                a message field node that probably needs to be de-expanded
     * @param config
     *                a config, that may or may not need upgrading
     *
     *                Apply any updates to field actions and field node settings.
     */
    public static void restoreFieldsState(final MessageFieldNode node, final Config config, DeserialisationContext context) {

        // A "fieldExpander" or "contentTree" child marks the full node format, which goes through
        // restoreState; anything else is read as field settings on an existing node.
        boolean isDeExpandedFormat = (config.getChild("fieldExpander") != null)
                || (config.getChild("contentTree") != null);

        if (!isDeExpandedFormat) {
            setFieldsConfig(node, config, context);
        }
        else {
            restoreState(node, config, context);
        }
    }

    private static void setFieldsConfig(final MessageFieldNode node, final Config config, DeserialisationContext context) {
        // Without a "type" parameter only the action and filter groups are applied; the node's
        // value, name and other settings are kept.
        Type t = getTypeFromConfig(config);

        if (t != null) {
            node.setValue(config.getString("value", null), t);
            node.setMetaType(config.getString("meTy", null));

            node.setPreEditAction(config.getBoolean("isPreEdit", false));

            String schema = getSchemaNameFromConfig(config);
            if (schema != null) {
                node.setSchemaName(schema);
            }

            String rootid = config.getString("assocdefid");
            if (rootid != null) {
                node.setAssocDef(rootid);
            }

            node.setName(getNodeName(node, config));

            // "repeating" and "optional" only change the node when the key is present, so missing
            // keys leave the current settings in place.
            if (config.getString("repeating") != null) {
                ChunkSplitter defaultRepeatMode = null;
                if (config.getBoolean("repeating", false)) {
                    defaultRepeatMode = ChunkSplitter.BACKWARD_COMPATIBLE;
                }
                node.setRepeatingChunkSplitter(config.getEnum(ChunkSplitter.class, "repeatMode", defaultRepeatMode));
            }

            if (config.getString("optional") != null) {
                node.setOptional(config.getBoolean("optional", false));
            }

            node.setFieldActionCategoryRuleCacheIgnores(FieldActionCategories.loadRuleIgnores(config));
        }

        setFieldActionGroupFromConfig(node, config, context);

        setFilterActionGroupFromConfig(node, config);
    }

    public static void restoreState(final MessageFieldNode node, final Config config) {
        new MessageFieldNodeConfigSerializer(null).load(node, config);
    }

    public void load(final MessageFieldNode node, final Config config) {
        load(node, config, DeserialisationContextFactory.createDefaultContext());
    }

    public static void restoreState(final MessageFieldNode node, final Config config, DeserialisationContext context) {
        new MessageFieldNodeConfigSerializer(null).load(node, config, context);
    }

    public void load(final MessageFieldNode node, final Config config, DeserialisationContext context) {
        // Rule lookup is switched off only if it was on, and is then re-enabled for the whole
        // subtree after loading.
        boolean hasRuleLookupEnabled = false;
        if (node.isRuleLookupEnabled()) {
            node.setRuleLookupEnabled(false);
            hasRuleLookupEnabled = true;
        }

        setConfig(node, config, context);

        if (hasRuleLookupEnabled) {
            MessageFieldNodes.setRuleLookupEnabled(node, true, true);
        }
    }

    private void restoreNodeState(final MessageFieldNode node, final Config config, DeserialisationContext context) {
        boolean hasRuleLookupEnabled = false;
        if (node.isRuleLookupEnabled()) {
            node.setRuleLookupEnabled(false);
            hasRuleLookupEnabled = true;
        }

        setConfig(node, config, context);

        if (hasRuleLookupEnabled) {
            MessageFieldNodes.setRuleLookupEnabled(node, true, true);
        }
    }

    private void setConfig(final MessageFieldNode node, final Config config, final DeserialisationContext context) {

        // Any existing children are removed first, so the loaded tree replaces the node's contents
        // instead of merging with them.
        node.removeAllChildren();

        node.setAssocDef(config.getString("assocdefid"));

        Type t = getTypeFromConfig(config);
        String value = config.getString("value", null);

        final String nodeformatterID = config.getString("nodeFormatter", null);

        node.setNodeFormatter(nodeformatterID);

        NodeFormatterFeature feature = NodeFormatterManager.getInstance().getNodeFormatterFeature(nodeformatterID);
        // The node processor is loaded when no formatter is found for the ID, or when that
        // formatter is backed by a node processor.
        if (feature == null || feature.getNodeProcessorID() != null) {
            INodeProcessorConfiguration con = null;

            Config nodeProcessor;
            if ((nodeProcessor = config.getChild("nodeProcessor")) != null) {
                con = getNodeProcessorConfiguration(nodeProcessor);
            }
            else {
                if ((nodeProcessor = config.getChild("nodeFormatter")) != null) {
                    con = getNodeProcessorConfiguration(nodeProcessor);
                }
                else {
                    // Transition code to cater for the following scenario:

                    // A node processor configuration was previously saved under the
                    // nodeProcessor property of
                    // the node config. Now an equivalent node formatter has been created
                    // and the configuration
                    // needs to be loaded in and replace the equivalent node formatter
                    // feature node formatter

                    String nodeProcessorID = null;
                    if ((nodeProcessorID = config.getString("nodeProcessor", null)) != null) {
                        con = NodeProcessorManager.getInstance().createNodeProcessorConfiguration(nodeProcessorID);
                    }
                }

                // A processor read from the config replaces the formatter ID with its own;
                // otherwise one is created from the formatter's processor ID.
                if (con != null) {
                    node.setNodeFormatter(con.getID());
                }
                else if (feature != null) {
                    con = NodeProcessorManager.getInstance().createNodeProcessorConfiguration(feature.getNodeProcessorID());
                }
            }

            node.setNodeProcessor(con);
        }

        final String nodeContentTypeString = config.getString("contentTypeID", null);
        final ContentType nodeContentType = config.getEnum(ContentType.class, "contentTypeID", null);
        node.setContentType(nodeContentType);

        Config contentTreeConfig = config.getChild("contentTree");

        if (t != null) {
            // -1 means no core type was saved; the core type stays null then.
            final int coreTypeInt = config.getInt("coreTypeInt", -1);
            final String cTypeString = config.getString("coreTypeName", null);
            boolean isPreEditNode = config.getBoolean("isPreEdit", false);

            ChunkSplitter defaultRepeatMode = null;
            if (config.getBoolean("repeating", false)) {
                defaultRepeatMode = ChunkSplitter.BACKWARD_COMPATIBLE;
            }
            node.setRepeatingChunkSplitter(config.getEnum(ChunkSplitter.class, "repeatMode", defaultRepeatMode));
            node.setOptional(config.getBoolean("optional", false));
            node.setFieldActionCategoryRuleCacheIgnores(FieldActionCategories.loadRuleIgnores(config));
            Type cType = null;

            if (coreTypeInt != -1) {
                cType = TypeManager.INSTANCE.getType(cTypeString, coreTypeInt);
            }
            else {
                cType = null;
            }

            FieldExpanderProperties prop = null;

            // Configs that hold a "fieldSchema" parameter get fixed XML expander properties
            // instead of a saved "fieldExpander" child.
            boolean removeMe_fix410formatIssue = config.getParameters_containsKey("fieldSchema");

            if (removeMe_fix410formatIssue) {
                // Older configs store the field schema directly, so XML expander
                // properties are built for it here

                String fieldSchemaName = config.getString("fieldSchema", null);

                fieldSchemaName = migratePre410SchemaName(fieldSchemaName);

                prop = FieldExpanderManager.getInstance().createProperties(null, "XML_EXPANDER");

                prop.put("XML.declaration", Boolean.TRUE.toString());

                // Normalise is now an explicit parameter
                // 
                prop.put("XML.normalise", Boolean.TRUE.toString());
                prop.put("XML.nullvalues", Boolean.FALSE.toString());
                prop.put("XML.cdata", Boolean.FALSE.toString());
                prop.put("XML.xmlFormat", XMLFieldExpander.XML_MULTI_LINE);

                // The encoding defaults to "UTF-8" rather than being left empty
                //
                prop.put("XML.encoding", "UTF-8");

                prop.setSchemaName(fieldSchemaName);

                // In the old format the node formatter ID was not saved to the config,
                // so nodes that were de-expanding must have the node formatter ID set here.

                if (nodeContentType == null && nodeContentTypeString != null && node.getNodeFormatter() == null) {
                    node.setNodeFormatter("XML");
                }
            }
            else {
                Config prConfig = config.getChild("fieldExpander");

                if (prConfig != null) {
                    prop = FieldExpanderManager.getInstance().createProperties(schemaProvider, prConfig);
                }
            }

            String metaType = config.getString("meTy", null);

            boolean optimisedContentTree = config.getBoolean("optimisedCollapsedContent", false);

            final String schemaName = getSchemaNameFromConfig(config);

            // With an optimised content tree the stored text becomes the value and the core type
            // becomes the type; no expander properties or children are restored, so the node stays
            // collapsed.
            if (contentTreeConfig != null && context.isOptimiseCollapsedFields() && optimisedContentTree) {
                value = contentTreeConfig.getTextValue();
                prop = null;
                // The core type is moved into t and then cleared, so the collapsed node has no
                // separate core type.
                t = cType;
                cType = null;
                // The node formatter isn't saved until after the node
                // value is set so
                // for the content tree config we need to populate the node
                // expression rather than
                // value
                node.setExpression(value, t);
                node.setValue(value, t);
                node.setMetaType(metaType);
                node.setPreEditAction(isPreEditNode);
                node.setCoreType(cType);
                node.setSchemaName(schemaName);
                node.setName(getNodeName(node, config));
                node.setFieldExpanderProperties(prop);

                return;
            }

            else if ((contentTreeConfig != null && !context.isOptimiseCollapsedFields()) || (contentTreeConfig != null && !optimisedContentTree)) {

                // The content tree is processed with optimisation of collapsed
                // fields turned off.

                DeserialisationContext oppositeContext = DeserialisationContextFactory.create(false, context.isPublisher(), context.isTransform());

                node.setSchemaName(schemaName);
                node.setName(getNodeName(node, config));
                CollapsedContentTreeProcessor processor = new ContentTreeProcessor();
                processor.processContentTree(contentTreeConfig, node, oppositeContext, cType, prop, config.getString("version"));
            }

            node.setValue(value, t);
            node.setMetaType(metaType);
            node.setPreEditAction(isPreEditNode);
            node.setCoreType(cType);

            node.setSchemaName(schemaName);
            node.setName(getNodeName(node, config));
            node.setFieldExpanderProperties(prop);
        }

        setFieldActionGroupFromConfig(node, config, context);

        setFilterActionGroupFromConfig(node, config);

        // Restore message children unless they were already built from a content tree

        if (t != null && (contentTreeConfig == null || context.isOptimiseCollapsedFields()) && t.isMessage()) {

            for (Config childConfig : config.getChildren()) {
                // Only child configs with a "type" are nodes (saved unnamed); "assocDef" and other
                // children without a type, such as action groups, are skipped.
                if (!"assocDef".equals(childConfig.getName()) && (childConfig.getInt("type", -1) != -1)) {
                    MessageFieldNode child = node.createNewNode();
                    node.addChild(child);
                    restoreNodeState(child, childConfig, context);
                }
            }
        }
    }

    private static Type getTypeFromConfig(final Config config) {
        int valueType = config.getInt("type", -1);
        if (valueType != -1) {
            String typeName = config.getString("typeName", null);
            return TypeManager.INSTANCE.getType(typeName, valueType);
        }
        return null;
    }

    private static void setFilterActionGroupFromConfig(final MessageFieldNode node, final Config config) {
        Config filterConfig = config.getChild("filterActionGroup");
        FieldActionGroup filters = new FieldActionGroup();
        filters.restoreState(filterConfig);

        node.setFilterActionGroup(filters);
    }

    private static void setFieldActionGroupFromConfig(final MessageFieldNode node, final Config config, DeserialisationContext context) {
        Config fag = config.getChild("fieldActionGroup");
        // For a transform the publisher flag decides how the group is applied; otherwise the group
        // is set as it is.
        setFieldActionGroup(node, fag, context.isTransform() ? Boolean.valueOf(context.isPublisher()) : null);
    }

    public static boolean getConfigNoChildren(final MessageFieldNode node, final Config config, final boolean collapseFields) {
        config.set("version", "1.2");

        setNodeName(node, config);

        config.set("type", node.getType().getType());

        if (node.getCoreType() != null) {
            config.set("coreTypeInt", node.getCoreType().getType());
            config.set("coreTypeName", node.getCoreType().getName());
        }

        // Stays true when the node has no field expander properties, so the node can still be
        // marked optimised.
        boolean optmisedCollapsedContent = true;

        FieldExpanderProperties prop = node.getFieldExpanderProperties();

        if (prop != null) {

            // Check whether a collapsed field should be expanded on
            // deserialisation. If null values are not used then the collapsed
            // node value is not used and so the node should be expanded on
            // deserialisation

            optmisedCollapsedContent = !Boolean.parseBoolean(prop.get("XML.nullvalues"));

            Config prConfig = config.createNew();

            prop.saveTo(prConfig);

            config.addChild(prConfig);
        }

        if (node.getNodeFormatter() != null) {
            config.set("nodeFormatter", node.getNodeFormatter());
        }

        INodeProcessorConfiguration nodeProcessor = node.getNodeProcessor();

        if (nodeProcessor != null) {
            Config nodeFormatterConfig = config.createNew("nodeProcessor");

            nodeFormatterConfig.set("id", nodeProcessor.getID());

            for (String extensionID : nodeProcessor.getExtensionIds()) {
                NodeProcessorExtension extension = nodeProcessor.getExtension(extensionID);

                Config extensionChild = nodeFormatterConfig.createNew("extension");
                extensionChild.set("id", extension.getID());
                extensionChild.set("enabled", extension.isEnabled());

                extensionChild.addChild(extension.saveState());

                nodeFormatterConfig.addChild(extensionChild);
            }

            config.addChild(nodeFormatterConfig);
        }

        if (node.getContentType() != null) {
            config.set("contentTypeID", node.getContentType());
        }

        if (!TypeManager.INSTANCE.isNativeType(node.getType())) {
            config.set("typeName", node.getType().getName());
        }

        if (node.getMetaType() != null) {
            config.set("meTy", node.getMetaType());
        }

        if (node.getValue() != null) {
            // The expression is saved rather than the value, but only when the node has a value.
            config.set("value", node.getExpression(true));
        }

        if ((node.getSchemaName() != null) && (node.getSchemaName().length() > 0)) {
            config.set("sch", node.getSchemaName());
        }

        if (node.isPreEditAction()) {
            config.set("isPreEdit", String.valueOf(true));
        }

        boolean rep = node.isRepeatingNode();
        if (rep) {
            config.set("repeating", rep);
            // BACKWARD_COMPATIBLE is what a load assumes when "repeating" is true and "repeatMode"
            // is missing, so it is not written.
            if (ChunkSplitter.BACKWARD_COMPATIBLE != node.getRepeatingChunkSplitter()) {
                // only set repeatMode if a non-default value is set
                config.set("repeatMode", node.getRepeatingChunkSplitter());
            }
        }

        boolean optional = node.isOptional();
        if (optional) {
            config.set("optional", optional);
        }

        FieldActionCategories.saveRuleIgnores(config, node.getFieldActionCategoryRuleCacheIgnores());

        String rootid = node.getAssocDefID();

        if ((rootid != null) && needsADID(node)) {
            config.set("assocdefid", rootid);
        }

        boolean collapsed = false;

        if (collapseFields) {
            collapsed = addCollapsedConfig(config, node, optmisedCollapsedContent);
        }

        if (node.getFieldActionGroup() != null) {
            Config groupConfig = config.createNew();

            saveNonDefaultActionGroupState(node, groupConfig);
            config.addChild(groupConfig);
        }

        if (node.getFilterActionGroup().size() > 0) {
            Config groupConfig = config.createNew();
            node.getFilterActionGroup().saveState(groupConfig);
            groupConfig.setName("filterActionGroup");

            config.addChild(groupConfig);
        }
        return collapsed;
    }

    private static boolean needsADID(final MessageFieldNode node) {
        // Always save in unfilled message fields

        if (MessageFieldNodes.isRoot(node)) {
            return true;
        }

        // Always save in unfilled array fields.

        if (ArrayUtils.isArrayContainer(node)) {
            return true;
        }

        // Walks up to the nearest root ancestor; parent is null if there is none.
        MessageFieldNode parent = node;
        do {
            parent = parent.getParent();
        } while ((parent != null) && !MessageFieldNodes.isRoot(parent));

        // The assoc def id is also kept when the node formatter above the root
        // was contributed.
        if (parent != null) {
            if (parent.getParent() != null) {
                // The assoc def ID is kept when the node above that root has a formatter that was
                // contributed.
                if (ContributionManager.defaultManager.wasContributed(parent.getParent().getNodeFormatter())) {
                    return true;
                }
            }
        }

        return false;
    }

    private static String getNodeName(MessageFieldNode node, Config config) {
        // Non-null only for array elements, whose index is saved as the name.
        Integer expectedNodeName = ArrayUtils.getArrayElementIndex(node);
        String nodeName = config.getString("name", null);

        // Array elements saved with their index as name get an empty name back.
        // A name with extra whitespace (such as " 0 ") does not match and is
        // kept as it is.

        if (expectedNodeName != null && expectedNodeName.toString().equals(nodeName)) {
            return "";
        }

        return nodeName;
    }

    private static void setNodeName(MessageFieldNode node, final Config config) {

        // getNodeName is flexible, but saving has to be formalised to prevent
        // breaking other tools that browse the saved schema.
        // Calls to save node names should be replaced by this method.

        Integer expectedNodeName = ArrayUtils.getArrayElementIndex(node);
        String nodeName = node.getName();

        // Array elements are expected to have empty names; their index is saved
        // as the name.

        if (expectedNodeName != null) {
            // An array element with a non-blank name cannot be saved, because its name slot holds
            // the index; this throws.
            if (!StringUtils.isBlankOrNull(nodeName)) {
                throw new RuntimeException(MessageFormat.format(GHMessages.MessageFieldNodeConfigSerializer_containNonEmptyNamException, node, nodeName));
            }
            config.set("name", expectedNodeName.toString());
            return;
        }
        if (nodeName != null) {
            config.set("name", nodeName);
            return;
        }
    }

    /**
     * This method will create a new MessageFieldNode of the same type as the node passed into this method and then retrieve the
     * default FieldActionGroup from it. This allows anyone to get the default actions of a particular node if a field-action
     * is not explicitly defined on it.
     *
     * Note that this is for MESSAGE meta-type nodes ONLY
     *
     * @param node The MessageFieldNode
     * @return The default FieldActionGroup associated with the node
     */
    public static FieldActionGroup getDefaultMessageFieldActionGroup(MessageFieldNode node) {
        // Fresh nodes from createNewNode carry only default actions, which makes them a baseline
        // for comparison.
        MessageFieldNode tmpNode = node.createNewNode();
        tmpNode.setMetaType(node.getMetaType());
        tmpNode.setSchemaName(node.getSchemaName());
        // The value has to be set to something, so it is just the default value of the type
        tmpNode.setExpression(tmpNode.getExpression(), NativeTypes.MESSAGE.getInstance());
        return tmpNode.getFieldActionGroup();
    }

    /**
     * This method will create a new MessageFieldNode of the same type as the node passed into this method and then retrieve the
     * default FieldActionGroup from it. This allows anyone to get the default actions of a particular node if a field-action
     * is not explicitly defined on it.
     *
     * Note that this is for scalar field nodes ONLY
     *
     * @param node The MessageFieldNode
     * @return The default FieldActionGroup associated with the node
     */
    public static FieldActionGroup getDefaultScalarFieldActionGroup(MessageFieldNode node) {
        MessageFieldNode tmpNode = node.createNewNode();
        // The value has to be set to something, so a string type is used
        tmpNode.setExpression(tmpNode.getExpression(), NativeTypes.STRING.getInstance());
        return tmpNode.getFieldActionGroup();
    }

    /**
     * Places within the provided config object the default actions for the two field action groups.
     * @param config The config object to place the default actions within
     * @param defaultMessageFag The default message type field actions
     * @param defaultScalarFag The default scalar type field actions
     */
    public static void addDefaultActionsConfig(Config config, FieldActionGroup defaultMessageFag, FieldActionGroup defaultScalarFag) {
        Config defaultActionsConfig = config.createNew("defaultActions");

        Config defaultMessageActionsConfig = config.createNew("defaultMessageActions");
        Config defaultScalarActionsConfig = config.createNew("defaultScalarActions");
        Config messageActionConfig = config.createNew();
        Config scalarActionConfig = config.createNew();

        defaultMessageFag.saveState(messageActionConfig);
        defaultMessageActionsConfig.addChild(messageActionConfig);

        defaultScalarFag.saveState(scalarActionConfig);
        defaultScalarActionsConfig.addChild(scalarActionConfig);

        defaultActionsConfig.addChild(defaultMessageActionsConfig);
        defaultActionsConfig.addChild(defaultScalarActionsConfig);

        config.addChild(defaultActionsConfig);
    }

    private static void getConfig(final MessageFieldNode node, final Config config) {
        // Children are written only for message nodes that were not saved as a collapsed content
        // tree.
        boolean collapsed = getConfigNoChildren(node, config, true);
        if (node.isMessage() && !collapsed) {
            for (MessageFieldNode child : node.getChildren()) {
                Config childConfig = config.createNew();
                getConfig(child, childConfig);
                config.addChild(childConfig);
            }
        }
    }

    /**
     * @return whether the node was saved as collapsed content
     */
    private static boolean addCollapsedConfig(Config config, final MessageFieldNode node, boolean optimisedNode) {

        // Content is collapsed only when the node is expanded, set to collapse on serialisation,
        // and able to collapse; otherwise the caller writes the children in full.
        if (MessageFieldNodes.isExpanded(node)
                && FieldExpanderUtils.collapseOnSerialisation(node)
                && FieldExpanderUtils.canCollapse(node)) {
            Config contentConfig = config.createNew("contentTree");

            IFieldExpander expander = null;
            // The collapse runs on a clone so the live tree stays expanded; only the clone's
            // expression is stored as the "contentTree" text.
            MessageFieldNode clone = node.cloneNode();
            try {
                expander = FieldExpanderUtils.collapseField(clone, new DefaultCollapseSettings(false, true, false, false));

                String contents = clone.getExpression();
                contentConfig.setTextValue(contents);
            }
            catch (FormatterException e) {
                // A formatter failure stops the whole save rather than writing part of a content
                // tree.
                throw new RuntimeException(e);
            }

            // If the field has children
            if (node.getChildCount() > 0) {

                // The defaults are built from the first child's node type and used for every node
                // in the tree.
                FieldActionGroup defaultMessageFag = getDefaultMessageFieldActionGroup(node.getChild(0));
                FieldActionGroup defaultScalarFag = getDefaultScalarFieldActionGroup(node.getChild(0));

                addDefaultActionsConfig(contentConfig, defaultMessageFag, defaultScalarFag);

                Config updatesConfig = new SimpleXMLConfig("updates");
                contentConfig.addChild(updatesConfig);

                addUpdatesConfigRecursively(updatesConfig, node, new UpdateConfigContext(expander, defaultMessageFag, defaultScalarFag), expander);
            }

            config.addChild(contentConfig);

            // The node is marked optimised only when nothing differs from the defaults and null
            // values are not in use; a load can then take the text as it stands without expanding
            // it.
            if (!hasUpdates(contentConfig) && optimisedNode) {
                config.set("optimisedCollapsedContent", true);
            }
            // True tells getConfig not to write children, because they are held in the content
            // tree.
            return true;
        }
        return false;
    }

    private static boolean hasUpdates(Config contentConfig) {
        Config updatesConfig = contentConfig.getChild("updates");
        if (updatesConfig != null) {
            if (updatesConfig.getChildren().size() > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    private static void addUpdatesConfigRecursively(Config updatesConfig, final MessageFieldNode node,
            UpdateConfigContext context, IFieldExpander expander) {
        for (int i = 0; i < node.getChildCount(); i++) {
            MessageFieldNode child = node.getChild(i);

            addUpdatesConfigNonRecursive(updatesConfig, child, context, expander);

            // Recursion stops at a child that is expanded itself; its own "contentTree" is written
            // through checkForUpdateField instead.
            if (!MessageFieldNodes.isExpanded(child)) {
                addUpdatesConfigRecursively(updatesConfig, child, context, expander);
            }
        }
    }

    private static void addUpdatesConfigNonRecursive(Config updatesConfig, final MessageFieldNode node,
            UpdateConfigContext context, IFieldExpander expander) {
        FieldActionGroup actualFAG = node.getFieldActionGroup();
        FieldActionGroup defaultsFAG = context.getDefaultFieldActionGroup(node);
        // Flags record which defaults and node actions are already paired, so each is used at most
        // once; a default with no node action of the same outer and action type is simply left
        // unflagged.
        boolean[] defaultMatches = new boolean[defaultsFAG.size()];
        boolean[] nodeActionsProcessed = new boolean[actualFAG.size()];

        // First, match each default action with an unprocessed node action of the same outer and action type.
        // Where the matched node action differs from the default, a "setAction" is added for it.
        for (int i = 0; i < defaultsFAG.size(); i++) {
            FieldAction defaultActionForComparison = defaultsFAG.get(i);

            for (int j = 0; j < actualFAG.size(); j++) {
                FieldAction fieldAction = actualFAG.get(j);

                if (!nodeActionsProcessed[j]
                        && defaultActionForComparison.getOuterType() == fieldAction.getOuterType()
                        && defaultActionForComparison.getActionType() == fieldAction.getActionType()) {

                    // fieldAction itself is still the one written to a "setAction"; only the copy
                    // is used in the equality and collapsibility tests.
                    FieldAction localCopy = fieldAction;
                    // Compare a copy of the tag expression action with its value reset
                    if (localCopy instanceof TagExpressionAction) {
                        // The tag expression action is copied by saving it and creating a new
                        // instance from that config, so resetting the value below never touches
                        // the node's own action.
                        Config tmpConfig = updatesConfig.createNew();
                        localCopy.saveState(tmpConfig);
                        TagExpressionAction clonedAction = (TagExpressionAction) MessageFieldActionFactory.getFieldActionInstance(tmpConfig);

                        // Value and equality actions get an empty string and other tag expression
                        // actions get null, so two actions that differ only in their value compare
                        // equal to the default.
                        clonedAction.setValue((localCopy instanceof ValueAction || localCopy instanceof EqualityAction) ? "" : null);
                        localCopy = clonedAction;
                    }
                    // If we find a match on the default action list and the field action associated with the current node
                    // then we can determine whether the actions should be collapsed in this scenario
                    if (!localCopy.collapseOnSerialisation()
                            || !defaultActionForComparison.equals(localCopy)
                            || !context.isCollapsible(node, fieldAction, localCopy)) {

                        addSetAction(updatesConfig, defaultActionForComparison, fieldAction, node);
                    }

                    defaultMatches[i] = true;
                    nodeActionsProcessed[j] = true;

                    break;
                }
            }
        }

        // Next, each remaining node action replaces an unmatched default of the same outer type
        // (other than name and type actions), or is added as a new "setAction".
        for (int i = 0; i < actualFAG.size(); i++) {
            if (!nodeActionsProcessed[i]) {
                FieldAction fieldAction = actualFAG.get(i);

                boolean nodeActionAdded = false;
                for (int j = 0; j < defaultsFAG.size(); j++) {
                    // Name and type defaults are never replaced here, so a spare action of the
                    // same outer type is written as a plain "setAction" with no "replace"
                    // attributes.
                    if (!defaultMatches[j]
                            && fieldAction.getOuterType() == defaultsFAG.get(j).getOuterType()
                            && !(defaultsFAG.get(j) instanceof NameAction)
                            && !(defaultsFAG.get(j) instanceof TypeAction)) {

                        addSetAction(updatesConfig, defaultsFAG.get(j), fieldAction, node);
                        nodeActionAdded = true;
                        defaultMatches[j] = true;

                        break;
                    }
                }

                // No free default of the same outer type is left, so the action is saved without
                // "replaceOuterType" or "replaceActionType".
                if (!nodeActionAdded) {
                    addSetAction(updatesConfig, null, fieldAction, node);
                }
            }
        }

        FieldActionGroup filterGroup = node.getFilterActionGroup();
        for (int i = 0; i < filterGroup.size(); i++) {
            addSetFilter(updatesConfig, filterGroup.get(i), node);
        }

        checkForUpdateField(updatesConfig, node, expander);
    }

    private static void checkForUpdateField(Config updatesConfig, MessageFieldNode node, IFieldExpander expander) {
        // A fresh node with the same name, type, meta type and schema gives the parameters the
        // node would have by default; only parameters that differ from it are written to
        // "updateField".
        MessageFieldNode tmpNode = node.createNewNode();
        Config tmpConfig = updatesConfig.createNew();
        tmpNode.setName(node.getName());
        Type type = node.getType();

        // If this is a collapsed node then we should model the temporary node
        // on the core type of this collapsed node...
        if (node.getCoreType() != null) {
            // A collapsed node keeps its original type as the core type, so the comparison node is
            // built from that type instead.
            type = node.getCoreType();
        }
        tmpNode.setExpression(tmpNode.getExpression(), type);
        tmpNode.setMetaType(node.getMetaType());

        // The parent's schema name is used when it equals the node's own, so both configs hold the
        // same "sch" value and it is not reported as a difference.
        if (node.getSchemaName() != null
                && node.getParent() != null && node.getSchemaName().equals(node.getParent().getSchemaName())) {
            tmpNode.setSchemaName(node.getParent().getSchemaName());
        } else {
            tmpNode.setSchemaName(node.getSchemaName());
        }

        // Both the node and the comparison node are serialised with collapsing on, so a collapsed
        // child's "contentTree" is copied into the update below.
        getConfigNoChildren(tmpNode, tmpConfig, true);

        Config nodeConfig = updatesConfig.createNew();
        getConfigNoChildren(node, nodeConfig, true);

        Config outNodeConfig = updatesConfig.createNew();

        boolean paramsAdded = false;

        // Only parameters present on the real node are checked, so a parameter that only the
        // comparison node has is never written.
        for (Iterator<String> iter = nodeConfig.getParameters_keySet().iterator(); iter.hasNext();) {
            String paramName = iter.next();

            String tmpValue = tmpConfig.getString(paramName);
            String nodeValue = nodeConfig.getString(paramName);

            // Any difference counts, including one side being null; for example "value" = "abc"
            // against "" is added to the update.
            if (paramName != null && ((tmpValue == null && nodeValue != null) || (tmpValue != null && nodeValue == null)
                    || (tmpValue != null && !tmpValue.equals(nodeValue)))) {
                outNodeConfig.set(paramName, nodeValue);
                paramsAdded = true;
            }
        }

        // When sibling definitions share this node's meta type but have different IDs, the type is
        // written even if it matches, so the restore picks the right definition.
        if (!outNodeConfig.getParameters_containsKey("type") && isTypeAmbiguous(node) ) {
            outNodeConfig.set("type", node.getType().getType());
            paramsAdded = true;
        }

        Config subFieldExpansion = nodeConfig.getChild("fieldExpander");

        if (subFieldExpansion != null) {
            outNodeConfig.addChild(subFieldExpansion);
            paramsAdded = true;
        }

        Config subNodeProcessing = nodeConfig.getChild("nodeProcessor");

        if (subNodeProcessing != null) {
            outNodeConfig.addChild(subNodeProcessing);
            paramsAdded = true;
        }

        Config subContentTreeConfig = nodeConfig.getChild("contentTree");

        if (subContentTreeConfig != null) {
            outNodeConfig.addChild(subContentTreeConfig);
            paramsAdded = true;
        }

        if (paramsAdded || expander.isUpdateFieldRequired(node)) {
            // The expander may require an update even if no parameters differ
            Config updateFieldConfig = updatesConfig.createNew("updateField");

            updateFieldConfig.set("path", MessageFieldNodePath.getDisplayPath(node));

            updateFieldConfig.addChild(outNodeConfig);

            updatesConfig.addChild(updateFieldConfig);
        }
    }

    private static boolean isTypeAmbiguous(MessageFieldNode node) {
        // A node whose assoc def ID is "#String" is never treated as ambiguous.
        if ("#String".equals(node.getAssocDefID())) {
            return false;
        }

        if (node.getAssocDef() != null) {
            AssocDef thisAssocDef = node.getAssocDef();
            MessageFieldNode parent = node.getParent();
            // This assumes a node with an assoc def has a parent; a root with an assoc def would
            // throw here.
            if (parent.getAssocDef() != null) {
                Definition def = parent.getAssocDef().getReferencedDefinition();
                if (def != null) {
                    for (AssocDef otherAssocDef : def.getChildrenRO()) {
                        if (otherAssocDef == thisAssocDef) {
                            continue;
                        }

                        // A sibling with a different fixed name cannot be confused with this node,
                        // so only siblings whose name may match are compared.
                        if (thisAssocDef.isNameFixed() && otherAssocDef.isNameFixed()
                                && (thisAssocDef.getName() != null)
                                && !thisAssocDef.getName().equals(otherAssocDef.getName())) {
                            continue;
                        }

                        String thisAssocDefId = thisAssocDef.getID();
                        String thisMetaType = thisAssocDef.getMetaType();
                        String otherAssocDefId = otherAssocDef.getID();
                        String otherMetaType = otherAssocDef.getMetaType();
                        // Ambiguous means another sibling has the same meta type but a different
                        // assoc def ID.
                        if (thisMetaType != null && thisMetaType.equals(otherMetaType)
                                && thisAssocDefId != null && !thisAssocDefId.equals(otherAssocDefId)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    private static void addSetAction(Config updatesConfig, FieldAction insteadOf, FieldAction action, MessageFieldNode pathNode) {
        Config restoreActionsState = updatesConfig.createNew("setAction");

        if (insteadOf != null) {
            restoreActionsState.set("replaceOuterType", insteadOf.getOuterType());
            restoreActionsState.set("replaceActionType", insteadOf.getActionType());
        }

        restoreActionsState.set("path", MessageFieldNodePath.getDisplayPath(pathNode));

        // Node indexes are used to identify nodes in a restore so that same-named nodes can be individually identified
        if (pathNode.getParent() != null) {
            // The index tells apart sibling nodes with the same display path; a root has no parent
            // and always gets index 0.
            restoreActionsState.set("index", pathNode.getIndex());
        } else {
            restoreActionsState.set("index", 0);
        }

        Config actionConfig = updatesConfig.createNew();
        action.saveState(actionConfig);

        restoreActionsState.addChild(actionConfig);

        // A null equality action replacing action type 0 on an XML text node is not saved

        if (action instanceof IsNullEqualityAction
                && Integer.toString(0).equals(restoreActionsState.getString("replaceActionType"))
                && "xml.Text".equals(pathNode.getMetaType())) {
            return;
        }

        updatesConfig.addChild(restoreActionsState);
    }

    private static void addSetFilter(Config updatesConfig, FieldAction action, MessageFieldNode pathNode) {
        Config restoreActionsState = updatesConfig.createNew("setFilter");

        restoreActionsState.set("path", MessageFieldNodePath.getDisplayPath(pathNode));

        Config actionConfig = updatesConfig.createNew();
        action.saveState(actionConfig);

        restoreActionsState.addChild(actionConfig);

        updatesConfig.addChild(restoreActionsState);
    }

    private static INodeProcessorConfiguration getNodeProcessorConfiguration(Config nodeProcessor) {
        String nodeProcessorID = nodeProcessor.getString("id", null);

        INodeProcessorConfiguration con = NodeProcessorManager.getInstance().createNodeProcessorConfiguration(nodeProcessorID);

        for (Iterator i = nodeProcessor.getChildren().iterator(); i.hasNext();) {
            Config extension = (Config) i.next();

            // An extension with no "enabled" attribute loads as enabled.
            boolean enabled = extension.getBoolean("enabled", true);
            String extensionID = extension.getString("id", null);

            if (extensionID != null) {
                NodeProcessorExtension ext = NodeProcessorManager.getInstance().createNodeFormatterExtensionInstance(extensionID);

                ext.setEnabled(enabled);

                // Only the first child of an extension is its saved state; any others are ignored.
                for (Iterator<Config> eChildren = extension.getChildren().iterator(); eChildren.hasNext();) {
                    ext.restoreState(eChildren.next());
                    break;
                }

                con.addNodeProcessorExtension(ext);
            }
        }

        return con;
    }

    /**
     * Gets the schema name from a config. It migrates the name if it is an old SSD type.
     * @param config
     * @return
     */
    private static String getSchemaNameFromConfig(final Config config) {
        String schemaName = config.getString("sch", null);
        if (schemaName != null) {
            // Names ending in an old schema suffix are renamed; other names are returned
            // unchanged.
            schemaName =  migratePre410SchemaName(schemaName);
        }
        return schemaName;
    }

    /**
     * fixes the pre 4.1.0 schema name to the post 4.1.0 name.
     */
    private static String migratePre410SchemaName(String fieldSchemaName) {
        // update schema name if necessary
        if (fieldSchemaName.endsWith("gsdXSD")) {
            // replaceAll changes every occurrence, not only the ending.
            fieldSchemaName = fieldSchemaName.replaceAll("gsdXSD", "xss");
        }
        else
            if (fieldSchemaName.endsWith("gsdWSDL")) {
                fieldSchemaName = fieldSchemaName.replaceAll("gsdWSDL", "wss");
            }
            else
                if (fieldSchemaName.endsWith("XML Field Schema")) {
                    fieldSchemaName = XMLSchemaSourceConstants.XML_SCHEMA_TYPE.text();
                }
        return fieldSchemaName;
    }

    /**
     * Saves only those actions of the node's field action group that are not defaults for the node
     */
    private static final void saveNonDefaultActionGroupState(MessageFieldNode node, Config config) {

        FieldActionGroup newGroup = new FieldActionGroup();

        for (FieldAction action : node.getFieldActionGroup()) {
            if (!MessageFieldNodes.isFieldActionDefault(node, action)) {
                newGroup.add(action);
            }
        }

        newGroup.saveState(config);
    }

    public static final void setFieldActionGroup(MessageFieldNode node, Config fag, Boolean isTransformToPublisher) {
        FieldActionGroup group = new FieldActionGroup();

        if (fag != null) {
            group.restoreState(fag);
        }
        if (isTransformToPublisher != null) {
            node.setFieldActionGroupTransform(group, isTransformToPublisher);
        } else {
            node.setFieldActionGroup(group);
        }

        // Defaults are added back after restoring, because saving leaves out actions that match
        // the defaults.
        MessageFieldNodes.ensureActionDefaults(node);
    }

    public static <T extends MessageFieldNode> T restoreState(final T node, final InputStream stream) throws GHException {
        new MessageFieldNodeConfigSerializer(null).load(node, stream);
        return node;
    }

    public <T extends MessageFieldNode> T load(final T node, final InputStream stream) throws GHException {
        load(node, SimpleXMLConfig.create(stream));
        return node;
    }
}
