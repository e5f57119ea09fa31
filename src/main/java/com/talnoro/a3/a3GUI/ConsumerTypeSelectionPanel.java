/*
 * Shows two mutually exclusive radio buttons, WATCH and PARTICIPATE, with PARTICIPATE selected by
 * default. A user click fires a property change named CONSUMER_TYPE_PROPERTY, and tooltips come
 * from a pluggable provider. The same key saves and restores the choice in a Config, either
 * through an instance or through the static helpers.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Function;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Widget to display the watch or participate buttons.
 */
public class ConsumerTypeSelectionPanel extends JPanel {
    /**
     * Serves both as the property-change name and as the Config key, so listeners, saved state and
     * restored state share one string.
     */
    public static final String CONSUMER_TYPE_PROPERTY = "consumerTypeProperty";

    public enum ConsumerType {
        WATCH,
        PARTICIPATE
    }

    public interface ConsumerTypeTooltipProvider extends Function<ConsumerType, String> {
        // no additional methods
    }

    private final JRadioButton watchButton = new JRadioButton(GHMessages.ConsumerTypeSelectionPanel_watchBtn);
    private final JRadioButton participate = new JRadioButton(GHMessages.ConsumerTypeSelectionPanel_participateBtn);

    private enum NullTooltipProvider implements ConsumerTypeTooltipProvider {
        INSTANCE;

        @Override
        public String apply(final ConsumerType from) {
            // A null tooltip text turns the tooltip off in Swing, so no tips are shown until a
            // provider is set.
            return null;
        }
    }

    // null tool tips are valid.
    private ConsumerTypeTooltipProvider toolTipProvider = NullTooltipProvider.INSTANCE;

    /**
     * Create a widget for selecting whether a consumer is a watcher or a participant.
     */
    public ConsumerTypeSelectionPanel() {
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(watchButton);
        buttonGroup.add(participate);

        buildPanel();
        // Runs after both buttons join the ButtonGroup, so the group keeps exactly one of them
        // selected.
        setDefaultState();
        updateToolTips();

        addListeners();
    }

    public ConsumerTypeSelectionPanel(final ConsumerType selectedType) {
        this();
        setSelectedType(selectedType);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        watchButton.setEnabled(enabled);
        participate.setEnabled(enabled);
    }

    /**
     * @param type new selected type
     * @throws IllegalArgumentException if type is null
     */
    public final void setSelectedType(final ConsumerType type) {
        if (type == null) {
            throw new IllegalArgumentException("ConsumerType cannot be null");
        }

        switch (type) {
        case WATCH:
            // setSelected fires no ActionEvent, so programmatic selection, including restoreState,
            // sends no property change.
            watchButton.setSelected(true);
            break;
        case PARTICIPATE:
            participate.setSelected(true);
            break;
        default:
            break;
        }
    }

    public ConsumerType getSelectedType() {
        // Any state other than WATCH being selected reads as PARTICIPATE.
        if (watchButton.isSelected()) {
            return ConsumerType.WATCH;
        }

        return ConsumerType.PARTICIPATE;
    }

    public void setToolTipProvider(final ConsumerTypeTooltipProvider tooltipProvider) {
        // A null provider is swapped for the null-returning one, so updateToolTips never calls
        // apply on null.
        if (tooltipProvider != null) {
            toolTipProvider = tooltipProvider;
        } else {
            toolTipProvider = NullTooltipProvider.INSTANCE;
        }

        updateToolTips();
    }

    private void buildPanel() {
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        add(watchButton);
        add(participate);
    }

    private void setDefaultState() {
        participate.setSelected(true);
    }

    private void updateToolTips() {
        watchButton.setToolTipText(toolTipProvider.apply(ConsumerType.WATCH));
        participate.setToolTipText(toolTipProvider.apply(ConsumerType.PARTICIPATE));
    }

    private void addListeners() {
        watchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Old and new values are fixed and always differ, so the event fires on every
                // click, even on the button already selected.
                firePropertyChange(CONSUMER_TYPE_PROPERTY, ConsumerType.PARTICIPATE, ConsumerType.WATCH);
            }
        });

        participate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                firePropertyChange(CONSUMER_TYPE_PROPERTY, ConsumerType.WATCH, ConsumerType.PARTICIPATE);
            }
        });
    }

    public void restoreState(final Config config, final ConsumerType defaultValue) {
        // If the value obtained from the config is null, setSelectedType throws
        // IllegalArgumentException.
        setSelectedType(config.getEnum(ConsumerType.class, CONSUMER_TYPE_PROPERTY, defaultValue));
    }

    public void saveState(final Config config) {
        saveState(config, getSelectedType());
    }

    /**
     * Static, so callers can persist a choice without building a panel; getState reads the same
     * key back.
     */
    public static void saveState(final Config config, final ConsumerType state) {
        config.set(CONSUMER_TYPE_PROPERTY, state);
    }

    public static ConsumerType getState(final Config config, final ConsumerType defaultValue) {
        return config.getEnum(ConsumerType.class, CONSUMER_TYPE_PROPERTY, defaultValue);
    }
}
