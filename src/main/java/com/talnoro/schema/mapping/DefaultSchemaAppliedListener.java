/*
 * Records, each time a schema is applied to a node, which nodes might later have their root
 * remapped. That happens when a newer snapshot of the same schema is chosen. schemaApplied keeps
 * nodes whose schema comes from a non-fixed source and exposes the node's root id. link then pairs
 * each record's schema ref with a SnapshotChanger. That changer reapplies the root under a new
 * snapshot in the header or body model and refreshes the tree.
 */
package com.talnoro.schema.mapping;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageTreeSchemaDecorator;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.a3.a3utils.fieldactions.MessageProcessingUtils;
import com.talnoro.a3.a3utils.fieldactions.PathObject;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.lang.Predicates;
import com.talnoro.lang.Visitor;
import com.talnoro.rule.QNameUtils;
import com.talnoro.schema.FixedSchemaSource;
import com.talnoro.schema.MapChildren;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.version.model.SchemaRef;
import com.talnoro.schema.version.model.SchemaRefFactory;
import com.talnoro.schema.version.model.SchemaSourceRefFactory;
import com.talnoro.schema.version.model.SnapshotChanger;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Listens for a schema being applied to a node and tracks ids of potential
 * roots underneath that node which could be referenced by the schemas update
 * mappings as subsequent schemas are applied.
 *
 */
public class DefaultSchemaAppliedListener implements SchemaAppliedListener {

	/**
	 * A record of one of these instances represents a node that has been seen
	 * which might be subject to having a root reflected from one node to
	 * another.
	 */
	private static class NodeWithSchemaRoot {

		/**
		 * Part picks the header or body model; path and rootId locate the node and its root again
		 * later.
		 */
		public NodeWithSchemaRoot(final Part part, final String path, final SchemaRef ref, final String rootId) {
			this.part = part;
			this.path = path;
			this.schemaRef = ref;
			this.rootId = rootId;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("Datum [path=");
			sb.append(path);
			sb.append(", rootId=");
			sb.append(rootId);
			sb.append(", schemaRef=");
			sb.append(schemaRef);
			sb.append("]");
			return sb.toString();
		}

		public Part getPart() {
			return part;
		}


		public String getPath() {
			return path;
		}

		public String getRootId() {
			return rootId;
		}

		public SchemaRef getSchemaRef() {
			return schemaRef;
		}

		private final String path;
		private final String rootId;
		private final SchemaRef schemaRef;
		private final Part part;

	}

	/**
	 * Reapplies one recorded node's root against a chosen snapshot. It finds the node by path on
	 * each call, so it works after the tree has been reloaded.
	 */
	private final class DefaultSnapshotChanger implements SnapshotChanger {

		@Override
		public void applySchema(final SchemaRef snapshot) {
			// Get the node from the model
			final PathObject source = PathObject.caching(QNameUtils.QNAME_PROVIDER);
			// The node is found again from the stored path on every call rather than held as a
			// reference.
			final MessageFieldNode node = MessageProcessingUtils.getNodeFromPath(currentNodePath, model.getRoot(), source);

			// Mapping keeps every non-blank node and archives data the new snapshot cannot place,
			// so no entered content is dropped.
			final MappingParams params = new MappingParams(provider, snapshot.name(), datum.getRootId())
				.settings(settings)
				.retain(Predicates.not(new MessageFieldNodes.IsBlankPredicate()))
				.archiveUnmatchedData();
			final boolean performed = MessageRootApplicator.setRootOnNode(node, params);

			// Nothing in the tree is touched when the root was not applied.
			if (performed) {
				// Update the node for the root
				final MessageFieldNode parent = (MessageFieldNode) node.getParent();
				// The parent's expander is told the node's new schema name.
				FieldExpanderUtils.getChangerFor(parent).schemaName(node.getSchemaName());
				
				// Fix up the node, validate it and reload the tree
				currentNodePath = MessageProcessingUtils.getPath(node, PathObject.caching(QNameUtils.QNAME_PROVIDER)).getFullPath();
				MessageTreeSchemaDecorator.validate(node, null);
				// Reloading from the parent limits the refresh to that subtree; a parentless node
				// reloads the whole model.
				if (node.getParent() != null) {
					model.reload((MessageFieldNode) node.getParent());
				} else {
					model.reload();
				}
				// Expansion is queued on the Swing event thread, after the reload.
				SwingUtilities.invokeLater(expand);
			}
		}

		private final NodeWithSchemaRoot datum;
		private final MessageFieldNodeSettings settings;
		private final MessageModel model;
		private final Runnable expand;

		/**
		 * Starts as the recorded path and is updated after each successful apply.
		 */
		String currentNodePath;

		private DefaultSnapshotChanger(final NodeWithSchemaRoot datum, final MessageFieldNodeSettings settings, final MessageModel model, final Runnable expand) {
			this.datum = datum;
			this.settings = settings;
			this.model = model;
			this.expand = expand;
			this.currentNodePath = datum.getPath();
		}

	}

	/**
	 * Gains one record per qualifying schemaApplied call; link walks all of them.
	 */
	private final List<NodeWithSchemaRoot> data = new ArrayList<>();
	private final SchemaProvider provider;

	public DefaultSchemaAppliedListener(final SchemaProvider provider) {
		this.provider = provider;
	}

	@Override
	public void schemaApplied(final MessageFieldNode node, final Schema schema) {
		SchemaSource source = provider.getSourceBySchema(schema.getName());
		// Nodes whose schema has no source, or a fixed one, are not recorded, because there are no
		// other snapshots to move between.
		if (source == null || source instanceof FixedSchemaSource) {
			return;
		}
		// The ref combines the source id and schema name so the changer can be matched to that
		// schema's snapshots.
		final SchemaRef ref = SchemaRefFactory.valueOf(SchemaSourceRefFactory.valueOf(source.getID()), schema.getName());
		final String path = MessageProcessingUtils.getPath(node,
				PathObject.caching(QNameUtils.QNAME_PROVIDER)).getFullPath();
		// The root id comes from the node's association definition.
		final String rootId = node.getAssocDef().getID();
		// Only record a potential root if the schema exposes the root
		if (((MapChildren) schema.getRoots()).getChild(rootId) != null) {
			data.add(new NodeWithSchemaRoot(node.getTreeContext().get(Part.class), path, ref, rootId));
		}
	}

	public void link(final Visitor<PairValue<SchemaRef, SnapshotChanger>> changers,
			final MessageModel header,
			final Runnable expandHeader,
			final MessageModel body,
			final Runnable expandBody,
			final MessageFieldNodeSettings settings) {

		for (final NodeWithSchemaRoot datum: data) {

			// Any part other than BODY is treated as header.
			final MessageModel model = datum.getPart() == Parts.BODY ? body : header;
			final Runnable expand = datum.getPart() == Parts.BODY ? expandBody : expandHeader;
			final SnapshotChanger changer = new DefaultSnapshotChanger(datum, settings, model, expand);

			// The visitor receives each schema ref with its changer and decides when to call
			// applySchema.
			changers.visit(PairValue.of(datum.getSchemaRef(), changer));
		}
	}

}
