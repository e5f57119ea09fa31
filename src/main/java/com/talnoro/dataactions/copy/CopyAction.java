/*
 * A data action that hands its input back unchanged and keeps no settings of its own. Validation
 * always passes. Restoring state only checks that a configuration was supplied.
 */
package com.talnoro.dataactions.copy;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.dataactions.DataAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.util.List;

import javax.swing.ImageIcon;

public class CopyAction extends DataAction {

    private static final ImageIcon ICON = ImageRegistry.getImage(SharedImages.COPY);

    public static final String TYPE = "Copy";
    public static final String DISPLAY_NAME = GHMessages.CopyAction_displayName;

    @Override
    public ImageIcon getIcon() {
        return ICON;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public Object doProcess(Object data, TagDataStore tagDataStore, List<String> warnings) {
        return data;

    }

    @Override
    public boolean validateActionValues(List<String> warnings) {
        return true;
    }

    @Override
    public boolean restoreState(Config config) {
        // A null configuration reports failure. Any non-null one succeeds, since there is nothing
        // to read from it.
        if (config == null) {
            return false;
        }

        return true;
    }
}
