/*
 * Builds a view that shows a rule cache table beside a tabbed configuration panel in a horizontal
 * split pane, and keeps the divider position between sessions. createPartControl gets a tag store,
 * a tag base directory and a history source from the page input's adapters and passes them to
 * SchemaRuleCacheTab, which supplies both the table and the configuration panel. selectRule
 * forwards a rule to that tab. saveState and restoreState write and read a "divider" child config
 * holding the pixel location, and both use the split pane that createPartControl creates.
 */
package com.talnoro.rule.gui;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.rule.Rule;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Allows viewing and editing the rule cache for the current project.
 *
 */
public class RuleCacheViewPart extends ViewPart {
    public static final String ID = "rule_cache_view"; //$NON-NLS-1$

    private JSplitPane m_splitPane;
    private SchemaRuleCacheTab m_schemaRuleCacheTable;

    public RuleCacheViewPart() {
        super();
    }

    @Override
    public void createPartControl(JPanel parent) {
        IAdaptable input = getViewSite().getPage().getInput();

        TagDataStore tagDataStore = input.getAdapter(TagDataStore.class);
        TaggedFilePathUtils.BaseDirectory tagBaseDirectory = input.getAdapter(TaggedFilePathUtils.BaseDirectory.class);
        MRUHistorySource mhs = input.getAdapter(MRUHistorySource.class);

        m_schemaRuleCacheTable = new SchemaRuleCacheTab(mhs, tagDataStore, tagBaseDirectory);

        JTabbedPane tabs = new JTabbedPane();
        JComponent configPanel = m_schemaRuleCacheTable.getConfigComponent();
        configPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        tabs.addTab(GHMessages.RuleCacheViewPart_config, configPanel);

        m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_schemaRuleCacheTable, tabs);

        // The fraction gives about a third of the split pane's width to the rule table and the
        // rest to the tabs.
        m_splitPane.setDividerLocation(0.33d);
        m_splitPane.setDividerSize(5);

        parent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        parent.setLayout(new BorderLayout());
        parent.add(m_splitPane, BorderLayout.CENTER);

        // Default focus goes to the view inside the tab's viewport, not to the tab itself, so the
        // table content is focused first.
        setDefaultFocusComponent((JComponent)m_schemaRuleCacheTable.getViewport().getView());
    }

    /**
     * Select the rule in the view.
     * @param rule
     */
    public void selectRule(Rule rule) {
        // Before createPartControl has built the tab the field is null, and the selection is
        // dropped.
        if(m_schemaRuleCacheTable != null) {
            m_schemaRuleCacheTable.setRule(rule);
        }
    }

    @Override
    public void saveState(Config windowConfig) {
        // save the divider position
        Config dividerConfig = windowConfig.createNew();
        dividerConfig.setName("divider");
        // Stores the current divider location in pixels, whether or not the user moved the
        // divider.
        dividerConfig.set("location", m_splitPane.getDividerLocation());
        windowConfig.addChild(dividerConfig);
    }

    @Override
    public void restoreState(Config windowConfig) {
        // restore the divider position
        Config dividerConfig = windowConfig.getChild("divider");
        if (dividerConfig != null) {
            // The default of 200 pixels applies only when a "divider" child exists but has no
            // location. With no child at all, the divider is left where it is.
            int dl = dividerConfig.getInt("location", 200);
            m_splitPane.setDividerLocation(dl);
        }
    }

}
