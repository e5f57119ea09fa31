/*
 * Builds a menu for choosing which version of each schema group is enabled in a version registry.
 * Each group, in sorted order, gets a submenu of its sorted versions. Versions matched by the
 * predicate go into a nested "other" submenu together with an option to disable versioning. The
 * current choice is marked with an icon, and each item calls the registry when chosen.
 */
package com.talnoro.schema.version.swing;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.lang.Predicate;
import com.talnoro.schema.version.model.SchemaGroup;
import com.talnoro.schema.version.model.SchemaGroupVersion;
import com.talnoro.schema.version.model.SchemaVersionRegistry;
import com.talnoro.utils.GeneralUtils;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;

public class OverrideVersionAction {
	public static final String MENU_NAME = GHMessages.OverrideVersionAction_override;

	private static Action createEnableVersionAction(final SchemaVersionRegistry registy, final SchemaGroup group, final SchemaGroupVersion version) {
		// The item is marked when this version is the group's enabled version.
		boolean active = GeneralUtils.equals(version, registy.getEnabledVersion(group));
		
		Icon icon = null;
		if (active) {
			icon = GeneralUtils.getIcon("com/talnoro/ghTester/images/pass.gif");
		}
		Action action = new AbstractAction(version.version().text(), icon) {
			@Override
			public void actionPerformed(ActionEvent e) {
				registy.enableVersioning(version);
			}
		};
		return action;
	}

	private static Action createDisableAction(final SchemaVersionRegistry registy, final SchemaGroup group) {
		// No enabled version means versioning is off for the group, so the disable item gets the
		// mark.
		boolean active = registy.getEnabledVersion(group) == null;

		Icon icon = null;
		if (active) {
			icon = GeneralUtils.getIcon("com/talnoro/ghTester/images/pass.gif");
		}

		Action disable = new AbstractAction(GHMessages.OverrideVersionAction_3, icon) {
			@Override
			public void actionPerformed(ActionEvent e) {
				registy.disableVersioning(group);
			}
		};
		return disable;
	}

	public static void fillMenu(SchemaVersionRegistry registy, JMenu menu, Predicate<? super SchemaGroupVersion> isOther) {
		for (SchemaGroup group : GeneralUtils.sortedCopy(registy.getGroups())) {
			final JMenu main = new JMenu(group.name());
			JMenu other = new JMenu(GHMessages.OverrideVersionAction_other);
			// The disable item always comes first in the other submenu, so every group gets a
			// submenu even when it has no versions.
			other.add(createDisableAction(registy, group));

			Collection<SchemaGroupVersion> versions = GeneralUtils.sortedCopy(registy.getVersions(group));
			// A single separator goes in before the first matched version, dividing the versions
			// from the disable item.
			boolean addOtherSeparator = true;
			
			for (SchemaGroupVersion version : versions) {
				if (isOther.matches(version)) {
					if (addOtherSeparator) {
						other.addSeparator();
						addOtherSeparator = false;
					}
					other.add(createEnableVersionAction(registy, group, version));
				} else {
					main.add(createEnableVersionAction(registy, group, version));
				}
			}
			
			if (other.getItemCount() != 0) {
				// A separator is added only when the main submenu already lists versions above the
				// other submenu.
				if (main.getItemCount() != 0 ) {
					main.addSeparator();
				}
				main.add(other);
			}

			if (main.getItemCount() != 0) {
				menu.add(main);
			}
		}

		// Falls back to the placeholder when the registry has no groups.
		if (menu.getItemCount() == 0) {
			menu.add(new NoSchemaGroupsDefinedAction());
		}
	}
}
