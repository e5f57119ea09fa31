/*
 * Decides which types a field may take. The default type set is used unless the context map names
 * a formatter with its own type set. Either choice is replaced by the primitive types of the
 * schema's scalars when the node belongs to a schema and its ID is not fixed.
 */
package com.talnoro.a3.a3GUI.editor.fieldeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Scalar;
import com.talnoro.schema.Scalars;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.type.TypeSet;
import com.talnoro.utils.ObservableMap;

import java.util.Set;

public class DefaultTypeMediator implements TypeMediator {
    private ObservableMap m_contextInfo = null;

    public DefaultTypeMediator(ObservableMap info) {
        super();
        m_contextInfo = info;
    }

    @Override
    public TypeSet getSupportedTypes(MessageFieldNode node) {

        // This is the result whenever the context is null, no formatter is named, or no override
        // applies.
        TypeSet typeList = TypeManager.INSTANCE.getDefaultTypes();

        if (m_contextInfo != null) {
            // assume the default type list unless the formatter supplies its own
            String formatter = (String) m_contextInfo.get("formatter");

            if (formatter != null) {
                Set<Type> list = TypeManager.getSupportedTypes(formatter);
                // A null set means the formatter has no list of its own, so the defaults stay.
                if (list != null) {
                    typeList = new TypeSet();
                    typeList.addAll(list);
                }
            }
            // All three conditions are required: an assoc def, an ID that is not fixed, and a
            // schema name. Otherwise the formatter or default set is returned.
            if (node.getAssocDef() != null && !node.getAssocDef().isIDFixed() && node.getSchemaName() != null) {
                // if this is part of a schema then grab the id and
                // see if this is a primitive type
                Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(node.getSchemaName());
                Scalars scalars = schema.getScalars();
                // A schema with no scalars falls through to the formatter or default set rather
                // than returning an empty set.
                if (scalars.getChildrenRO().size() > 0) {
                    typeList = new TypeSet();
                    for (Scalar scalar : scalars.getChildrenRO()) {
                        String id = scalar.getID();
                        Type type = AssocDef.convertSchemaTypeToPrimitive(id);
                        // Scalar IDs that have no primitive type are skipped, so the returned set
                        // can be empty if none of them convert.
                        if (type != null) {
                            typeList.add(type);
                        }
                    }
                    return typeList;
                }
            }
        }
        return typeList;
    }
}
