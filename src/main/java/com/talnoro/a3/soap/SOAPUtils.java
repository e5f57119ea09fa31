package com.talnoro.a3.soap;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.soap.nodeformatters.DocLitFactory;
import com.talnoro.a3.soap.nodeformatters.RPCEncodedFactory;
import com.talnoro.a3.soap.nodeformatters.RPCLiteralFactory;
import com.talnoro.a3.soap.wsdl.WSDLConstants;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * SOAP helpers for message nodes and WSDL schema properties.
 */
public class SOAPUtils {

    /**
     * @return true when the (XML formatted) node holds a SOAP 1.1 or 1.2 Envelope element.
     */
    public static boolean isSOAP(MessageFieldNode node) {
        for (MessageFieldNode child : node.getChildren()) {
            if ("Envelope".equals(StringUtils.substringAfterLast(":" + child.getName(), ":"))) {
                for (MessageFieldNode attribute : child.getChildren()) {
                    String name = String.valueOf(attribute.getName());
                    if ((name.equals("xmlns") || name.startsWith("xmlns:"))
                            && (SOAPConstants.SOAP_11_URI.equals(attribute.getExpression()) || SOAPConstants.SOAP_12_URI.equals(attribute.getExpression()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The properties of the WSDL operation rootId as bound by default: the first of its bindings
     * whose SOAP version is the "soapVersion" preference, else its first binding. They are the
     * "binding" property, that binding's operation properties and the port addresses; empty when
     * the operation has no binding.
     */
    public static SchemaProperties getSchemaProperties(Schema schema, String rootId) {
        SchemaProperties result = new SchemaProperties();
        List<String> bindings = new ArrayList<String>();
        for (SchemaProperty property : schema.getProperties()) {
            if (property.getName().equals("operation") && (":" + property.getSourceCategory()).endsWith(":" + rootId)) {
                bindings.add(StringUtils.substringBefore(property.getSourceCategory(), ":"));
            }
        }
        if (bindings.isEmpty()) {
            return result;
        }

        String binding = bindings.get(0);
        String soapVersion = PreferenceManager.getInstance().getValue(SOAPConstants.SOAP_VERSION_PREFERENCE);
        search:
        for (String candidate : bindings) {
            for (SchemaProperty property : schema.getProperties()) {
                if (property.getName().endsWith("SOAP Version") && (candidate + ":" + rootId).equals(property.getSourceCategory())
                        && property.getValue() != null && property.getValue().equals(soapVersion)) {
                    binding = candidate;
                    break search;
                }
            }
        }

        result.add(new SchemaProperty("binding", binding, ""));
        for (SchemaProperty property : schema.getProperties()) {
            if ((property.getName().startsWith("operation") && (binding + ":" + rootId).equals(property.getSourceCategory()))
                    || (property.getName().startsWith("port") && property.getName().endsWith("address"))) {
                result.add(property);
            }
        }
        return result;
    }

    /**
     * @return the SOAP formatter ID for the "operation:StyleUseAndEncoding" property, or null when
     *         it is missing or unknown.
     */
    public static String getFormatter(SchemaProperties schemaProperties) {
        SchemaProperty style = schemaProperties.get("operation:StyleUseAndEncoding");
        String value = style == null ? null : style.getValue();
        if (WSDLConstants.DOCUMENT_LITERAL_SOAP_MESSAGE.equals(value)) {
            return DocLitFactory.ID;
        } else if (WSDLConstants.RPC_LITERAL_SOAP_MESSAGE.equals(value)) {
            return RPCLiteralFactory.ID;
        } else if (WSDLConstants.RPC_ENCODED_SOAP_MESSAGE.equals(value)) {
            return RPCEncodedFactory.ID;
        }
        return null;
    }
}
