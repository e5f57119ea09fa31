/*
 * A data action that applies a regular expression to the text form of its input through
 * StringParser. doProcess first resolves any tags in the stored expression against the given
 * TagDataStore. It then either reports whether the expression matches or extracts the match chosen
 * by the stored instance number. saveState and restoreState keep the expression, instance number
 * and find-match flag in a Config under the expression, instance and findMatch keys.
 */
package com.talnoro.dataactions.regex;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.dataactions.ExpressionDataAction;
import com.talnoro.stringparser.StringParser;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.ImageIcon;

public class RegularExpressionAction extends ExpressionDataAction {

    public static final String EXPRESSION = "expression";
    public static final String INSTANCE_NUMBER = "instance";
    public static final String FIND_MATCH = "findMatch";

    private static final ImageIcon ICON = GeneralGUIUtils.getIcon("com/talnoro/dataactions/images/regexp.png");

    public static final String TYPE = "Regular Expression";
    public static final String DISPLAY_NAME = GHMessages.RegularExpressionAction_displayName;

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
        try {
            // toString is called on the data, so a null input throws here; the outer catch adds a
            // warning and null is returned.
            StringParser parser = new StringParser(data.toString(), StringParser.REG_EX);
            String expression = getExpression();

            // Tags are replaced on each call, so the stored expression keeps its tags. If the
            // replacer returns null, the expression is used with its tags still in place.
            if (TagUtils.containsTags(expression)) {
                TagReplacer replacer = new TagDataStoreTagReplacer(tagDataStore);
                Object obj = replacer.processTaggedString(expression);
                if (obj != null) {
                    expression = obj.toString();
                }
            }

            // In find-match mode the instance number is not read and the parser's match result is
            // returned.
            if (isFindMatch()) {
                return parser.matches(expression);
            }

            try {
                // The instance number is stored as a string. A non-integer such as "two" adds the
                // invalid-integer warning and yields null without reaching the parser.
                int instanceNumber = Integer.parseInt(getInstanceNumber());
                return parser.parseString(expression, instanceNumber);
            } catch (NumberFormatException exe) {
                warnings.add(MessageFormat.format(GHMessages.RegularExpressionAction_invalidInt, getInstanceNumber()));
                return null;
            }
        } catch (Exception ex) {
            // any failure while parsing yields no result
            warnings.add(ex.toString());
        }
        return null;
    }

    @Override
    public boolean restoreState(Config config) {

        if (config == null) {
            return false;
        }

        String expression = config.getString(EXPRESSION, "");
        // Missing keys give an empty expression, instance "1" and find-match off.
        String instanceNumber = config.getString(INSTANCE_NUMBER, "1");
        boolean findMatch = config.getBoolean(FIND_MATCH, false);

        if (expression != null) {

            setExpression(expression);
            setInstanceNumber(instanceNumber);
            setFindMatch(findMatch);
        }

        return true;
    }

    @Override
    public boolean saveState(Config config) {

        // The three settings are written only after the superclass save succeeds; otherwise false
        // is returned and nothing is added.
        if (super.saveState(config)) {

            config.set(EXPRESSION, getExpression());
            config.set(INSTANCE_NUMBER, getInstanceNumber());
            config.set(FIND_MATCH, isFindMatch());

            return true;
        }

        return false;
    }
}
