/*
 * Renders a short XML-like text preview of a message field tree. generatePreview starts at the
 * node's first child and reads the depth and value-length limits from preferences, falling back to
 * 2 and 30. X_writeElementNode then writes tags recursively with attributes and text, and
 * X_appendValue shortens values. Elements below the depth limit and over-long values are replaced
 * by "..".
 */
package com.talnoro.a3.xml.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPreviewFactory;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.schema.SchemaNodeUtils;

public class XMLPreviewFactory
implements IFieldExpanderPreviewFactory
{
    public final static String XML_PREVIEW_DEPTH = "XML.xmlPreviewDepth";
    public final static String XML_PREVIEW_VALUE_LENGTH = "XML.xmlPreviewValueLength";

    public final static int DEFAULT_MAX_DEPTH = 2;
    public final static int DEFAULT_MAX_TEXT_LENGTH = 30;

    @Override
    public String getFactoryID()
    {
        return "xml.previewfactory";
    }

    @Override
    public String generatePreview(MessageFieldNode node)
    {
        StringBuffer strBuf;

        // Nodes without field expander properties or without children preview as "".
        if (node.getFieldExpanderProperties() != null && node.getChildCount() > 0)
        {                       
            node = node.getChild(0);
            
            int maxDepth = DEFAULT_MAX_DEPTH;
            int maxTextLength = DEFAULT_MAX_TEXT_LENGTH;
            PreferenceManager prefMan = PreferenceManager.getInstance();

            try
            {
                // A missing or non-numeric preference value throws, and the default is kept.
                maxDepth = Integer.parseInt(prefMan.getValue(XML_PREVIEW_DEPTH));
            }
            catch (Exception e)
            {
            }
            try
            {
                maxTextLength = Integer.parseInt(prefMan.getValue(XML_PREVIEW_VALUE_LENGTH));
            }
            catch (Exception e)
            {
            }

            strBuf = new StringBuffer();
            // Depth starts at 1, so with the default maximum of 2 the top element and its child
            // elements are written, while grandchildren show only as "..".
            X_writeElementNode(strBuf, node, 1, maxDepth, maxTextLength);
        }
        else
        {
            return "";
        }

        return strBuf.toString();
    }

    private void X_writeElementNode(StringBuffer strBuf, MessageFieldNode node, int dept, int maxDepth, int maxTextLength)
    {
        MessageFieldNode tmpNode;
        boolean gotChildren;

        /*
         * Open tag
         */

        if (node.getName() != null)
        {
            strBuf.append("<" + node.getName());
        }
        else
        {
            strBuf.append("< ");
        }

        /**
         * First search of element's children for Attribute nodes.
         * If found add them on to the opening tag.
         */

        gotChildren = false;
        // First pass: attributes other than xmlns declarations go into the opening tag. The
        // element has content if it has any Element child or any Text child with a non-empty
        // expression; other child types are ignored.
        for (int i = 0; i < node.getChildCount(); i++)
        {
            tmpNode = node.getChild(i);
            String metaType = SchemaNodeUtils.convertMetaType(tmpNode);
            if (metaType != null)
            {
                if (metaType.equals("Attribute"))
                {
                    if (tmpNode.getName().startsWith("xmlns") == false)
                    {
                        strBuf.append(" " + tmpNode.getName());
                        strBuf.append("=\"");
                        X_appendValue(strBuf, tmpNode.getExpression(), maxDepth, maxTextLength);
                        strBuf.append("\"");
                    }
                }
                else if (metaType.equals("Element"))
                {
                    gotChildren = true;
                }
                else if (metaType.equals("Text"))
                {
                    if (tmpNode.getExpression() != null && tmpNode.getExpression().length() > 0)
                    {
                        gotChildren = true;
                    }
                }
            }
        }

        /*
         * Content
         */

        if (gotChildren)
        {
            /*
             * Close the opening tag
             */
            strBuf.append(">");

            boolean cutShort = false;
            // Second pass writes Element and Text children in their order. Elements beyond the
            // depth limit are skipped and produce a single ".." after all children.
            for (int i = 0; i < node.getChildCount(); i++)
            {
                tmpNode = node.getChild(i);
                String metaType = SchemaNodeUtils.convertMetaType(tmpNode);

                if ("Element".equals(metaType))
                {
                    if (dept < maxDepth)
                    {
                        X_writeElementNode(strBuf, tmpNode, dept + 1, maxDepth, maxTextLength);
                    }
                    else
                    {
                        cutShort = true;
                    }
                }
                else if ("Text".equals(metaType))
                {
                    X_appendValue(strBuf, tmpNode.getExpression(), maxDepth, maxTextLength);
                }
            }

            if (cutShort)
            {
                strBuf.append("..");
            }
            /*
             * Close tag
             */
            if (node.getName() != null)
            {
                strBuf.append("</" + node.getName() + ">");
            }
            else
            {
                strBuf.append("</ >");
            }
        }
        else
        {
            // An element with no content is self-closed, for example <a x="1"/>.
            strBuf.append("/>");
        }
    }

    /**
     * Truncation happens before newline replacement. With a limit of 30, a 40-character value
     * keeps its first 30 characters followed by "..". Each "\n" becomes a space and each "\r" is
     * removed, so "a\r\nb" gives "a b".
     */
    private void X_appendValue(StringBuffer strBuf, String nodeValue, int maxDepth, int maxTextLength)
    {
        boolean cutShort;
        if (nodeValue != null && nodeValue.length() != 0)
        {
            cutShort = false;
            // max value length check
            if (nodeValue.length() > maxTextLength)
            {
                nodeValue = nodeValue.substring(0, maxTextLength);
                cutShort = true;
            }
            //remove the return carriages
            nodeValue = nodeValue.replaceAll("\n", " ");
            nodeValue = nodeValue.replaceAll("\r", "");
            strBuf.append(nodeValue);
            if (cutShort) strBuf.append("..");
        }
    }
}
