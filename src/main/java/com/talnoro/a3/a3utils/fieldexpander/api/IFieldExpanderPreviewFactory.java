package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * SPI interface for creating a field expander preview for a MessageFieldNode.
 */
public interface IFieldExpanderPreviewFactory {

    /**
     * The Class used to look up implementations of this interface.
     */
    Class<IFieldExpanderPreviewFactory> EXTENSION_POINT_ID = IFieldExpanderPreviewFactory.class;

    /**
     * @see #getFactoryID()
     */
    String XML_PREVIEW = "xml.previewfactory";

    /**
     * @see #getFactoryID()
     */
    String DEFAULT_PREVIEW = "default.previewfactory";

    /**
     * @return the unique ID for this factory. You should see the following two Strings for
     *          default implementations: {@value #XML_PREVIEW} and {@value #DEFAULT_PREVIEW}.
     */
    String getFactoryID();

    /**
     * Generate a preview for a MessageFieldNode.
     *
     * @param mfn the node to preview.
     * @return a preview of the node.
     */
    String generatePreview(MessageFieldNode mfn);
}
