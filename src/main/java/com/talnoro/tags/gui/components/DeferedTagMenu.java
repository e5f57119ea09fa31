/*
 * A menu whose items are built only when it is first opened. A change listener on the shared
 * default MenuSelectionManager waits until this menu is the deepest element of the selected path,
 * then hands the menu to the supplied builder.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.utils.genericGUI.menu.TabbedMenu;

import javax.swing.JMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DeferedTagMenu extends TabbedMenu {

	private final TagSubMenuBuilder m_subMenuBuilder;
	private ChangeListener m_menuChangeListener;

	public interface TagSubMenuBuilder {
		public void buildSubMenu(JMenu menu);
	}

	public DeferedTagMenu(String name, TagSubMenuBuilder subMenuBuilder) {
		super( name );
		m_subMenuBuilder = subMenuBuilder;
		X_addSubMenuBuilder();
	}

	private void X_addSubMenuBuilder() {
		final MenuSelectionManager msm = MenuSelectionManager.defaultManager();

		m_menuChangeListener = new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {

				// The selected path runs from the outermost menu inward, so its last element is
				// the menu currently being opened.
				MenuElement[] menus = msm.getSelectedPath();
				if( menus != null && menus.length > 0 ) {
					MenuElement me = menus[menus.length - 1];
					if( me == DeferedTagMenu.this ) {
						m_subMenuBuilder.buildSubMenu(DeferedTagMenu.this);
						// Re-packing resizes the already created popup so the items the builder
						// just added are laid out and shown.
						getPopupMenu().pack();
						// The listener detaches after the first build, so the builder runs at most
						// once per menu.
						msm.removeChangeListener(this);
						m_menuChangeListener = null;
					}

				}
			}
		};
	}

	@Override
	public void addNotify() {
		super.addNotify();
		if( m_menuChangeListener != null ) {
			MenuSelectionManager.defaultManager().addChangeListener(m_menuChangeListener);
		}
	}

	@Override
	public void removeNotify() {
		if( m_menuChangeListener != null ) {
			MenuSelectionManager.defaultManager().removeChangeListener(m_menuChangeListener);
		}
		super.removeNotify();
	}
}
