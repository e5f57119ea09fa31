/*
 * Holds the settings for one schema mapping run: the schema, its root definition, the provider it
 * came from and optional switches, plus a ProblemsModel that collects problems added during the
 * run. Settings change through fluent methods that mutate this instance and return it, so calls
 * can be chained. The previewSchemaOnly and discardUnmatchedData flags can only be switched on,
 * while erase(boolean) can also restore the default. Package-private getters expose the values to
 * the rest of the mapping package.
 */
package com.talnoro.schema.mapping;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.schema.DefinitionReferencer;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaPropertyListener;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

public class MappingParams {

    private final ProblemsModel m_problemsModel = new ProblemsModel();
    private final Schema m_schema;
    private final DefinitionReferencer m_root;
    private final SchemaProvider m_schemaProvider;
    private SchemaPropertyListener m_schemaPropertyListener;
    /**
     * Defaults to keeping every node's data. erase(true) sets it to null, and erase(false)
     * restores the always-true default.
     */
    private Predicate<MessageFieldNode> m_retainData = Predicates.alwaysTrue();
    private MessageFieldNodeSettings m_messageFieldNodeSettings = MessageFieldNodeSettings.NONE;
    private boolean m_discardUnmatchedData = false;
    private boolean previewSchemaOnly = false;

    private SchemaProperties m_schemaProperties;

    /**
     * Both two-argument constructors use the shared static schema provider.
     */
    public MappingParams(String schemaName, DefinitionReferencer root) {
        this(StaticSchemaProvider.getSchemaProvider(), schemaName, root);
    }

    public MappingParams(Schema schema, DefinitionReferencer root) {
        this(StaticSchemaProvider.getSchemaProvider(), schema, root);
    }

    public MappingParams(SchemaProvider schemaProvider, Schema schema, DefinitionReferencer root) {
        m_schemaProvider = schemaProvider;
        m_schema = schema;
        m_root = root;
    }

    public MappingParams(SchemaProvider schemaProvider, Schema schema, String rootID) {
        // The root definition is looked up in the schema by its ID through Schema.getRoot before
        // delegating.
        this(schemaProvider, schema, Schema.getRoot(schema, rootID));
    }

    public MappingParams(SchemaProvider schemaProvider, String schemaName, DefinitionReferencer root) {
        // The schema is fetched from the given provider by name before delegating.
        this(schemaProvider, schemaProvider.getSchema(schemaName), root);
    }

    MappingParams previewSchemaOnly() {
        previewSchemaOnly = true;
        return this;
    }

    public boolean isPreviewSchemaOnly() {
        return previewSchemaOnly;
    }

    public MappingParams erase() {
        erase(true);
        return this;
    }

    public MappingParams with(SchemaProperties schemaProperties,
            SchemaPropertyListener listener) {
        m_schemaProperties = schemaProperties;
        m_schemaPropertyListener = listener;
        return this;
    }

    public MappingParams settings(MessageFieldNodeSettings settings) {
        // A null argument falls back to NONE, so getMessageFieldNodeSettings never returns null.
        if (settings == null) {
            settings = MessageFieldNodeSettings.NONE;
        }
        m_messageFieldNodeSettings = settings;
        return this;
    }

    void addProblem(Problem problem) {
        getProblemsModel().addProblem(problem);
    }

    public ProblemsModel getProblemsModel() {
        return m_problemsModel;
    }

    DefinitionReferencer getRoot() {
        return m_root;
    }

    public Schema getSchema() {
        return m_schema;
    }

    SchemaProvider getSchemaProvider() {
        return m_schemaProvider;
    }

    /**
     * Returns the {@link SchemaPropertyListener} set by {@link #with}.
     *
     * @return a {@link SchemaPropertyListener}, or null if none was set.
     */
    public SchemaPropertyListener getSchemaPropertyListener() {
        return m_schemaPropertyListener;
    }

    Predicate<MessageFieldNode> isRetainData() {
        return m_retainData;
    }

    MessageFieldNodeSettings getMessageFieldNodeSettings() {
        return m_messageFieldNodeSettings;
    }

    MappingParams erase(boolean erase) {
        m_retainData = erase ? null : Predicates.alwaysTrue();
        return this;
    }

    boolean addNonSchemaNodes() {
        // Inverted view of the discard flag: this stays true until discardUnmatchedData() is
        // called.
        return !m_discardUnmatchedData;
    }

    public MappingParams discardUnmatchedData() {
        m_discardUnmatchedData = true;
        return this;
    }

    Function<? super MessageFieldNode, SchemaProperties> getSchemaProperties(MessageFieldNode node) {
        // Passes m_schemaProperties, which stays null until with() is called, along with the root
        // definition.
        return MessageSchemaPropertyListener.getAllSchemaProperties(node, m_schemaProperties, getRoot());
    }
}
