/*
 * Registers a field action and its component under validate IDs. It returns an EqualityAction when
 * the validate action ID is requested.
 */
package com.talnoro.fieldactions.validate;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.fieldactions.validate.equality.EqualityAction;

import java.util.Arrays;

public class ValidateActionPlugin extends A3Plugin {

    private final String PROVIDER = "Acme Tooling Co.";
    private final String VERSION = "1.0.0";

    /**
     * Each pair links an extension point ID to an extension ID. Only the first pair's extension ID
     * is served by getInstance.
     */
    private final A3Extension m_extensions[] = {
            new A3Extension("com.talnoro.ghTester.FieldActions.FieldAction", "com.talnoro.ghTester.FieldActions.validate.ValidateAction"),
            new A3Extension("com.talnoro.a3.FieldActions.FieldActionComponent", "com.talnoro.ghTester.FieldActions.validate.ValidateActionComponent")
    };

    @Override
    public String getProvider() {
        return PROVIDER;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getUniqueIdentifier() {
        // The fully qualified class name serves as the identifier, so a subclass reports its own
        // name.
        return getClass().getName();
    }

    @Override
    public Iterable<A3Extension> getExtensions() {
        return Arrays.asList(m_extensions);
    }

    @Override
    public Object getInstance(String extensionID) {
        if (extensionID.equals("com.talnoro.ghTester.FieldActions.validate.ValidateAction")) {
            // ValidateAction only lists the actions: the default validate action, as the field action
            // factory makes.
            return new EqualityAction();
        }
        // Any other ID, including the component's, gives null.
        return null;
    }


}
