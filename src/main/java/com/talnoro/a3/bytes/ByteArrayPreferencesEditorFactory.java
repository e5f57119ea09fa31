/*
 * Creates a new byte-array preferences page each time one is asked for, and reports "bytes.array"
 * as its ID.
 */
package com.talnoro.a3.bytes;

import com.talnoro.preferences.api.IPreferencesEditor;
import com.talnoro.preferences.api.IPreferencesEditorFactory;

public class ByteArrayPreferencesEditorFactory implements IPreferencesEditorFactory {
   @Override
   public IPreferencesEditor createNewEditorInstance() {
      return new ByteArrayPreferencesEditor();
   }

   public String getID() {
      return "bytes.array";
   }
}
