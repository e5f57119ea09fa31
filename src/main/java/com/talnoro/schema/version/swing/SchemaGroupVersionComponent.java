/*
 * Form used inside a confirm dialog to pick a schema group and one version for each label. The
 * group combo is editable when the source has no owning group, and otherwise lists all group names, shows the owner
 * and is disabled. The version combos are filled from the registry's versions for the selected
 * group and refilled when the selection changes. setVersions can lock chosen combos. getVersions
 * turns the group and each combo's text into SchemaGroupVersion values in label order.
 */
package com.talnoro.schema.version.swing;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.version.model.SchemaGroup;
import com.talnoro.schema.version.model.SchemaGroupFactory;
import com.talnoro.schema.version.model.SchemaGroupVersion;
import com.talnoro.schema.version.model.SchemaGroupVersionFactory;
import com.talnoro.schema.version.model.SchemaSourceRef;
import com.talnoro.schema.version.model.SchemaVersionRegistry;
import com.talnoro.schema.version.model.VersionFactory;
import com.talnoro.utils.GeneralUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.lang.StringUtils;

class SchemaGroupVersionComponent extends JComponent {
	private final JComboBox groupName;
	private final SchemaVersionRegistry registry;
	/**
	 * Holds one combo per version label, in label order; setVersions and getVersions both index by
	 * this order.
	 */
	private final List<JComboBox> versionTexts;

	private static JComboBox createGroupNamesCombo(SchemaVersionRegistry registry, SchemaSourceRef schemaSource) {
		JComboBox groupName;

		SchemaGroup group = registry.getOwner(schemaSource);

		// When the source has no owning group, the user types a group name into an editable combo
		// whose only starting entry is null.
		if (group == null) {
			groupName = new JComboBox(new Object[] { group });
			groupName.setEditable(true);
		} else {
			groupName = new JComboBox(sortedListOfGroupNames(registry.getGroups()).toArray());
			groupName.setSelectedItem(group.name());
			// When the source already has an owner, the combo is disabled. updateVersionModels
			// then returns early, so the version combos are not filled from the registry.
			groupName.setEnabled(false);
		}
		
		return groupName;
	}
	
	private static List<String> sortedListOfGroupNames(Collection<SchemaGroup> groups) {
		List<String> names = new ArrayList<String>(groups.size());
		for (SchemaGroup group : GeneralUtils.sortedCopy(groups)) {
			names.add(group.name());
		}
		
		return Collections.unmodifiableList(names);
	}

	private static List<String> sortedListOfVersionTexts(Collection<SchemaGroupVersion> versions) {
		List<String> versionTexts = new ArrayList<String>(versions.size());
		for (SchemaGroupVersion version : GeneralUtils.sortedCopy(versions)) {
			versionTexts.add(version.version().text());
		}
		
		return Collections.unmodifiableList(versionTexts);
	}

	SchemaGroupVersionComponent(final SchemaVersionRegistry registry, SchemaSourceRef schemaSource, String... versionLabel) {
		this.registry = registry;
		this.versionTexts = new ArrayList<JComboBox>(versionLabel.length);

		groupName = createGroupNamesCombo(registry, schemaSource);
		groupName.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					updateVersionModels();
				}
			}
		});
		// Row 0 holds the group, then each label adds a 5-pixel gap and a preferred row. For
		// example, two labels give {P,5,P,5,P}, with the version combos in rows 2 and 4.
		double[] rows = new double[1 + 2 * versionLabel.length];
		rows[0] = TableLayout.PREFERRED;

		for (int i = 0; i < versionLabel.length; i++) {
			rows[2 * i + 1] = 5;
			rows[2 * i + 2] = TableLayout.PREFERRED;
		}

		setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL }, rows }));

		add(new JLabel(GHMessages.SchemaGroupVersionComponent_schemaGrp), "0,0");
		add(groupName, "2,0");
		for (int i = 0; i < versionLabel.length; i++) {
			JComboBox versionsText = new JComboBox();
			versionsText.setEditable(true);
			versionTexts.add(versionsText);

			String index = Integer.toString(2 * i + 2);

			add(new JLabel(versionLabel[i]), new StringBuilder("0,").append(index).toString());
			add(versionsText, new StringBuilder("2,").append(index).toString());
		}
		
		// Fills the version lists for the initial group, because the item listener only fires on
		// later selection changes.
		updateVersionModels();
	}

	public SchemaGroup getGroup() {
		return SchemaGroupFactory.valueOf(getGroupName());
	}

	private String getGroupName() {
		return (String) groupName.getSelectedItem();
	}

	public void setVersions(String... versions) {
		// If the number of values differs from the number of combos, the call is ignored.
		if (versionTexts.size() != versions.length) {
			return;
		}

		for (int i = 0; i < versions.length; i++) {
			String version = versions[i];
			// A null entry leaves that combo editable and unchanged.
			if (version == null) {
				continue;
			}

			JComboBox versionText = versionTexts.get(i);
			versionText.setSelectedItem(version);
			// A given value is locked so the user cannot change it.
			versionText.setEditable(false);
			versionText.setEnabled(false);
		}
	}

	public List<SchemaGroupVersion> getVersions() {
		SchemaGroup group = getGroup();

		List<SchemaGroupVersion> versions = new ArrayList<SchemaGroupVersion>(versionTexts.size());
		for (JComboBox versionsText : versionTexts) {
			// VersionFactory.valueOf throws on null, blank or whitespace-padded text, so an empty
			// version combo makes getVersions throw.
			versions.add(SchemaGroupVersionFactory.valueOf(group, VersionFactory.valueOf(getVersionText(versionsText))));
		}

		return Collections.unmodifiableList(versions);
	}

	private String getVersionText(JComboBox versionsText) {
		return (String) versionsText.getSelectedItem();
	}

	private void updateVersionModels() {
		if (!groupName.isEnabled()) {
			return;
		}
		String name = getGroupName();

		// A blank group name leaves the version lists unchanged.
		if (StringUtils.isNotBlank(name)) {
			SchemaGroup group = SchemaGroupFactory.valueOf(name);

			if (group != null) {
				Object[] versions = sortedListOfVersionTexts(registry.getVersions(group)).toArray();
				
				for (JComboBox versionText : versionTexts) {
					// Each combo needs its own model because a Swing combo model holds the
					// selection. The previous selection or typed text is carried into the new
					// model.
					DefaultComboBoxModel model = new DefaultComboBoxModel(versions);
					model.setSelectedItem(versionText.getModel().getSelectedItem());
					versionText.setModel(model);
				}
			}
		}
	}

}
