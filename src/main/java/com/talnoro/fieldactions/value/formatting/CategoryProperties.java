/*
 * Holds a CategoryType, its Category and its PatternTypeProperties, and saves or restores them as
 * one Config node. The type name is stored as a value, and the category and pattern settings are
 * stored as child nodes. A new instance defaults to a date/time category built by the registry's
 * factory.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.config.Config;

/**
 * Contains Category and PatternType serialized together.
 * 
 */
public class CategoryProperties {
  private static final String TYPE = "type";
  private static final String CATEGORY = "category";
  /**
   * The key text is what saved configs contain, so changing any of these keys stops existing
   * configs from restoring.
   */
  private static final String PATTERN_TYPE = "custom";
  
  private Category m_category;
  private CategoryType m_type;
  private PatternTypeProperties m_patternTypeProps = new PatternTypeProperties();
  
  public CategoryProperties() {
    m_type = CategoryType.DATE_TIME;
    m_category = CategoryFactoryRegsitry.getInstance().getFactory( m_type ).createCategory();
  }
  
  public CategoryType getType() {
    return m_type;
  }
  
  /**
   * Only the recorded type changes; the current category object is kept. Callers changing the type
   * should also call setCategory with a matching category.
   */
  public void setType( CategoryType type ) {
    if( type == null ) {
      throw new IllegalArgumentException( "Cannot set a null CategoryType on a CategoryProperties." );
    }
    this.m_type = type;
  }
  
  public Category getCategory() {
    return m_category;
  }
  
  public void setCategory( Category value ) {
    m_category = value;
  }
  
  public PatternTypeProperties getPatternTypeProperties() {
    return m_patternTypeProps;
  }
  
  public void setPatternTypeProperties( PatternTypeProperties props ) {
    if ( props == null ) {
      throw new IllegalArgumentException( "Cannot set a null PatternTypeProperties on a OutputProperties." );
    }
    
    m_patternTypeProps = props;
  }
  

  /**
   * The type is saved by its enum name, so renaming a constant breaks restoring older configs.
   * m_category must be non-null here, or saveState throws NullPointerException.
   */
  void saveState( Config config ) {
    config.set( TYPE, m_type.name() );
    
    Config categoryChild = config.createNew( CATEGORY );
    m_category.saveState(categoryChild);
    config.addChild(categoryChild);

    Config PatternTypeChild = config.createNew( PATTERN_TYPE );
    m_patternTypeProps.saveState(PatternTypeChild);
    config.addChild(PatternTypeChild);
    
  }

  
  void restoreState(Config config) {
    // get the category
    m_type = config.getEnum( CategoryType.class, TYPE, null );
    
    // A missing or unreadable type leaves m_type null, which the registry maps to no factory, so
    // the category becomes null.
    CategoryFactory factory = CategoryFactoryRegsitry.getInstance().getFactory(m_type);
    if( factory != null ) {
      m_category = factory.createCategory();
      
      Config categoryChild = config.getChild( CATEGORY );
      m_category.restoreState( categoryChild );
    } else {
      m_category = null;
    }

    // get the pattern type
    Config patternTypeChild = config.getChild( PATTERN_TYPE );
    // Pattern settings are restored into the existing object in place. When the child is absent,
    // the current values are kept.
    if( patternTypeChild != null ) {
      m_patternTypeProps.restoreState(patternTypeChild);
    }
  }
}
