package com.talnoro.message.tagvalue;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * An options based expander that marks values made up only of spaces.
 * <p>
 * If the collapsed value consists only of spaces a '*' delimiter is appended to it,
 * so that the value can be identified and expanded as an 'empty value' rather than
 * as the full default value range.
 * <p>
 * NOTE: A genuine value of spaces followed by '*' will equate to an empty value.
 */
public class OptionsSpecialElementExpander extends OptionsElementExpander {

    OptionsSpecialElementExpander(String name, boolean optional, boolean fixedWidth, int length, String[] options) {
        super(name, optional, fixedWidth, length, options);
    }

    @Override
    public String collapse(Integer tagName, MessageFieldNode node, boolean isGetValue) throws Exception {
        String value = super.collapse(tagName, node, isGetValue);
        if( value != null ){
            for( char c : value.toCharArray() ){
                if( c != ' ' ){
                    return value;
                }
            }
            return value + '*';
        }else{
            return value;
        }
    }

}
