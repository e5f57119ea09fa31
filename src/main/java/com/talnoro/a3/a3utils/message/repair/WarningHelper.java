/*
 * Formats repair warnings as a "path" line built from a node's display path, followed by a
 * "reason" line, and adds each one to a collection of strings. The two convenience methods add a
 * fixed reason and create the collection when given null.
 */
package com.talnoro.a3.a3utils.message.repair;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;

import java.util.ArrayList;
import java.util.Collection;

public class WarningHelper {

    /**
     * Callers must use the returned collection, because a null argument is replaced with a new
     * list that only the return value carries.
     */
    public static Collection<String> addTagPresentWarning(final MessageFieldNode source, Collection<String> warnings) {
        if (warnings == null) {
            warnings = new ArrayList<String>();
        }
        addWarning(GHMessages.WarningHelper_tagPresentOnAction, source, warnings);
        return warnings;
    }

    public static Collection<String> addRuleCreationFailedWarning(final MessageFieldNode source, Collection<String> warnings){
        if(warnings == null){
            warnings = new ArrayList<String>();
        }
        addWarning(GHMessages.WarningHelper_ruleCreateFailed, source, warnings);
        return warnings;
    }

    /**
     * The target collection must not be null, since the text is added to it directly. The path and
     * the reason are separated by the platform line separator.
     */
    public static void addWarning(final String reason, final MessageFieldNode source, final Collection<String> warnings) {
        StringBuilder sb = new StringBuilder(GHMessages.WarningHelper_path);
        sb.append(MessageFieldNodePath.getDisplayPath(source));
        sb.append(System.getProperty("line.separator")); //$NON-NLS-1$
        sb.append(GHMessages.WarningHelper_reason);
        sb.append(reason);
        warnings.add(sb.toString());
    }
}
