/*
 * Swing field that lets the user pick a registered password provider and edit a password in that
 * provider's widget. The value is exchanged as "#id!config": setPasswordConfig splits it, selects
 * the matching provider and feeds the rest to that provider's GUI, while getPasswordConfig
 * rebuilds it from the selection and the GUI. A combo box appears only when more than one provider
 * is registered; changing the selection swaps in a fresh GUI through updateWidget. A stored
 * document listener is re-attached to each new GUI so change notifications survive a provider
 * switch.
 */
package com.talnoro.password.provider;

import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

/**
 * Holds the GUI for the available PasswordProviders.
 * <p>
 * Dictates to the model the string format the GUI must be in:
 * <p>
 * <code>#&lt;algorithm-id&gt;!&lt;encrypted-config&gt;</code>
 * <p>
 * This is decided by the {@link #setPasswordConfig(String)} and
 * {@link #getPasswordConfig()}
 * <p>
 * The GUI works as follows:
 * <p>
 * If there is only one Password Provider it doesn't appear as an option, however
 * if there are more the user has the option to change between the possible Password
 * providers.
 */
public class JPasswordProviderField extends JPanel {

    private static final Logger logger = Logger.getLogger(JPasswordProviderField.class.getName());

    private static final long serialVersionUID = 1L;

    private final JComboBox<PasswordProviderRegistry.PasswordProviderFactoryItem> providerFactoryItems;
    /**
     * Current provider GUI; replaced on every selection change, so it must be read again after
     * switching rather than kept.
     */
    private transient PasswordProviderGUI providerGUI;
    private transient JComponent widget;
    /**
     * Last listener passed to addDocumentListener, kept so updateWidget can attach it to each
     * replacement GUI.
     */
    private transient DocumentListener listener;

    public JPasswordProviderField() {
        final List<PasswordProviderRegistry.PasswordProviderFactoryItem> items = new ArrayList<PasswordProviderRegistry.PasswordProviderFactoryItem>(PasswordProviderRegistry.getProviders().size());
        items.addAll(PasswordProviderRegistry.getProviders());

        providerFactoryItems = new JComboBox<PasswordProviderRegistry.PasswordProviderFactoryItem>(items.toArray(new PasswordProviderRegistry.PasswordProviderFactoryItem[0]));
        // A registry with at least one provider is needed, since the single-provider branch reads
        // items.get(0).
        if (items.size() > 1) {
            // Column 0 holds the combo, column 1 is a 5-pixel gap and column 2 fills with the
            // provider widget, matching the "0,0" and "2,0" constraints.
            setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED } }));

            this.providerFactoryItems.addItemListener( event -> {
                // Only SELECTED events rebuild the widget, so the paired DESELECTED event of one
                // change does not trigger a second rebuild.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    updateWidget();
                }
            });

            add(this.providerFactoryItems, "0,0");
            updateWidget();
        } else {
            setLayout(new BorderLayout());
            // With one provider there is no combo; its GUI is placed directly and updateWidget is
            // not used.
            this.providerGUI = items.get(0).createGUI();
            add(this.providerGUI.getComponent(), BorderLayout.NORTH);
        }

    }

    private void updateWidget() {
        PasswordProviderRegistry.PasswordProviderFactoryItem providerItem = (PasswordProviderRegistry.PasswordProviderFactoryItem) providerFactoryItems.getSelectedItem();
        // A new GUI is created on each call, so text typed in the previous provider's widget is
        // not carried over.
        providerGUI = providerItem.createGUI();

        if (widget != null) {
            remove(widget);
        }
        widget = providerGUI.getComponent();
        add(widget, "2,0");

        // Re-attaches the stored listener so edits in the new widget are still reported after a
        // switch.
        if (listener != null) {
            providerGUI.addDocumentListener(listener);
        }

        revalidate();
        repaint();
    }

    /**
     * Sets the config in the format:
     * <p>
     * <code>#&lt;algorithm-id&gt;!&lt;encrypted-config&gt;</code>
     *
     * @param passwordConfig the config, or null
     */
    public void setPasswordConfig( String passwordConfig ) {
        try {
            int itemIndex = 0;
            if (passwordConfig != null && Password.isEncrypted(passwordConfig)) {
                String id = Password.getAlgorithm(passwordConfig);
                // Keeps everything after the first "!", so "#abc!xyz" leaves "xyz" for the
                // provider GUI.
                passwordConfig = passwordConfig.substring(passwordConfig.indexOf("!") + 1);

                // Index 0 is the default provider, so only the others are searched.
                for(int i = 1; i < providerFactoryItems.getModel().getSize(); i++) {
                    if( providerFactoryItems.getModel().getElementAt(i).getId().equals(id) ) {
                        itemIndex = i;
                        break;
                    }
                }
            }
            // The widget is only rebuilt when the selection actually changes, so a GUI already
            // showing stays in place.
            if( providerFactoryItems.getSelectedIndex() != itemIndex ) {
                providerFactoryItems.setSelectedIndex( itemIndex );
                updateWidget();
            }
            // Text that is not in the encrypted format reaches the default provider's GUI
            // unchanged.
            providerGUI.setConfig(passwordConfig);
        } catch (UnknownAlgorithmException uae) {
            // When the algorithm is unknown the exception is logged and the current GUI is
            // cleared.
            logger.log(Level.SEVERE, "Algorithm is not defined.", uae);
            try {
                providerGUI.setConfig(null);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not clear the password.", e);
            }
        }
    }

    /**
     * Returns the config in the format:
     * <p>
     * <code>#&lt;algorithm-id&gt;!&lt;encrypted-config&gt;</code>
     *
     * @return the config.
     */
    public String getPasswordConfig() {
        PasswordProviderRegistry.PasswordProviderFactoryItem providerFactoryItem = (PasswordProviderRegistry.PasswordProviderFactoryItem) providerFactoryItems.getSelectedItem();
        // For id "abc" and GUI config "xyz" this gives "#abc!xyz", the same shape
        // setPasswordConfig splits.
        return "#" + providerFactoryItem.getId() + "!" + providerGUI.getConfig();

    }

    public void addDocumentListener( final DocumentListener listener ) {
        // Only one listener is stored; a later call replaces it for future widgets, while earlier
        // ones stay on the current GUI.
        this.listener = listener;
        providerGUI.addDocumentListener(listener);
    }

    @Override
    public void setEnabled( final boolean enabled) {
        // Enables each child instead of the panel itself, so the combo and the provider widget
        // follow together.
        for (Component cp : getComponents()) {
            cp.setEnabled(enabled);
        }
    }

}
