package com.talnoro.schema.mapping;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeProcessor;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.a3.path.QNameUtils;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.lang.Visitor;
import com.talnoro.rule.QNodeFactory;
import com.talnoro.schema.ArrayDefinition;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.MapChildren;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.throwable.GHException;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class MessageSchemaMapper {

	/**
	 * This is true unless the system property is set to "true". When true, setMetaType resets a
	 * differing meta-type even for 'any' and anySimpleType assoc defs.
	 */
	private static final boolean metatypeDoNotTestAny = !Boolean.getBoolean("greenhat.schema.mapper.testAny");


	private static class SchemaMapper {

		private final SchemaProvider schemaProvider;

		/**
		 * Creates a mapper that looks up schemas using the given schema provider.
		 */
		public SchemaMapper(final SchemaProvider schemaProvider) {
			this.schemaProvider = schemaProvider;
		}

		/**
		 * Search for schema for which node matches the data type specifications.
		 */
		public void mapToSchema(final MessageFieldNode node) {
			X_mapToSchema(node, schemaProvider.getSchema(node.getSchemaName()));
		}

		/**
		 * Roots, and 'any' nodes whose schema differs from the one being applied, are matched
		 * against the schema's roots. Every other node is matched against its parent's definition.
		 */
		private void X_mapToSchema(final MessageFieldNode node, Schema schema) {
			boolean mapped = false;
			if (schema != null) {
				if (MessageFieldNodes.isRoot(node)) {
					mapped = X_mapRootToSchema(node, schema);
				}
				else if ( isAny(node) && !schema.getName().equals(node.getSchemaName()) ) {
					// look for new link to definition of 'any'
					mapped = X_mapRootToSchema(node, schema);
				}
				else {
					mapped = X_mapNonRootToSchema(node, schema);
				}
			}


			// An expanded node is descended into even when it could not be mapped, so its children
			// still get a schema name and a chance to map.
			if (mapped || node.isExpanded()) {

				// We only drill down, if the current possible schema definition for the current node is 'really' a composite

				if (node.getChildCount() > 0) {

					FieldExpanderProperties fieldExpanderProperties = node.getFieldExpanderProperties();
					if (fieldExpanderProperties != null) {
						// An expander on this node switches the children to the expander's schema.
						// If the provider does not know that schema, the children are not visited
						// at all.
						schema = schemaProvider.getSchema(fieldExpanderProperties.getSchemaName());
					}

					if (schema != null) {
						for (final MessageFieldNode child : node.getChildren()) {
							// A schema name the child already has is kept. The children are still
							// mapped against the schema chosen here, not against their own.
							if (child.getSchemaName() == null) {
								child.setSchemaName(schemaProvider, schema.getName());
							}
							X_mapToSchema(child, schema);
						}
					}
				}
			}
		}

		private static boolean isAny(final MessageFieldNode node) {
			if (node.getAssocDef() != null &&  node.getAssocDef().isAny()) {
				return true;
			}
			return false;
		}

		private boolean X_mapNonRootToSchema(final MessageFieldNode node, final Schema schema) {

			final MessageFieldNode parentNode = node.getParent();


			final Definition parentDef = X_getDefinition(parentNode, schema);
			if (parentDef == null) {
				return false;
			}

			// Array elements whose name is just their index, for example "3" at index 3, are made
			// nameless so the name does not take part in matching.
			if( parentDef instanceof ArrayDefinition && StringUtils.isNotEmpty(node.getName()) )
			{
				if( Integer.toString(node.getIndex()).equals(node.getName()) )
				{
					// the name is just the array index, so clear it
					node.setName("");
				}
			}

			AssocDef targetAssocDef = null;
			// Nodes with expander properties take the leaf path even though they have children. If
			// that fails, they fall through to the meta-type search below.
			if (node.isLeaf() || node.getFieldExpanderProperties() != null) {
				targetAssocDef = X_processLeaf(node, schema, parentDef);

				if (targetAssocDef != null) {
					X_doWMISSchemaNullFieldHack(node, schema);

					return true;
				}
				// FALLTHROUGH - look for broken links
			}
			else if (node.getAssocDef() != null && node.getAssocDef().isAny() && node.getAssocDef().getMetaType() != null) {
				// do nothing: wysiwyg
			}
			else {
				targetAssocDef = AssocDefMatchingStrategies.MESSAGE.doFindMatch( new MatchContext(node, parentDef.getChildrenRO(), schema));

				if( targetAssocDef != null ) {
					final Definition def = targetAssocDef.getReferencedDefinition();

					if( def != null ) {
						setMetaType(node, def, targetAssocDef);
						node.setAssocDef(targetAssocDef);

						return true;
					}else {
						// do we have an 'any' definition with 'child' of same name linked by meta type?
						if( targetAssocDef.isAny() && node.getMetaType()!=null ) {
							Type t = AssocDef.convertSchemaTypeToPrimitive(targetAssocDef.getID());
							Definition tmpDef = schema.getDefinitions().getChildByIDThenByName(node.getMetaType());
							if( t != null && tmpDef != null ) {
								AssocDef tmpAD = targetAssocDef.clone();
								tmpAD.setID(tmpDef.getID());
								tmpAD.setMetaType(tmpDef.getMetaType());
								node.setAssocDef(tmpAD);
								return true;
							}

						}
					}
				}
			}

			/*
			 * No match found yet... Try to match by meta data.
			 */
			if( targetAssocDef == null && StringUtils.isNotEmpty(node.getMetaType()) ) {
				targetAssocDef = X_findAssocDef(node,parentDef,schema);
				final Schema parentSchema = X_getSchema(parentNode, schema); // parent may be pointing at a different schema

				// This relinks a match only when the parent resolves to a different schema. The
				// node's QName is looked up in this schema, and the found definition is used if
				// there is one.
				if( targetAssocDef != null && !isSchemaNameEqual(schema,parentSchema) ) {
					// attempt to 'fix-up' links to the definitive definition in the
					// current schema (if possible)

					final Definition selDef = schema.getDefinitions().getChild(schema.getQNameProvider(), QNameUtils.getQName(node));
					if( selDef != null ) {
						targetAssocDef = selDef.asAssocDef();
					}
				}

				node.setAssocDef(targetAssocDef);
				return true;
			}

			return false;
		}

		private static boolean isSchemaNameEqual(final Schema first, final Schema second) {
			if( first != null && second != null && second.getName() != null ) {
				return second.getName().equals( first.getName() );
			}else {
				return false;
			}
		}

		private Schema X_getSchema(MessageFieldNode node, Schema otherSchema) {
			// The node's own schema is looked up only when its name differs. The provider may
			// return null here.
			if( !StringUtils.equals( node.getSchemaName(), otherSchema.getName() ) ) {
				return schemaProvider.getSchema(node.getSchemaName());
			}else		{
				return otherSchema;
			}
		}
	}

	/**
	 * Look for an appropriate schema to use.
	 *  This method will try to match suitable definitions to the provided
	 *  tree, and will set the required schema names.
	 *
	 * @param schemaProvider the provider to look up schemas with, or {@code null} for the static one
	 * @param node a {@link MessageFieldNode} to find a suitable definition for.
	 */
	public static void mapToSchema(SchemaProvider schemaProvider, final MessageFieldNode node) {
		// A null provider falls back to the static provider, so callers can pass null.
		if(schemaProvider == null) {
			schemaProvider=StaticSchemaProvider.getSchemaProvider();
		}
		new SchemaMapper(schemaProvider).mapToSchema(node);
	}

	private static void X_doWMISSchemaNullFieldHack(final MessageFieldNode node, final Schema s) {
		if (node != null && node.isNull() && s != null && "wmisSchema".equals(s.getMetaType())) {
			final MessageFieldNode parent = node.getParent();
			// This applies only to null leaves directly under an "IData" parent. The parent's name
			// is used to find its definition, and the child assoc def with the node's name
			// supplies the type.
			if( node.isNull() && parent != null && "IData".equals( parent.getMetaType() ) ) {
				final Definition d = s.getDefinitions().getChildByIDThenByName(parent.getName());
				if( d != null ) {
					final AssocDef ad = d.getChildByName(node.getName());
					if( ad != null ) {
						final Type type = AssocDef.convertSchemaTypeToPrimitive(ad.getID());
						// The type is applied only if it is one of the schema's declared scalars.
						if( type != null && s.getScalars().containsScalar(type.getName()) ) {
							node.setType(type);
							node.setMetaType(ad.getMetaType());
						}
					}
				}
			}
		}
	}

	private static boolean X_mapRootToSchema(final MessageFieldNode node, final Schema schema) {

		// An existing root link is kept when it is still valid in this schema. Otherwise the node
		// is matched again from scratch.
		if(node.getAssocDef()!=null) {
			if(X_doesCurrentRootExistInNewSchema(node, schema)){
				return true;
			}
		}

		Root root = findRoot(node, schema);
		if (root == null) {
			// Attempt to match any root
			for (Root child : schema.getRoots().getChildrenRO()) {
				Definition def = child.getReferencedDefinition();
				if (!def.isNameFixed()) {
					root = child;
					break;
				}
			}
		}

		// Fall back to the only root if there is just one
		if (root == null && MessageFieldNodes.isRoot(node) && schema.getRoots().getChildrenRO().size() == 1) {
			root = schema.getRoots().getChild(0);
		}

		if (root == null) {
			// With no root, the node's link is cleared so it no longer points into an unrelated
			// schema.
			node.setAssocDef((String) null);
			return false;
		}

		final AssocDef def = root.asAssocDef();
		final Definition definition = root.getReferencedDefinition();

		// A named root fixes the assoc def's name. An empty root name also allows empty names. A
		// nameless root takes the node's own name.
		if (root.getName() != null) {
			def.setName(root.getName());
			def.setNameFixed(definition.isNameFixed());
			if (root.getName().length() == 0) {
				def.setNoEmptyNames(false);
			}
		}
		else {
			def.setName(node.getName());
			def.setNameFixed(definition.isNameFixed());
		}

		node.setMetaType(root.getReferencedDefinition().getMetaType());
		node.setAssocDef(def);

		return true;
	}

	public static Root findRoot(final MessageFieldNode node, final Schema schema) {
		
		Root definedRoot = findRootFromExpanderProperties(node, schema);
		if (definedRoot != null) {
			return definedRoot;
		}
		
		if (node.getName() != null) {
			// A root whose ID equals the node's current assoc-def ID wins outright. Scoring is
			// used only when there is none.
			Root ret = (Root) ((MapChildren) schema.getRoots()).getChild(node.getAssocDefID());

			if (ret == null) {
				// Starting at zero means a root that matches nothing is never chosen. On equal
				// scores the first root in iteration order is kept, because the comparison is
				// strict.
				int currentScore = 0;

				for (Root r : schema.getRoots().getChildrenRO()) {
					final int score = getMatchConfidence(r, node, schema);

					if( score > currentScore ) {
						currentScore = score;
						ret = r;
					}
				}
			}
			return ret;
		}
		return null;
	}
	
	/**
	 * Searches for the {@link Root} object that matches the
	 * {@link FieldExpanderProperties} root property expanded by the parent node
	 * of this {@link MessageFieldNode}.
	 * @param node the current {@link MessageFieldNode}, to find the parent field
	 *   node for
	 * @param schema the {@link Schema} in which to search
	 * @return the resolved {@link Root} of the given {@link Schema} that the
	 * expander properties reference, or {@code null} if the {@link
	 * FieldExpanderProperties} for this {@link MessageFieldNode} is
	 * ambiguous/wrong
	 */
	private static Root findRootFromExpanderProperties(
			final MessageFieldNode node, final Schema schema) {
		final MessageFieldNode parent = node.getParent();
		// A root named by the parent's expander is trusted only when the parent has exactly this
		// one child and the expander names this same schema.
		if (parent != null && parent.getChildCount() == 1) {
			FieldExpanderProperties properties = parent
					.getFieldExpanderProperties();
			if (properties != null && Objects.equals(schema.getName(),
					properties.getSchemaName())) {
				String root = properties.getRoot();
				if (root != null) {
					return (Root) ((MapChildren) schema.getRoots()).getChild(root);
				}
			}
		}
		return null;
	}

	private static boolean X_doesCurrentRootExistInNewSchema(
			final MessageFieldNode rootNode, final Schema schema) {

		// If the current node ID is no longer the same as the ID of the
		// assoc definition, then assume it is out of date and attempt to
		// match the node to a new root (first check doesn't explicitly
		// have to be a root but is just a quick test)
		if(!StringUtils.equals(rootNode.getAssocDefID(),rootNode.getAssocDef().getID())){
			return false;
		}

		final Root root = (Root) ((MapChildren) schema.getRoots()).getChild(rootNode.getAssocDef().getID());

		// Check that the root in the current schema scores as a valid
		// match and that the meta-types match (these are not
		// necessarily the same if we have multiple root definitions
		// that use the same definition)
		if (root != null
				&& getMatchConfidence(root, rootNode, schema) > 0
				&& StringUtils.equals(root.getReferencedDefinition()
						.getMetaType(), rootNode.getMetaType())) {

			//if this node set as a pre3.2x xml field node (i.e. if this is an expanded root of a pre3.2x xml field)
			//then the root is not valid in the new schema
			if(X_checkForPre32xXMLFieldSchemaCondition(rootNode, schema)){
				return false;
			}


			return true;

		}
		return false;
	}

	/**
	 * Detects a pre-3.2.x XML field node: the schema is the XML Field schema
	 * and the node's assoc def has the id "root".
	 *
	 * @param node the node being examined
	 * @param schema the schema being examined
	 * @return whether the node is a pre-3.2.x XML field node
	 */
	private static boolean X_checkForPre32xXMLFieldSchemaCondition(
			final MessageFieldNode node, final Schema schema) {

		if(schema.getName().equals("XML Field Schema") && node.getAssocDef().getID().equals("root")){
			return true;
		}
		return false;
	}

	private static void setMetaType(final MessageFieldNode node, final Definition def, final AssocDef assoc) {
		// A node with no meta-type takes the assoc def's meta-type, or the definition's when the
		// assoc def has none. An existing meta-type that differs is replaced with the
		// definition's, apart from the 'any' exemption.
		if( node.getMetaType() == null ) {
			// could simply use the definition's meta-type
			if( assoc.getMetaType() != null ) {
				node.setMetaType(assoc.getMetaType());
			}else if( assoc.getMetaType() == null ) {
				node.setMetaType(def.getMetaType());
			}
		}else {
			if( !node.getMetaType().equals( assoc.getMetaType() ) ) {
				if( metatypeDoNotTestAny || (!assoc.isAny() && !assoc.isAnySimpleType())) { // reset the metatype to the definition's
					node.setMetaType(def.getMetaType());
				}
			}
		}

	}

	static Type getType(MessageFieldNode node) {
		Type type = node.getCoreType();
		if( type == null ) {
			type = node.getType();
		}
		return type;
	}

	static boolean isMatchingName(final MessageFieldNode node, final AssocDef ad, final Schema schema) {
		String adName = ad.getName();

		if( node.getType() == NativeTypes.MESSAGE.getInstance() ) {
			adName = AssocDef.getName(ad);
		}

		if( StringUtils.equals( adName, node.getName() ) ) {
			return true;
		}else {
			// Names equal after any prefix, such as "a:x" and "b:x", count only when the node's
			// QName also matches the assoc def in this schema.
			if( StringUtils.equals( afterColon( adName ), afterColon( node.getName() ) ) ) {
				return QNodeFactory.matches( QNameUtils.getQName( node ), schema, ad);
			}
			return false;
		}


	}

	private static String afterColon(final String text) {
		if( text != null ) {
			final int index = text.indexOf(':');
			if( index != -1 ) {
				return text.substring(index+1);
			}
		}
		return text;
	}


	private static AssocDef X_findAssocDef(final MessageFieldNode node,final Definition parentDef, final Schema schema) {

		boolean matchFound = false;


		final AssocDef[] out = new AssocDef[1];
		final AssocDef[] any = new AssocDef[1];

		// The search stops at the first name-fixed match. A match with an unfixed name lets the
		// search continue, so a later name-fixed match can replace it.
		for (final AssocDef child : parentDef.getChildrenRO()) {

			if( X_checkAssocDefMatchesAD(node, child, schema, out, any) ) {
				matchFound = true;

				if( child.isNameFixed() ) {
					break;
				}
			}

		}

		AssocDef outAD = out[0];
		if (!matchFound) {

			/*
			 * Use a generic definition for the meta type if there is one,
			 * otherwise generate a custom 'any' assoc def for the node.
			 */
			final AssocDef ad = X_fetchGenericType(node.getMetaType(), schema);
			if (ad != null) {
				return ad;
			}

			// No match was found, so out[0] is null here and no schema is copied from it. A
			// remembered 'any' assoc def is used as the template when there is one.
			outAD = X_createCustomAnyAssocDef(node, outAD, any[0]);
		}

		return outAD;
	}

	/**
	 * @param xsdMetaInfo the meta type
	 * @param schema the schema that has the corresponding id
	 * @return the referenced node or <code>null</code>
	 */
	private static AssocDef X_fetchGenericType(final String xsdMetaInfo, final Schema schema) {
		final Definition def = schema.getDefinitions().getChild(xsdMetaInfo);
		if (def != null) {
			final AssocDef ad = def.getChild(xsdMetaInfo);
			if (ad != null) {
				return ad;
			}
		}
		return null;
	}

	private static AssocDef X_createCustomAnyAssocDef(MessageFieldNode node, AssocDef parentDonor, AssocDef anyTemplate) {
		final AssocDef anyAD;
		if (anyTemplate == null) {
			anyAD = SchemaElementFactory.createAssocDef();
			anyAD.setAny(true);
		} else {
			// The clone is detached from its schema, so it does not appear to belong to it.
			anyAD = anyTemplate.clone();
			anyAD.setSchema(null);
		}

		if (node.isLeaf()) {
			// Leaf IDs take the form "#" plus the native type name. Non-leaf IDs reuse the node's
			// meta-type.
			anyAD.setID("#"+(TypeManager.INSTANCE.getNativeType(node.getType())).getName());
		} else {
			anyAD.setID(node.getMetaType()); // flag as id
		}

		if (parentDonor != null) {
			anyAD.setSchema(parentDonor.getSchema());
		}
		return anyAD;
	}

	private static AssocDef X_processLeaf(MessageFieldNode node,Schema schema, Definition parentDef) {
		final AssocDef outAD;

		boolean nonSchemaNode;
		// Always check that the AssocDef out is a definite match on current nodes/schema
		final AssocDef oldAssocDef = node.getAssocDef();
		// The old link is kept when it is a direct child of the parent's definition, or a child of
		// the parent's only child.
		if (oldAssocDef != null && (
				parentDef.getChildrenRO().contains(oldAssocDef) ||
				parentDef.getChildrenRO().size() == 1 && parentDef.getChild(0).getChildrenRO().contains(oldAssocDef))) {
			outAD = oldAssocDef;
			nonSchemaNode = false;
		}
		else {
			outAD = AssocDefMatchingStrategies.LEAF.doFindMatch(new MatchContext(node, parentDef.getChildrenRO(), schema));
			nonSchemaNode = true;
		}

		if (outAD != null) {
			String id = outAD.getID();
			String metaInfo = outAD.getMetaType();

			if (outAD.isAnySimpleType()) {
				// try and find a sibling that offers the same Meta Type as existing field.
				final AssocDef siblingWithExistingMetaType = outAD.getSiblingAssocDefByMetaType(node.getMetaType());

				if(siblingWithExistingMetaType!=null){
					id = siblingWithExistingMetaType.getID();
					metaInfo = siblingWithExistingMetaType.getMetaType();
				}
			}

			final Type t = SchemaNodeUtils.convertSchemaTypeToPrimitiveHacked(schema,id);
			if (t != null) {

				// Where we use a different core type, and the alternative is an 'any type'
				// then request that the node prefers an expression OR that the schema only uses a specific type
				final Type type = getType(node);
				if (!t.equals(type) ) {
					// Only ID-fixed assoc defs force the schema type. With no expander, the type
					// goes into the expression; with an expander, it becomes the core type. This
					// reads the type's name, so the node must have a type.
					if (outAD.isIDFixed()) {
						boolean isValidScalar = schema.getScalars().containsScalar(type.getName());

						if (outAD.isIDFixed() || !isValidScalar) {
							// Nodes with field expander properties get the core type set
							// instead of the expression
							if (node.getFieldExpanderProperties() == null) {
								node.setExpression(node.getExpression(), t);
							}
							else {
								node.setCoreType(t);
							}
						}
					}
				}

				boolean applyMetaInfo = true;

				if ( nonSchemaNode) {
					// A freshly matched leaf is not switched between "xml.Attribute" and
					// "xml.Text" in either direction. When blocked, the node keeps its old
					// meta-type and assoc def.
					applyMetaInfo = X_handleNotChangingCoreTypes(node,metaInfo, applyMetaInfo);
				}

				if(applyMetaInfo) {
					node.setMetaType(metaInfo);
					node.setAssocDef(outAD);
				}
			}
		}

		return outAD;

	}

	private static boolean X_handleNotChangingCoreTypes(MessageFieldNode node, String metaInfo, boolean applyMetaInfo) {
		final String metaType = node.getMetaType();
		if( "xml.Attribute".equals(metaType) ){
			if( "xml.Text".equals( metaInfo ) ) {
				applyMetaInfo = false;
			}
		}else if( "xml.Text".equals(metaType) ){
			if( "xml.Attribute".equals( metaInfo ) ) {
				applyMetaInfo = false;
			}
		}
		return applyMetaInfo;
	}

	private static Definition X_getDefinition(final MessageFieldNode node, final Schema schema) {
		final AssocDef parentAD = node.getAssocDef();
		if (parentAD != null) {
			return parentAD.getReferencedDefinition();
		}

		Root root = findRoot(node, schema);
		if (root != null) {
			return root.getReferencedDefinition();
		}
		return null;
	}

	private static boolean X_checkAssocDefMatchesAD( final MessageFieldNode node, final AssocDef ad, final Schema schema, AssocDef[] out, AssocDef[] any) {
		if (ad != null ) {

			// Only leaf assoc defs are tested. Composite ones are searched depth first, and the
			// first match stops the search.
			if (!ad.getChildrenRO().isEmpty()) {
				// Check each child in turn
				for (final AssocDef c : ad.getChildrenRO()) {
					if (X_checkAssocDefMatchesAD(node, c, schema, out, any)) {
						return true;
					}
				}
			}
			else {
				if( X_isIdMatchingMetaTypeOrName(ad,node) ) {

					// An assoc def with an unfixed name is accepted only while nothing has been
					// found, so the first candidate wins unless a name-fixed one matches later.
					if( X_isMatchingName(node,ad,schema,out[0]==null) ) {
						out[0] = ad;
						return true;
					}
				}else if( ad.isAny() ) {

					// may swap the any if a name fixed (nameless but typed) candidate emerges
					if(X_isMatchingName(node,ad,schema,any[0]==null) ) {
						any[0] = ad;
					}
				}
			}
		}

		return false;
	}

	private static boolean X_isIdMatchingMetaTypeOrName(AssocDef ad, final MessageFieldNode node ) {

		// This assumes the assoc def has a non-null ID.
		if( ad.getID().equals( node.getMetaType() ) || ad.getID().equals( node.getName() ) ) {
			return true;
		}else {
			return false;
		}

	}

	private static boolean X_isMatchingName( final MessageFieldNode node, final AssocDef ad,final Schema schema,boolean acceptNotFixedName ) {

		if( ad.isNameFixed() ) {
			return isMatchingName(node, ad, schema );
		}else {
			return acceptNotFixedName;
		}

	}

	private static int getMatchConfidence(final Root root, final MessageFieldNode node, final Schema schema) {

		boolean metaTieBreak = true; // tiebreaks on metatype

		final Definition	def = root.getReferencedDefinition();
		// Scores are bit flags, so a higher bit always outweighs every lower bit combined. A QName
		// match (16) beats name, definition-name, ID and unfixed-name matches together (8+4+2+1 =
		// 15).
		final String		nodeName	= node.getName();

		int score = 0;

		if( isMatchingName( node, root.asAssocDef(), schema ) ) {
			// Root node name matches a QName
			score |= (1 << 4);
		} else {
			metaTieBreak = false;
		}

		if (StringUtils.equals(root.getName(), nodeName)) {
			// Root node matches the actual name
			score |= (1 << 3);
		} else {
			metaTieBreak = false;
		}

		if (def!=null && StringUtils.equals(def.getName(), nodeName)) {
			// Root's definition matches the node name
			score |= (1 << 2);
		} else {
			metaTieBreak = false;
		}

		if (StringUtils.equals(root.getID(), nodeName)) {
			// Root's ID matches the node name
			score |= (1 << 1);
			metaTieBreak = false;
		}

		if (def != null && !def.isNameFixed()) {
			// The root's definition is not fixed
			score |= (1 << 0);
			metaTieBreak = false;
		}

		// The meta-type bonus (32) applies only when the QName, root name and definition name all
		// match, and neither the ID-match nor the unfixed-name bit was set. It can only break a
		// tie between roots that otherwise score exactly 28.
		if (metaTieBreak && StringUtils.equals(def.getMetaType(), node.getMetaType())) {
			// The meta type matches that of the definition
			score |= (1 << 5);
		}

		return score;
	}

	/**
	 * Sets the schema on the actual MessageFieldNode to the same schema as the expected node.
	 */
	public static void mapToExpectedSchema(MessageFieldNode expected, MessageFieldNode actual, MessageFormatter formatter) {
		// Ensure that the actual nodes are mapped to the schema of the expected tree.
		if (expected.getSchemaName() != null) {
			// ensure we have a name
			if (actual.getName() == null || actual.getName().length() == 0) {
				actual.setName(expected.getName());
			}

			// The name is cleared first so the set below always applies, even when the value is
			// unchanged.
			actual.setSchemaName(null);
			actual.setSchemaName(expected.getSchemaName());

			setRootAndAnyNodesSchemaNames(actual, expected, null);

			// Both the assoc def and its ID are copied, so the check on a matching ID in
			// mapRootToSchema keeps the expected root.
			actual.setAssocDef(expected.getAssocDef());
			actual.setAssocDef(expected.getAssocDefID());
			actual.setMetaType(expected.getMetaType());

			MessageSchemaMapper.mapToSchema(StaticSchemaProvider.getSchemaProvider(), actual);
		}

		if (formatter != null) {
			try {
				String formatterID = formatter.getID();
				MessageFieldNodeProcessor.decompileTransform(actual, true, TypeManager.getTypeMapper(formatterID), MessageFormatterManager.getMessageSchema(formatterID));
			}
			catch(GHException e) {
				// decompilation failures are ignored
			}
		}
	}

	private static void setRootAndAnyNodesSchemaNames(final MessageFieldNode receivedNode, final MessageFieldNode expectedNode, final Map<String, MessageFieldNode> flatReceived) {

		// set the received node to the root
		receivedNode.setSchemaName(expectedNode.getSchemaName());

		// now look for the children
		findAnyNodes(expectedNode, new Visitor<MessageFieldNode>() {

			// this is a lazy loaded copy of the map of the received nodes.
			// It is only initialised if it is needed
			Map<String, MessageFieldNode> receivedPaths = flatReceived;

			@Override
			public void visit(MessageFieldNode any) {
				if (receivedPaths == null) {
					// The received tree is flattened at most once, and only when the first 'any'
					// node is found.
					receivedPaths = MessageProcessingUtils.flattenTree(receivedNode, NameProvider.IDENTITY);
				}
				final MessageFieldNode node = receivedPaths.get(MessageProcessingUtils.getPath(any, NameProvider.IDENTITY));
				if (node != null) {
					node.setSchemaName(any.getSchemaName());
				}
			}

		});
	}

	public static void mapToExpectedSchema(FormattedEnvelope expected, Envelope<MessageFieldNode> received) {
		MessageFormatter formatter = MessageFormatterManager.getFormatter(expected.getFormatter());
		mapToExpectedSchema(expected.getHeader(), received.getHeader(), null);
		mapToExpectedSchema(expected.getBody(), received.getBody(), formatter);
	}

	/**
	 * Visits all nodes, in the specified node's tree, that are 'any' node types whose schema name differs from that of their parent
	 *
	 * @param expectedNode the node to start the search from. Must not be <code>null</code>
	 * @param anyVisitor the visitor that is notified of qualifying nodes.
	 */
	private static void findAnyNodes(final MessageFieldNode expectedNode, final Visitor<MessageFieldNode> anyVisitor) {

		final String schemaName = expectedNode.getSchemaName();
		if (schemaName != null) {
			// This assumes getChild never returns null for an index below getChildCount. Recursion
			// into a child is skipped when the child has no schema name.
			for (int i = 0; i < expectedNode.getChildCount(); i++) {
				MessageFieldNode childNode = expectedNode.getChild(i);
				if (childNode != null && childNode.getAssocDef() != null && childNode.getAssocDef().isAny()) {
					if( !schemaName.equals(childNode.getSchemaName()) ) {
						anyVisitor.visit(childNode);
					}
				}
				findAnyNodes(childNode, anyVisitor);
			}
		}
	}
}
