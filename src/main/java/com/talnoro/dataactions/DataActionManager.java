/*
 * Maps type strings to concrete data actions and their editor panels. getSupportedActions lists
 * fresh instances of every action. create rebuilds one action from saved config using its stored
 * type. getComponent picks the editor panel that matches an action's type.
 */
package com.talnoro.dataactions;

import com.talnoro.config.Config;
import com.talnoro.dataactions.copy.CopyAction;
import com.talnoro.dataactions.copy.CopyTypeAction;
import com.talnoro.dataactions.copy.CopyTypeActionComponent;
import com.talnoro.dataactions.regex.RegularExpressionAction;
import com.talnoro.dataactions.regex.RegularExpressionActionComponent;
import com.talnoro.dataactions.xpath.XPathActionComponent;
import com.talnoro.dataactions.xpath.XPathDataAction;
import com.talnoro.tags.TagDataStore;

public class DataActionManager {

    public static DataAction[] getSupportedActions() {
        // Fresh instances on every call, so editing one caller's copy never affects another's.
        return new DataAction[] { new CopyAction(), new XPathDataAction(), new RegularExpressionAction(), new CopyTypeAction() };
    }

    public static DataAction create(Config dataAction) {
        // The strings matched below must equal what each class's getType returns, because
        // saveState stores that value under ACTION_TYPE. A missing type, an unknown type, or a
        // restore returning false all end in null.
        String actionType = dataAction.getString(DataAction.ACTION_TYPE, null);
        if (actionType != null) {
            if (actionType.equals("Copy")) {
                CopyAction copy = new CopyAction();
                if (copy.restoreState(dataAction)) {
                    return copy;
                }
            } else if (actionType.equals("XPath")) {
                XPathDataAction xpath = new XPathDataAction();
                if (xpath.restoreState(dataAction)) {
                    return xpath;
                }
            } else if (actionType.equals("Regular Expression")) {
                RegularExpressionAction regEx = new RegularExpressionAction();
                if (regEx.restoreState(dataAction)) {
                    return regEx;
                }
            } else if (actionType.equals("Copy Type")) {
                CopyTypeAction copyType = new CopyTypeAction();
                if (copyType.restoreState(dataAction)) {
                    return copyType;
                }
            }

        }

        return null;
    }

    public static DataActionComponent getComponent(DataAction action, TagDataStore tds) {
        String actionType = action.getType();
        if (actionType != null) {
            // Any type not listed here, Copy for example, gets the plain base panel. That panel
            // has no fields and always allows editing to stop.
            if (actionType.equals("XPath Query")) {
                XPathActionComponent xPath = new XPathActionComponent(action, tds);
                return xPath;
            } else if (actionType.equals("Regular Expression")) {
                RegularExpressionActionComponent regEx = new RegularExpressionActionComponent(action, tds);
                return regEx;
            } else if (actionType.equals("Copy Type")) {
                CopyTypeActionComponent copyType = new CopyTypeActionComponent(action, tds);
                return copyType;
            } else {
                return new DataActionComponent(action, tds);
            }
        }
        // Reached only when the action's getType returns null.
        return null;
    }

}
