/*
 * Base for data actions. Each action is identified by a type string, which is both its toString
 * and the value saveState writes into configuration. Subclasses supply the icon, display name,
 * processing, validation and restore logic, and extend saveState with their own values.
 */
package com.talnoro.dataactions;

import com.talnoro.config.Config;
import com.talnoro.tags.TagDataStore;

import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

public abstract class DataAction {

    /**
     * path to look for images, relative to the classpath root
     */
    protected static final String ICON_PATH = "com/talnoro/dataactions/images/"; //$NON-NLS-1$

    /**
     * name that DataAction uses when saving its state to its Config object.
     */
    public static final String DATA_ACTION = "dataAction"; //$NON-NLS-1$

    /**
     * name that DataAction uses when saving its action type to its Config object.
     */
    public static final String ACTION_TYPE = "type";

    public abstract ImageIcon getIcon();

    public abstract String getType();

    public abstract Object doProcess(Object source, TagDataStore tds, List<String> errors);

    public abstract boolean validateActionValues(List<String> warnings);

    public abstract boolean restoreState(Config config);

    public abstract String getDisplayName();

    public boolean saveState(Config config) {
        // A null config is reported as a false result rather than an exception.
        if (config == null) {
            return false;
        }
        // clear the config
        // set the data action name
        // set the action type.
        config.clear();
        // The config is cleared first, so overriding subclasses must call this before writing
        // their own entries, or those entries are wiped.
        config.setName(DATA_ACTION);
        config.set(ACTION_TYPE, getType());

        return true;
    }

    /**
     * Get the dependencies on fillins for this action.
     *
     * @param dependant
     * @return All fillins that are used by this action.
     */
    public Set getDependencies(Set dependant) {
        // By default no dependencies are added, and the passed set is returned unchanged.
        return dependant;
    }

    public String toString() {
        return getType();
    }
}
