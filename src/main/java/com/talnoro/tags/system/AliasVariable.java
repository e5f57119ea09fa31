/*
 * Presents another system variable under a different name, copying its description once at
 * construction and sending each value read on to it.
 */
package com.talnoro.tags.system;

public class AliasVariable extends SystemVariable {
    private final SystemVariable m_systemVariable;

    public AliasVariable(String aliasName, SystemVariable systemVariable) {
        super(aliasName, systemVariable.getDescription());
        m_systemVariable = systemVariable;
    }

    /**
     * @return the system variable being aliased.
     */
    public SystemVariable getCanonicalVariable() {
        return m_systemVariable;
    }

    @Override
    public Object getValue() {
        return m_systemVariable.getValue();
    }

    @Override
    public boolean isDeprecated() {
        // Every alias reports itself as deprecated, whatever the wrapped variable reports.
        return true;
    }
}
