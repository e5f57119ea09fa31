/*
 * Builds the message editor panel used for SOAP headers: a PlainMessageEditorPanel wired to the
 * caller's tag store, mediator, providers and settings, showing a tree view that always uses the
 * standard primary columns.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModelColumns;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import java.awt.Component;

/**
 * A factory for SOAP header editors
 */
public class SOAPHeaderEditorFactory {


  public MessageEditorPanel createSOAPHeaderEditorPanel(TagDataStore tds, MessageFieldNodeStateMediator mediator, final Component parent,
      PostEditProcessor postEditProcessor,
      SchemaPopupMenuProvider schemaPopupMenuProvider, FieldEditorProvider fieldEditorProvider, QuickTagAction quickTagAction,
      MessageExpansionLevel messageExpansionLevel, MessageFieldNodeSettings messageFieldNodeSettings) {


    // A fresh map is made on each call, so every panel gets its own info state rather than sharing
    // one.
    ObservableMap info = new ObservableMap();

    PlainMessageEditorPanel messageEditor = new PlainMessageEditorPanel(fieldEditorProvider,
        postEditProcessor.asPostEditProvider(), info,
        tds, schemaPopupMenuProvider, quickTagAction, messageExpansionLevel,
        messageFieldNodeSettings, mediator, createMessageTreeView());


    return messageEditor;
  }


  private MessageTreeView createMessageTreeView() {

    // Anonymous subclass labelled from GHMessages; its only change is the column choice below.
    return new MessageTreeView(GHMessages.SOAPHeaderEditorFactory_headerActView) {

      // Ignores the advanced flag, so basic and advanced modes both get STANDARD_PRIMARY_COLUMNS.
      public MessageModelColumns[] getColumns(boolean advanced) {
        return MessageModelColumns.Views.STANDARD_PRIMARY_COLUMNS;
      };

    };
  }

}
