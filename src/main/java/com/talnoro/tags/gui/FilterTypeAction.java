/*
 * Toggle action that shows or hides one tag type in the table by changing the model's
 * included-type filter. Its tooltip text follows the toggle state.
 */
package com.talnoro.tags.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagType;
import com.talnoro.utils.genericGUI.table.ActionAppearance;
import com.talnoro.utils.genericGUI.table.AddSelectionStrategy;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;

public class FilterTypeAction extends AbstractTDSTableAction {
    private final TagType type;
    private final TagDescriptor descriptor;

    public FilterTypeAction(TagType type, TagDescriptor descriptor, TagDataStoreTable parent, TagDataStore store) {
        super(createActionAppearance(descriptor), parent, store, AddSelectionStrategy.getInstance());

        this.type = type;
        this.descriptor = descriptor;
    }

    @Override
    protected List<Integer> doAction(final ActionEvent e) {
        // Only button sources carry a selected state. Other sources change nothing.
        if (e.getSource() instanceof AbstractButton) {
            AbstractButton button = (AbstractButton) e.getSource();
            // Selected means the type is shown, so it is added to the included types; deselected
            // removes it.
            if (button.isSelected()) {
                getTable().getModel().addIncludedFilter(type);
            } else {
                getTable().getModel().removeIncludedFilter(type);
            }

            // Updates the tooltip so it names the action the next click will do.
            putValue(Action.SHORT_DESCRIPTION, getTooltip(descriptor, button.isSelected()));
        }

        return Collections.emptyList();
    }

    /**
     * The first tooltip assumes the button starts selected, so it offers to hide the type.
     */
    private static ActionAppearance createActionAppearance(TagDescriptor descriptor) {
        ActionAppearance.Builder b = new ActionAppearance.Builder();
        b.name(MessageFormat.format(GHMessages.FilterTypeAction_filter, descriptor.getDisplayType()));
        b.tooltip(getTooltip(descriptor, true));
        b.icon(descriptor.getIcon());

        return b.build();
    }

    /**
     * Chooses the hide word when selected and the show word otherwise, and fills in the type's
     * display name.
     */
    private static String getTooltip(TagDescriptor descriptor, boolean isSelected) {
        return String.format(MessageFormat.format(GHMessages.FilterTypeAction_tagsTooltip,
                isSelected ? GHMessages.FilterTypeAction_hide : GHMessages.FilterTypeAction_show,
                        descriptor.getDisplayType()));
    }
}
