/*
 * Holds one CategoryFactory per CategoryType, filled once by a static initializer when the class
 * loads. Callers reach it through getInstance and look factories up with getFactory.
 */
package com.talnoro.fieldactions.value.formatting;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that provides access to registered category factories.
 * 
 * <p>
 * Singleton because we do not want to instantiate more than one of these.
 * 
 */
final class CategoryFactoryRegsitry {
  private final Map<CategoryType, CategoryFactory> m_factoryMap = new HashMap<CategoryType, CategoryFactory>();
  
  /**
   * Static initializers run in textual order, so INSTANCE and its map exist before the static
   * block below registers factories into it.
   */
  private static final CategoryFactoryRegsitry INSTANCE = new CategoryFactoryRegsitry();
  
  static {
    INSTANCE.register( new DateTimeCategoryFactory() );
    INSTANCE.register( new NumberCategoryFactory() );
    INSTANCE.register( new CurrencyCategoryFactory() );
    INSTANCE.register( new StringCategoryFactory() );
    INSTANCE.register( new CustomCategoryFactory() );
  }
  
  private CategoryFactoryRegsitry() {
    
  }
  
  public static CategoryFactoryRegsitry getInstance() {
    return INSTANCE;
  }
  
  /**
   * Returns null for any type that has no registered factory, including a null type, since HashMap
   * accepts null keys.
   */
  public CategoryFactory getFactory( CategoryType type ) {
    return m_factoryMap.get( type );
  }
  
  /**
   * Registering a second factory with the same type silently replaces the first.
   */
  private void register( CategoryFactory factory ) {
    m_factoryMap.put( factory.getType(), factory );
  }
}
