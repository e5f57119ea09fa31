/*
 * Contract for a Swing editor of one Category: the component to embed, getValue and setValue to
 * move a Category out and in, property-change listener registration, and dispose for releasing the
 * editor.
 */
package com.talnoro.fieldactions.value.formatting;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * An component that can be used to edit a category and applies its properties
 * to properly initialized categories.
 * 
 */
interface CategoryEditor {
  JComponent getEditorComponent();
  
  Category getValue();
  void setValue( Category category );
  
  void addListener( PropertyChangeListener listener );
  void removeListener( PropertyChangeListener listener );

  void dispose();
}
