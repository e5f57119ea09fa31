/*
 * Contract for field actions that carry an optional FormattingModel: getting and setting it,
 * asking whether it is active, formatting a value with tag access, and saving and restoring it
 * through config.
 */
package com.talnoro.fieldactions.value;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;
import com.talnoro.fieldactions.value.formatting.FormattingModel;
import com.talnoro.tags.TagDataStore;

public interface FormattableFieldAction extends ConfigSerializable
{
   FormattingModel getFormattingModel();

   void setFormattingModel(FormattingModel model);

   boolean isActive();
   
   Object format(Object unformatted, TagDataStore tds);
   
   void saveState(Config config);
   
   void restoreState(Config config);
}
