/*
 * Tag variant that reports itself as a data model, otherwise behaving exactly like DefaultUserTag.
 */
package com.talnoro.tags.user;

public class DataModelTag extends DefaultUserTag {
    public DataModelTag( String name, UserTagBehaviour behaviour, UserTagDescriptor descriptor ) {
        super( name, behaviour, descriptor );
    }

    @Override
    public boolean isDataModel() {
        return true;
    }
}
