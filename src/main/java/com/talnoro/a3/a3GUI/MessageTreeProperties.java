/*
 * Holds the settings a MessageTree is built from: the message model plus optional collaborators
 * for editing, tagging, popup menus, node state and expansion. Only the model is checked, in the
 * constructor; every other field stays null until set, and the field action category starts at
 * VALIDATE. Most setters return the same instance so calls can be chained, for example new
 * MessageTreeProperties(model).setTagStore(store).setContext(map). No getter supplies a default,
 * so a caller reading an unset value gets null.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.context.ITagContext;
import com.talnoro.utils.ObservableMap;

/**
 * Handles configuration for the {@link MessageTree} component.
 */
public class MessageTreeProperties {
    /**
     * Left null unless set; any reader of these fields must cope with null, as nothing here fills
     * them in.
     */
    private FieldEditorProvider m_fieldEditorProvider;
    private PostEditProcessor m_postEditProcessor;
    private ObservableMap m_contextInfo;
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
     * The only field with a starting value, so a tree whose category is never set gets VALIDATE
     * rather than null.
     */
    private FieldActionCategory category = FieldActionCategory.VALIDATE;

    /**
     * Instantiate a new MessageTreeProperties
     * @param model the message model being represented in the view
     */
    public MessageTreeProperties(final MessageModel model){
        // The model is the one required setting, so a null model is refused at construction.
        if (model == null) {
            throw new IllegalArgumentException("@param model cannot be null");
        }

        m_messageModel = model;
    }

    /**
     *  gets the title of {@link MessageTree}
     */
    public String getTitle(){
        return m_title;
    }

    /**
     * sets the title of {@link MessageTree}
     */
    public void setTitle(final String title){
        // Unlike the other setters this one returns nothing, so it cannot be part of a chained
        // call.
        m_title = title;
    }

    /**
     * gets the the provider for field editors
     */
    public FieldEditorProvider getFieldEditorProvider() {
        return m_fieldEditorProvider;
    }

    /**
     * sets the the provider for field editors
     */
    public MessageTreeProperties setFieldEditorProvider(
            final FieldEditorProvider fieldEditorProvider) {
        m_fieldEditorProvider = fieldEditorProvider;
        // Returning this lets setters be chained in one expression after the constructor.
        return this;
    }

    /**
     * gets the post edit processor
     */
    public PostEditProcessor getPostEditProcessor() {
        return m_postEditProcessor;
    }

    /**
     * sets the post edit processor
     */
    public MessageTreeProperties setPostEditProcessor(
            final PostEditProcessor postEditProcessor) {
        m_postEditProcessor = postEditProcessor;
        return this;
    }

    /**
     * gets the context map
     */
    public ObservableMap getContext() {
        return m_contextInfo;
    }

    /**
     * sets the context map
     */
    public MessageTreeProperties setContext(
            final ObservableMap context) {
        m_contextInfo = context;
        return this;
    }

    /**
     * gets the tag data store
     */
    public TagDataStore getTagStore() {
        return m_tagStore;
    }

    /**
     * sets the tag data store
     */
    public MessageTreeProperties setTagStore(final TagDataStore tagStore) {
        m_tagStore = tagStore;
        return this;
    }

    /**
     * gets the provider for schema popup menus
     */
    public SchemaPopupMenuProvider getSchemaPopupMenuProvider() {
        return m_schemaPopupMenuProvider;
    }

    /**
     * sets the the provider for schema popup menus
     */
    public MessageTreeProperties setSchemaPopupMenuProvider(
            final SchemaPopupMenuProvider schemaPopupMenuProvider) {
        m_schemaPopupMenuProvider = schemaPopupMenuProvider;
        return this;
    }

    /**
     * gets the provider for quick tagging actions
     */
    public QuickTagAction getQuickTagProvider() {
        return m_quickTagProvider;
    }

    /**
     * sets the the provider for quick tagging actions
     */
    public MessageTreeProperties setQuickTagProvider(
            final QuickTagAction quickTagProvider) {
        m_quickTagProvider = quickTagProvider;
        return this;
    }

    /**
     * gets the valid state mediator
     */
    public MessageFieldNodeStateMediator getNodeStateMediator() {
        return m_nodeStateMediator;
    }

    /**
     * sets the valid state mediator
     */
    public MessageTreeProperties setNodeStateMediator(
            final MessageFieldNodeStateMediator nodeStateMediator) {
        m_nodeStateMediator = nodeStateMediator;
        return this;
    }

    /**
     * gets the additional message field node settings
     */
    public MessageFieldNodeSettings getMessageFieldNodeSettings() {
        return m_messageFieldNodeSettings;
    }

    /**
     * sets the additional message field node settings
     */
    public MessageTreeProperties setMessageFieldNodeSettings(final MessageFieldNodeSettings messageFieldNodeSettings) {
        m_messageFieldNodeSettings = messageFieldNodeSettings;
        return this;
    }

    /**
     * Gets the default level to which the message tree should be expanded when loaded
     */
    public MessageExpansionLevel getMessageExpansionLevel() {
        return m_messageExpansionLevel;
    }

    /**
     * Set's the message's default expansion level
     */
    public MessageTreeProperties setMessageExpansionLevel(final MessageExpansionLevel messageExpansionLevel) {
        m_messageExpansionLevel = messageExpansionLevel;
        return this;
    }

    /**
     * Gets the tag context for this tree
     */
    public ITagContext getTagContext() {
        return m_tagContext;
    }

    /**
     * Sets the tag context for this tree
     */
    public MessageTreeProperties setTagContext(final ITagContext tagContext) {
        m_tagContext = tagContext;
        return this;
    }

    /**
     * Gets the message model associated with the MessageTree
     * @see MessageModel
     */
    public MessageModel getMessageModel() {
        return m_messageModel;
    }

    /**
     * Sets the message the tree will represent
     * @param messageModel
     */
    public MessageTreeProperties setMessageModel(final MessageModel messageModel) {
        // This setter does not repeat the constructor's null check, so after it the stored model
        // may be null.
        m_messageModel = messageModel;
        return this;
    }

    /**
     * @return the category set for the message tree
     */
    public FieldActionCategory getFieldActionCategory() {
        return this.category ;
    }

    /**
     * Sets the fieldAction category for the message tree.
     * @param category
     */
    public MessageTreeProperties setFieldActionCategory(final FieldActionCategory category) {
        // Any value is stored, null included, which replaces the VALIDATE default.
        this.category = category;
        return this;
    }
}
