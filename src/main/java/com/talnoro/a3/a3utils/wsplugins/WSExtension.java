/*
 * Defines what a WS extension does at run time. compileSOAPMessage adds header content to the SOAP
 * envelope. applyChangesForContent adjusts the content element, and getTags reports the tags tied
 * to the extension for a column context. Instances come from WSPlugin.createPropertiesInstance,
 * and WSPluginManager.createInstance finds the plugin by extension ID.
 */
package com.talnoro.a3.a3utils.wsplugins;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.config.Config;

import java.util.Set;

import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * Used to initialise WS extensions.
 */
public interface WSExtension {

    /**
     * Integer priority of the extension; this interface imposes no ordering rule on it.
     */
    int getPriority();

    /**
     * Used to apply a WS extension to the SOAP envelope. You should only add
     * headers here NOT body elements, the addition of body elements should be
     * handled by {@link #applyChangesForContent(NodeProcessorExtension, Element)}.
     *
     * @param soapFactory The SOAP factory.
     * @param soapEnv the SOAP envelope.
     * @param ge the node being processed.
     * @param context the column context.
     */
    void compileSOAPMessage(SOAPFactory soapFactory, SOAPMessage soapEnv, NodeProcessorSession ge, Config context);

    /**
     * Applies the WS extension to a request being processed.
     *
     * @param formatterExtension the extension to be applied.
     * @param contentEle the content element (the element added with
     *        <code>addNode(Content)</code>).
     */
    void applyChangesForContent(NodeProcessorExtension formatterExtension, Element contentEle);

    /**
     * @param context the column context.
     * 
     * @return the set of tags associated with the extension.
     */
    Set<String> getTags(Config context);
}
