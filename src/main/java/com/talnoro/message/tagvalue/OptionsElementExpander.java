package com.talnoro.message.tagvalue;

import com.talnoro.fieldactions.value.formatting.Justification;

/**
 * A string element whose value is one of a fixed set of options. Values are left justified and
 * padded with spaces.
 */
public class OptionsElementExpander extends DefaultElementExpander {

    private final String[] m_options;

    OptionsElementExpander(String name, boolean optional, boolean fixedWidth, int length, String[] options) {
        super(name, optional, fixedWidth, length, Justification.LEFT, ' ');
        m_options = options;
    }

    /**
     * @return the values the element may take.
     */
    public String[] getOptions() {
        return m_options;
    }
}
