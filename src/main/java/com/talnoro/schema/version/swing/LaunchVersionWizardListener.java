/*
 * Reacts to a schema being replaced by asking the user to record the old and new schemas as
 * versioned snapshots. propertyChange may run on any thread. It queues the (old, new) pair and
 * posts at most one pending task to the Swing event thread, which drains the queue and shows a
 * confirm dialog for each pair. On OK, each chosen version is saved through the serialiser and
 * then added to the version registry. The providers are resolved at each use rather than cached.
 */
package com.talnoro.schema.version.swing;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.lang.Provider;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.version.io.SnapshotSerializer;
import com.talnoro.schema.version.model.SchemaGroupVersion;
import com.talnoro.schema.version.model.SchemaRef;
import com.talnoro.schema.version.model.SchemaRefs;
import com.talnoro.schema.version.model.SchemaVersionRegistry;
import com.talnoro.schema.version.model.SnapshotRegistry;
import com.talnoro.utils.PairValue;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class LaunchVersionWizardListener implements PropertyChangeListener {
	private final Provider<Component> parent;
	/**
	 * Pairs waiting for the event thread; every access synchronizes on the list itself.
	 */
	private final List<PairValue<Schema, Schema>> queue = new LinkedList<PairValue<Schema, Schema>>();
	/**
	 * True while a drain task is posted but has not yet run; pop clears it so pushes after a drain
	 * post a new task.
	 */
	private volatile boolean scheduled = false;
	
	private final Provider<SchemaVersionRegistry> versionRegistry;
	private final Provider<SchemaProvider> schemaProvider;
	private final Provider<SnapshotSerializer.Serialiser> serialiser;
	
	public LaunchVersionWizardListener(Provider<Component> parent, Provider<SchemaVersionRegistry> versionRegistry, Provider<SchemaProvider> schemaProvider, Provider<SnapshotSerializer.Serialiser> serialiser) {
		this.parent = parent;
		this.versionRegistry = versionRegistry;
		this.schemaProvider = schemaProvider;
		this.serialiser = serialiser;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		final Schema before = (Schema) evt.getOldValue();
		final Schema after = (Schema) evt.getNewValue();
		
		// Only replacements are handled; an event whose old or new value is null is ignored.
		if (before == null || after == null) {
			return;
		}
		
		push(PairValue.of(before, after));
		
		// Only the first push since the last drain posts a task; later pushes are picked up by
		// that same task.
		if (isNotScheduled()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Takes every pair queued so far, in arrival order.
					List<PairValue<Schema, Schema>> work = pop();
					if (!work.isEmpty()) {
						for (PairValue<Schema, Schema> value : work) {
							process(value.getFirst(), value.getSecond());
						}
						
						return;
					}
				}
			});
		}
	}

	private void process(final Schema before, final Schema after) {
		SchemaRef beforeRef = SchemaRefs.resolve(schemaProvider.get(), before.getName());
		SnapshotSerializer.Serialiser serialiser = this.serialiser.get();
		
		SnapshotRegistry snapshotRegistry = serialiser.getSnapshotRegistry();
		// Chooses the flow. If the old schema is already a snapshot, only the new version is asked
		// for. Otherwise both the old and the new snapshots are saved.
		boolean alreadyExists = snapshotRegistry.hasSchemaResolver(beforeRef);
		
		try {
			SchemaVersionRegistry schemaVersionRegistry = versionRegistry.get();
			
			SchemaGroupVersionComponent component = new SchemaGroupVersionComponent(schemaVersionRegistry, beforeRef.source(), GHMessages.LaunchVersionWizardListener_oldVer, GHMessages.LaunchVersionWizardListener_newVer);
			
			if (alreadyExists) {
				SchemaRef latest = snapshotRegistry.getLatestSchemaRef(beforeRef.source());
				
				// Fixes the first combo to the version of the source's latest snapshot; null
				// leaves the second combo editable.
				component.setVersions(schemaVersionRegistry.getVersion(latest).version().text(), null);
				int outpout = JOptionPane.showConfirmDialog(parent.get(), component, GHMessages.LaunchVersionWizardListener_changeSnapshotSchema1, JOptionPane.OK_CANCEL_OPTION);
				
				if (outpout ==JOptionPane.OK_OPTION) {
					List<SchemaGroupVersion> versions = component.getVersions();
					
					// The superseded reference is found from the first combo, which setVersions
					// locked to the latest snapshot's version.
					SchemaRef superseded = schemaVersionRegistry.getSchema(versions.get(0), beforeRef.source());
					save(versions.get(1), SnapshotSerializer.createFurtherSnapshotSchemaRef(beforeRef.source(), after), after, superseded);
				}
			} else {
				int outpout = JOptionPane.showConfirmDialog(parent.get(), component, GHMessages.LaunchVersionWizardListener_changeSnapshotSchema2, JOptionPane.OK_CANCEL_OPTION);
				
				if (outpout ==JOptionPane.OK_OPTION) {
					// The old schema is saved first with no predecessor, then the new one with the
					// old reference as its predecessor.
					save(component.getVersions().get(0), beforeRef, before, null);
					save(component.getVersions().get(1), SnapshotSerializer.createFurtherSnapshotSchemaRef(beforeRef.source(), after), after, beforeRef);
				}
			}
		} catch (Exception e) {
			// Any failure, including VersionFactory rejecting blank text typed in the dialog, is
			// logged and this pair is dropped. The next queued pair is still processed.
			LoggerFactory.getLogger(LaunchVersionWizardListener.class.getName()).log(Level.ERROR, e, null, new Object[0]);
		}
	}
	private void save(SchemaGroupVersion version, SchemaRef schemaRef, final Schema schema, SchemaRef oldSchemaRef) throws Exception {
		// The serialiser writes first, and the registry is updated only if that save does not
		// throw.
		serialiser.get().save(version, schemaRef, schema, oldSchemaRef);
		versionRegistry.get().addSchema(version, schemaRef);
	}

	private void push(PairValue<Schema, Schema> item) {
		synchronized (queue) {
			queue.add(item);
		}
	}
	
	private boolean isNotScheduled() {
		if (!scheduled) {
			scheduled = true;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Hands back a copy and empties the queue, so pairs pushed later form a new batch; an empty
	 * queue gives an empty list.
	 */
	private List<PairValue<Schema, Schema>> pop() {
		synchronized (queue) {
			scheduled = false;
			
			if (queue.isEmpty()) {
				return Collections.emptyList();
			}
			
			List<PairValue<Schema, Schema>> work = new ArrayList<PairValue<Schema,Schema>>(queue);
			queue.clear();
			return work;
		}
	}

}
