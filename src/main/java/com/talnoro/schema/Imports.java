/*
 * Holds a schema's Import entries as an ordered list without duplicates. saveState names the
 * config node "imports" and appends one child config per entry, each filled by the entry's own
 * saveState, in list order.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;

public class Imports extends ListChildren<Import> {

    private static final String IMPORTS = "imports";
    Imports() { }

    void saveState( Config config ) {
        config.setName( IMPORTS );
        for (Import child : getChildrenRO()) {
            Config childConfig = config.createNew();
            child.saveState( childConfig );
            config.addChild( childConfig );
        }
    }

    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append( "<Imports>" );
        for (Import child : getChildrenRO()) {
            s.append( "\n" + child.toString() );
        }
        s.append( "</Imports>" );
        return s.toString();
    }

    /**
     * Rejects null and any entry already present by equals, so adding the same import twice keeps
     * one copy.
     */
    @Override
    public synchronized void addChild(Import child) {
        if( child != null &&
            !getChildrenRO().contains(child))
            super.addChild(child);
    }
}
