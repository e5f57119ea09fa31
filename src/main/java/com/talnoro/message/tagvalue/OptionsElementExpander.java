package com.talnoro.message.tagvalue;

import com.talnoro.fieldactions.value.formatting.Justification;

/**
 * A string element whose value is one of a fixed set of options. Values are left justified and
 * padded with spaces; the options themselves are not checked when expanding or collapsing.
 */
public class OptionsElementExpander extends DefaultElementExpander {

    OptionsElementExpander(String name, boolean optional, boolean fixedWidth, int length, String[] options) {
        super(name, optional, fixedWidth, length, Justification.LEFT, ' ');
    }
}
