/*
 * A data action that returns its input unchanged but carries two boolean choices, a meta type flag
 * and a schema type flag. Both flags are stored in a Config under fixed keys. restoreState reads
 * them back with fallbacks of true and false, and saveState writes them only after the superclass
 * save succeeds. The flags are read and set by CopyTypeActionComponent, which shows them as two
 * radio buttons.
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

public class CopyTypeAction extends DataAction {

    private static final ImageIcon ICON = ImageRegistry.getImage(SharedImages.COPY);

    public static final String TYPE = "Copy Type";
    public static final String DISPLAY_NAME = GHMessages.CopyTypeAction_displayName;

    /**
     * These initial values match the fallbacks in restoreState, so a new action and one restored
     * from an empty configuration start alike: meta type on, schema type off.
     */
    private boolean selMetaType = true;
    private boolean selSchemaType = false;

    private static final String META_TYPE = "selMetaType";
    private static final String SCHEMA_TYPE = "selSchemaType";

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
        if (config == null) {
            return false;
        }
        // Each key falls back on its own. For example, a config holding only selSchemaType=true
        // restores both flags as true.
        setSelMetaType(config.getBoolean(META_TYPE, true));
        setSelSchemaType(config.getBoolean(SCHEMA_TYPE, false));

        return true;
    }

    @Override
    public boolean saveState(Config config) {
        // If the superclass refuses to save, neither flag is written and false is returned.
        if (super.saveState(config)) {
            config.set(META_TYPE, isSelMetaType());
            config.set(SCHEMA_TYPE, isSelSchemaType());

            return true;
        }
        return false;
    }

    public boolean isSelMetaType() {
        return selMetaType;
    }

    public void setSelMetaType(boolean selMetaType) {
        this.selMetaType = selMetaType;
    }

    public boolean isSelSchemaType() {
        return selSchemaType;
    }

    public void setSelSchemaType(boolean selSchemaType) {
        this.selSchemaType = selSchemaType;
    }

}
