package com.talnoro.tags.edittime;

import com.talnoro.a3.nls.GHMessages;

public final class EditTimeValueConstants {

	private EditTimeValueConstants() { }
	
    public static final String[] COL_HEADERS =new String[] { GHMessages.EditTimeValueConstants_tag, GHMessages.EditTimeValueConstants_value };
    
    //Description given to placeholder tags created for referenced tags that are missing from the store.
    public static final String MISSING_TAG_REF_IDENTIFIER = "tempTagDes%*&$"; //$NON-NLS-1$

}
