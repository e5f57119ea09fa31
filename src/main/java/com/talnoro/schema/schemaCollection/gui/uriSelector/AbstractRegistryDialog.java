/*
 * Base for a dialog that browses a registry, titled with the browse-service message. Subclasses
 * supply each control's value through the abstract getters. getUddiData gathers those values into
 * a UddiData in one call. The schema type passed at construction is stored for subclasses and
 * callers.
 */
package com.talnoro.schema.schemaCollection.gui.uriSelector;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.Component;

/**
 * This abstract class is used as the registry selector dialog to give the
 * title and methods for registry selection.
 * It returns the state of its controls as UDDI data.
 */

public abstract class AbstractRegistryDialog extends GHGenericDialog{

        /**
         * hold the type of schema
         */
        protected String m_schemaType;

        /**
         * @return The ProviderURL control value.
         */
        public abstract String getResourceURL();
        
        /**
         * @return The resource (provider URL) control value UDDI representation
         */
       public abstract String getRegistryResourceID();
        
        /**
         * @return The service Key control value UDDI representation
         */
        public abstract String getRegistryServiceKey();
    
        /**
         * @return The first registry header value.
         */
        public abstract String getRegistryHeader1();
        
        /**
         * @return The second registry header value.
         */
        public abstract String getRegistryHeader2();

        /**
         * @return the UDDI required password for access.
         */       
        public abstract String getRegistryPassword();
        
        /**
         * @return the UDDI required username or user key for access.
         */
        public abstract String getRegistryUsername();

        /**
         * Creates a new instance of AbstractRegistryDialog
         */
        public AbstractRegistryDialog(Component owner, String schemaType) {
            // The schema type is stored after the superclass is built, so it is not yet set while
            // the superclass constructor runs.
            super(owner, GHMessages.SchemaSelectDialog_browseService , 0, true);
            m_schemaType = schemaType;
        }

        public String getSchemaType() {
            return m_schemaType;
        }

        /**
         * @return the UDDI/Tag/Replaced representation for the resource to connect to the UDDI registry.
         */
        public abstract String getRegistryResource();

        /**
         * @return the UDDI external link representation
         */
        public abstract String getRegistryExternalLinkKey();

        /**
         * @return The stored values in the dialog in a UDDI dataHolder object.
         */
        public UddiData getUddiData(){
            // A new UddiData is built on every call. Its resource comes from getRegistryResource,
            // not from getResourceURL or getRegistryResourceID.
            UddiData ret = new UddiData();

            ret.setResource(getRegistryResource());
            ret.setServiceKey(getRegistryServiceKey());
            ret.setExternalKey(getRegistryExternalLinkKey());
            ret.setUsername(getRegistryUsername());
            ret.setPassword(getRegistryPassword());
            ret.setHeader1(getRegistryHeader1());
            ret.setHeader2(getRegistryHeader2());
            return ret;
        }
        
    }
