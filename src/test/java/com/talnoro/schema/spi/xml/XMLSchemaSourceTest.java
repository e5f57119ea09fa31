package com.talnoro.schema.spi.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaWarningHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The built-in XML schema, by which any XML instance document is taken apart, loads from its
 * bundled resource.
 */
class XMLSchemaSourceTest {

    @Test
    void theGenericXmlSchemaDescribesElementsOfAnyShape() throws Exception {
        Schema schema = new XMLSchemaSource().refresh(new SchemaWarningHandler());

        Definition element = schema.getDefinitions().getChild("xml.Element");
        assertNotNull(schema.getRoots().getChild("xml.Element"));
        List<String> kinds = new ArrayList<>();
        for (AssocDef ad : element.getChildrenRO()) {
            // the nested element carries no meta type of its own: its kind is its definition's
            kinds.add(AssocDef.getType(ad));
        }
        assertEquals(List.of("xml.Attribute", "xml.Attribute", "xml.Element", "xml.Text", "xml.Text", "xml.CData", "xml.Comment", "xml.Processing Instruction"), kinds);
        // an element may hold any number of elements, each again an xml.Element
        AssocDef child = element.getChild("xml.Element");
        assertEquals(-1, child.getMaxOccurs());
        assertEquals(element, child.getReferencedDefinition());
    }
}
