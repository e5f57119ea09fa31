/*
 * Gathers a message model together with the editor providers, tag store and context, popup menu
 * and quick-tag action, node settings, expansion level and title used to build a message tree. The
 * model comes in through the constructor, and every other value is optional and set afterwards.
 * Apart from setTitle, each setter returns the same builder, so calls can be chained. Each getter
 * returns what was last stored.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.context.ITagContext;
import com.talnoro.utils.ContextInfo;

/**
 * Collects the settings used to build a message tree.
 *
 */
public class MessageTreeBuilder {
    /**
     * Every field here through m_tagContext stays null until its setter runs, so a caller reading
     * these getters must handle null for anything that was never configured.
     */
    private FieldEditorProvider m_fieldEditorProvider;
    private PostEditProcessor m_postEditProcessor;
    private ContextInfo m_contextInfo;
    private TagDataStore m_tagStore;
    private SchemaPopupMenuProvider m_schemaPopupMenuProvider;
    private QuickTagAction m_quickTagProvider;
    private MessageFieldNodeStateMediator m_nodeStateMediator;
    private MessageFieldNodeSettings m_messageFieldNodeSettings;
    private MessageExpansionLevel m_messageExpansionLevel;
    private ITagContext m_tagContext;
    private MessageModel m_messageModel;
    private String m_title;

    /**
     * The model is the only value a caller must supply, and it is required at construction time,
     * before any setter can be called.
     */
    public MessageTreeBuilder(MessageModel messageModel) {
        // The null check throws before the assignment, so this constructor never produces a
        // builder whose model is null.
        if (messageModel == null) {
            throw new IllegalArgumentException("@param model cannot be null");
        }
        m_messageModel = messageModel;
    }

    public String getTitle() {
        return m_title;
    }

    /**
     * setTitle returns void rather than the builder, so it cannot sit inside a chain. For example,
     * builder.setTagStore(store).setTitle("Orders") compiles, but nothing further can be chained
     * after setTitle.
     */
    public void setTitle(String title) {
        m_title = title;
    }

    public FieldEditorProvider getFieldEditorProvider() {
        return m_fieldEditorProvider;
    }

    /**
     * Returning this lets calls chain on one instance. For example, new
     * MessageTreeBuilder(model).setFieldEditorProvider(p).setTagStore(s) sets both values on the
     * same builder.
     */
    public MessageTreeBuilder setFieldEditorProvider(
            FieldEditorProvider fieldEditorProvider) {
        this.m_fieldEditorProvider = fieldEditorProvider;
        return this;
    }

    public PostEditProcessor getPostEditProcessor() {
        return m_postEditProcessor;
    }

    public MessageTreeBuilder setPostEditProcessor(
            PostEditProcessor postEditProcessor) {
        this.m_postEditProcessor = postEditProcessor;
        return this;
    }

    /**
     * The getter and setter use the name "context", but the value is stored in m_contextInfo as a
     * ContextInfo, not in m_tagContext.
     */
    public ContextInfo getContext() {
        return m_contextInfo;
    }

    public MessageTreeBuilder setContext(ContextInfo context) {
        this.m_contextInfo = context;
        return this;
    }

    public TagDataStore getTagStore() {
        return m_tagStore;
    }

    public MessageTreeBuilder setTagStore(TagDataStore tagStore) {
        this.m_tagStore = tagStore;
        return this;
    }

    public SchemaPopupMenuProvider getSchemaPopupMenuProvider() {
        return m_schemaPopupMenuProvider;
    }

    public MessageTreeBuilder setSchemaPopupMenuProvider(
            SchemaPopupMenuProvider schemaPopupMenuProvider) {
        this.m_schemaPopupMenuProvider = schemaPopupMenuProvider;
        return this;
    }

    public QuickTagAction getQuickTagProvider() {
        return m_quickTagProvider;
    }

    public MessageTreeBuilder setQuickTagProvider(QuickTagAction quickTagProvider) {
        this.m_quickTagProvider = quickTagProvider;
        return this;
    }

    public MessageFieldNodeStateMediator getNodeStateMediator() {
        return m_nodeStateMediator;
    }

    public MessageTreeBuilder setNodeStateMediator(
            MessageFieldNodeStateMediator messageFieldNodeStateMediator) {
        this.m_nodeStateMediator = messageFieldNodeStateMediator;
        return this;
    }

    public MessageFieldNodeSettings getMessageFieldNodeSettings() {
        return m_messageFieldNodeSettings;
    }

    public MessageTreeBuilder setMessageFieldNodeSettings(
            MessageFieldNodeSettings messageFieldNodeSettings) {
        this.m_messageFieldNodeSettings = messageFieldNodeSettings;
        return this;
    }

    public MessageExpansionLevel getMessageExpansionLevel() {
        return m_messageExpansionLevel;
    }

    public MessageTreeBuilder setMessageExpansionLevel(
            MessageExpansionLevel messageExpansionLevel) {
        this.m_messageExpansionLevel = messageExpansionLevel;
        return this;
    }

    public ITagContext getTagContext() {
        return m_tagContext;
    }

    public MessageTreeBuilder setTagContext(ITagContext tagContext) {
        this.m_tagContext = tagContext;
        return this;
    }

    public MessageModel getMessageModel() {
        return m_messageModel;
    }

    /**
     * This replaces the model given to the constructor and stores the argument exactly as passed.
     */
    public MessageTreeBuilder setMessageModel(MessageModel messageModel) {
        this.m_messageModel = messageModel;
        return this;
    }
}
