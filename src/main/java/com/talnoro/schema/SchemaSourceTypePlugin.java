/*
 * Holds the fixed description of one schema source type: its SchemaType, display name, library
 * name, icon path, description, node formatter ID, root selection factory, show-config flag and
 * compile types. Every field is set once by the constructor and is only read afterwards through
 * the getters, so an instance does not change after it is built.
 */
package com.talnoro.schema;

import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;

/**
 * Describes a schema source type.
 */
public class SchemaSourceTypePlugin {
  public static final String EXTENSION_POINT_ID = "schema.source.plugin"; //$NON-NLS-1$

  private final String    m_name;
  private final String    m_description;
  private final SchemaType    m_sourceType;
  private final String[]            m_compileTypes;
  private final String    m_nodeFormatterID;

  /** The selection factory to use for selecting roots.
   */
  private final ISchemaRootSelectableFactory  m_factory;

  private final boolean                     m_isShowSchemaConfig;

  private final String    m_iconPath;

  private final String    m_libraryName;

  /**
   * The trailing compile types are varargs, so a caller may pass none, which gives an empty array,
   * or several; the array is stored as received.
   */
  public SchemaSourceTypePlugin(
    final SchemaType                  schemaType,
    final String                      name,
    final String                      libraryName,
    final String                      iconPath,
    final String                      description,
    final boolean                     isShowSchemaConfig,
    final String                      nodeFormatterID,
    final ISchemaRootSelectableFactory factory,
    final String ...                  compileTypes
  ) {
    m_sourceType = schemaType;
    m_name = name;
    m_libraryName = libraryName;
    m_iconPath = iconPath;
    m_description = description;
    m_isShowSchemaConfig = isShowSchemaConfig;
    m_nodeFormatterID = nodeFormatterID;
    m_factory = factory;
    m_compileTypes = compileTypes;
  }

  public String getName() {
    return m_name;
  }

  public String getDescription() {
    return m_description;
  }

  public SchemaType getSourceType() {
    return m_sourceType;
  }

  /**
   * Returns the stored array itself, so any change a caller makes to it is seen by this plugin.
   */
  public String[] getCompileTypes() {
    return m_compileTypes;
  }

  public String getNodeFormatterID() {
    return m_nodeFormatterID;
  }

  public ISchemaRootSelectableFactory getFactory() {
    return m_factory;
  }

  /**
   * Reports the show-schema-config flag that was passed to the constructor.
   */
  public boolean saveIsShowSchemaState() {
    return m_isShowSchemaConfig;
  }

  public String getIconPath() {
    return m_iconPath;
  }

  public String getLibraryName() {
    return m_libraryName;
  }
}
