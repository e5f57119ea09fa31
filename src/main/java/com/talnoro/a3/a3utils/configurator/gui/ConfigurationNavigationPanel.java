/*
 * Builds the two-column body of the configurator: a single-selection list of configuration pages
 * on the left and a card panel showing the chosen page on the right. The constructor first makes
 * one page for the application properties and one per plugin, then sorts them, and only then
 * builds the list and the cards from that same sorted list. Because both views read the one list,
 * a list index and a page position always agree. The selection listener relies on that to turn a
 * selected index into the card to show.
 */
package com.talnoro.a3.a3utils.configurator.gui;

import com.talnoro.a3.a3utils.configurator.Plugin;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ConfigurationNavigationPanel extends JPanel {

	/**
	 * Categories compare as plain integers, so a page in category 0 sorts before any page in
	 * category 1, whatever their names.
	 */
	public static final int MAIN_ORDER_CATEGORY = 0;
	public static final int PLUGIN_ORDER_CATEGORY = 1;
	/**
	 * The configuration pages
	 */
	private List<ConfigurationPage> configPages;

	private final List<Plugin> plugins;

	private final AppPropertiesPanel appPropertiesPanel;

	private final Configurator configurator;

	/**
	 * Panel with a card for each configuration page
	 */
	private JPanel pluginPagesPanel;

	public ConfigurationNavigationPanel(Configurator configurator, List<Plugin> plugins, AppPropertiesPanel appPropertiesPanel) {
		this.configurator = configurator;
		this.plugins = plugins;
		this.appPropertiesPanel = appPropertiesPanel;
		// The pages must exist and be sorted before the panel is built, because the list model and
		// the cards are both made from them.
		X_createConfigPages();
		X_buildMainPanel();
	}

	/**
	 * Create the children panels and build the panel
	 */
	private void X_buildMainPanel() {

		// The list column takes its preferred width and the card column fills the rest, in a
		// single row that fills the height.
		double size[][] =
			{ { TableLayout.PREFERRED, TableLayout.FILL },
					{ TableLayout.FILL } };
		TableLayout layout = new TableLayout( size );
		layout.setHGap(5);
		setLayout(layout);

		// The list reads the same list object that the cards are built from, so index i in the
		// list is the card added i-th.
		final JList configPagesList = X_createConfigPagesListModel();
		X_createConfigPagesCards();

		JScrollPane listPanel = new JScrollPane(configPagesList);
		add(listPanel, "0,0");
		add(pluginPagesPanel, "1,0");
	}

	/**
	 * Create the cards of the configuration pages
	 */
	private void X_createConfigPagesCards() {

		// Cards are looked up by page name, so pages need distinct names for each list entry to
		// reach its own card.
		pluginPagesPanel = new JPanel(new CardLayout());

		for (ConfigurationPage configPage : configPages) {
			// CardLayout shows the first card added until told otherwise, which matches the list's
			// initial selection of index 0.
			pluginPagesPanel.add(configPage.buildComponent(), configPage.getName());
		}

	}

	private void X_createConfigPages() {
		configPages = new ArrayList<ConfigurationPage>();
		// The application-properties page is added before the plugins, so the list is never empty
		// and index 0 is always valid.
		configPages.add(new AppPropertiesConfigPage(appPropertiesPanel));
		
		for (Plugin plugin : plugins) {
			configPages.add(new PluginConfigPage(configurator, plugin));
		}
		// Sorting happens in place on the list that the list model and the cards will later share.
		X_sortConfigPages();
	}
	
	/**
	 * Sort the pages by order category, then alphabetically by name
	 */
	private void X_sortConfigPages() {
		Collections.sort(configPages, new Comparator<ConfigurationPage>() {
			public int compare(ConfigurationPage configPage1, ConfigurationPage configPage2) {
				// A negative or positive result here decides the order outright, and names are
				// compared only when both pages share a category.
				int categoryComparison = Integer.valueOf(configPage1.getOrderCategory()).compareTo(configPage2.getOrderCategory());
				if(categoryComparison != 0) {
					return categoryComparison;
				} else {
					// Within a category, names use a locale-aware comparison rather than plain
					// code-point order.
					return LocaleSensitiveStringComparator.compare(configPage1.getName(), configPage2.getName());
				}
			}
		});
	}

	/**
	 * @return The list of configuration pages
	 */
	private JList X_createConfigPagesListModel() {

		JList configPagesModel = new JList(new ConfigurationPageListModel(configPages));
		configPagesModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The first entry is selected before the listener is attached, so this selection fires no
		// event and the card shown is simply the first one added.
		configPagesModel.setSelectedIndex(0);

		// Add a listener to switch the shown page
		configPagesModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				// Events are skipped while the selection is still adjusting, for example during a
				// mouse drag, so the card switches once per completed change.
				if (event.getValueIsAdjusting()) {
					return;
				}
				JList pluginList = (JList) event.getSource();

				int selectedIndex = pluginList.getSelectedIndex();
				// The index is -1 when the selection has been cleared; the current card then stays
				// visible.
				if (selectedIndex < 0) {
					return;
				}
				CardLayout cardLayout = (CardLayout) pluginPagesPanel.getLayout();
				// The selected index maps straight into the sorted page list, and the page's name
				// is the card key.
				cardLayout.show(pluginPagesPanel, configPages.get(selectedIndex).getName());
			}
		});

		return configPagesModel;
	}
}
