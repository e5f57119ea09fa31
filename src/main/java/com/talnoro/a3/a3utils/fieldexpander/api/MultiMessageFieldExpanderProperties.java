/*
 * Extends FieldExpanderProperties with an ordered list of schema and root pairs, each held in an
 * immutable MultiMessageSchemaProperties entry. Pairs can be appended, written at an index (with
 * null pairs as padding), read back by index, counted and cleared. The copy constructor copies the
 * pairs only when the source is also of this type. saveTo writes each pair as a "multiMessage"
 * child config, and loadProperty reads those children back by appending, so the loaded order
 * follows the stored order. equals adds the list to the superclass comparison, while hashCode uses
 * the superclass alone.
 */
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MultiMessageFieldExpanderProperties extends FieldExpanderProperties {
    /**
     * Final and initialised here, so it is never null; positions in this list are the indexes used
     * by the getters and by setMultiMessage.
     */
    private final List<MultiMessageSchemaProperties> m_multiMessages = new ArrayList<>();

    /**
     * When fep is of this type, its pairs are re-added in order through addMultiMessage as new
     * entries; any other FieldExpanderProperties leaves the list empty.
     */
    public MultiMessageFieldExpanderProperties(FieldExpanderProperties fep) {
        super(fep);

        if (fep instanceof MultiMessageFieldExpanderProperties) {
            MultiMessageFieldExpanderProperties mmfep = (MultiMessageFieldExpanderProperties)fep;

            int n = mmfep.getMultiMessageCount();
            for (int i =0; i<n; i++) {
                addMultiMessage( mmfep.getMultiMessageSchema(i) , mmfep.getMultiMessageRoot(i) );
            }

        }
    }

    public void addMultiMessage(String schema, String rootID) {
        MultiMessageSchemaProperties multiMessage = new MultiMessageSchemaProperties(schema, rootID);
        m_multiMessages.add(multiMessage);
    }

    /**
     * Replaces the entry at index, growing the list first when needed. For size 2 and index 4, the
     * loop adds null pairs at 2, 3 and 4, then position 4 is overwritten, leaving size 5 with null
     * pairs at 2 and 3. A negative index skips padding, and set then throws
     * IndexOutOfBoundsException.
     */
    public void setMultiMessage(String schema, String rootID, int index) {
        MultiMessageSchemaProperties multiMessage = new MultiMessageSchemaProperties(schema, rootID);

        // pad with empty entries so that index becomes valid
        if (index >= m_multiMessages.size()) {
            // The bound includes index itself so that set has a slot to replace.
            for (int i=m_multiMessages.size(),n=index; i<=n; i++) {
                MultiMessageSchemaProperties nullMultiMessage = new MultiMessageSchemaProperties(null, null);
                m_multiMessages.add(nullMultiMessage);
            }
        }

        m_multiMessages.set(index, multiMessage);
    }

    /**
     * An out-of-range index, negative included, returns null instead of throwing; a padded entry
     * also returns null, so null alone cannot tell the two cases apart.
     */
    public String getMultiMessageSchema(int index) {
        String schema = null;
        if( index >=0 && index < m_multiMessages.size() ) {
            MultiMessageSchemaProperties multiMessage = m_multiMessages.get( index );
            schema = multiMessage.getSchema();
        }
        return schema;
    }

    public String getMultiMessageRoot(int index) {
        String root = null;
        if( index >=0 && index < m_multiMessages.size() ) {
            MultiMessageSchemaProperties multiMessage = m_multiMessages.get( index );
            root           = multiMessage.getRoot();
        }
        return root;
    }

    public int getMultiMessageCount() {
        return m_multiMessages.size();
    }

    /**
     * Only the pairs are cleared; the superclass properties are kept.
     */
    public void multiMessagesReset() {
        m_multiMessages.clear();
    }

    /**
     *
     * @return a string representation of this class.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder( super.toString() );

        // Each pair is appended as ", [schema, root]" after the superclass text, with null parts
        // printed as "null".
        for ( int i = 0, n = m_multiMessages.size(); i < n; ++i ) {
            buff.append( new StringBuilder (", ")
                    .append( m_multiMessages.get( i )
                            .toString())
                            .toString() );            
        }
        return buff.toString();
    }

    @Override
    public void saveTo(Config propsConfig) {
        super.saveTo(propsConfig);
        // Each pair becomes its own "multiMessage" child in list order, which lets loadProperty
        // rebuild the same order.
        for( MultiMessageSchemaProperties mmsProps : m_multiMessages ) {
            Config multiMessageProps = propsConfig.createNew("multiMessage");
            multiMessageProps.set("fieldSchema", mmsProps.getSchema());
            multiMessageProps.set("fieldSchemaRoot", mmsProps.getRoot());
            propsConfig.addChild(multiMessageProps);
        }
    }

    @Override
    protected void loadProperty(Config property) {
        // Pairs are appended rather than set by index, so loading into an object that already
        // holds pairs adds to them; children with other names go to the superclass.
        if(property.getName().equals("multiMessage")) {
            String schemaName = property.getString("fieldSchema");
            String rootID = property.getString("fieldSchemaRoot");
            this.addMultiMessage(schemaName, rootID);
        }else {
            super.loadProperty(property);
        }
    }

    protected static class MultiMessageSchemaProperties {
        private final String m_schema;
        private final String m_root;

        protected MultiMessageSchemaProperties(String schema, String rootID) {
            m_schema = schema;
            m_root = rootID;
        }

        public String getRoot() {
            return m_root;
        }

        public String getSchema() {
            return m_schema;
        }

        @Override
        public String toString() {
            return new StringBuilder ("[")
                    .append(getSchema())
                    .append(", ")
                    .append(getRoot())
                    .append("]")
                    .toString ();            
        }

        @Override
        public int hashCode() {
            return Objects.hash(m_schema, m_root);
        }

        /**
         * Compares both strings by value and handles nulls, so the list comparison in the outer
         * equals matches pairs by content.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            MultiMessageSchemaProperties other = (MultiMessageSchemaProperties) obj;
            return Objects.equals(m_schema, other.m_schema) && Objects.equals(m_root, other.m_root);
        }
    }

    /**
     * @return a hash code value for this class.
     * @see com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses only the superclass hash; this stays consistent with equals, since objects equal
        // here also pass super.equals.
        return super.hashCode();
    }

    /**
     * @param obj the object to compare against
     * @return true if this class is equal to the object based on this object's properties and the supers.
     * @see com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if( this == obj) {
            return true;
        }

        // The superclass check runs first, and the class check after it stops a plain
        // FieldExpanderProperties from equalling this subclass.
        if (!super.equals(obj)) {
            return false;
        }

        if( getClass() != obj.getClass() ) {
            return false;
        }

        MultiMessageFieldExpanderProperties other = (MultiMessageFieldExpanderProperties) obj;
        // The lists are equal only when they hold equal pairs in the same order.
        if( m_multiMessages == null ) {
            if( other.m_multiMessages != null ) {
                return false;
            }
        }
        else if( !m_multiMessages.equals(other.m_multiMessages) ) {
            return false;
        }
        return true;
    }

}
