/*
 * Holds an optional FormattingModel for a field action, applies it to values, and persists it
 * under a "formatting" config child. copyTo clones one action's model into another by saving it to
 * a new config and restoring from that. This means the source and target never share a model
 * instance.
 */
package com.talnoro.fieldactions.value;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.value.formatting.FormattingModel;
import com.talnoro.fieldactions.value.formatting.FormattingUtils;
import com.talnoro.tags.TagDataStore;

public class FormatHelper implements FormattableFieldAction
{
   /**
    * Name of the config child that holds the model's saved state.
    */
   private static final String FORMATTING = "formatting"; //$NON-NLS-1$
   private FormattingModel model;

   @Override
   public FormattingModel getFormattingModel()
   {
      return model;
   }

   @Override
   public void setFormattingModel(FormattingModel model)
   {
      this.model = model;
   }
   
   @Override
   public boolean isActive()
   {
      // Active only when a model exists and is enabled. format itself checks only that a model
      // exists, not whether it is enabled.
      if (model != null && model.isEnabled())
      {
         return true;
      }
      else
      {
         return false;
      }
   }
   
   @Override
   public Object format(Object unformatted, TagDataStore tds)
   {
      // The value's text is passed to FormattingUtils along with the tag store, and the built
      // string is returned in place of the original object.
      if (canFormat(unformatted))
      {
         StringBuilder sb = new StringBuilder();
         FormattingUtils.appendText(sb, model, unformatted.toString(), tds);
         return sb.toString();
      }
      
      // Null values, byte arrays, and any value when no model is set are returned unchanged.
      return unformatted;
   }
   
   @Override
   public void saveState(Config config)
   {
      // With no model, nothing is written; restoreState then leaves the existing model as it was.
      if (model != null)
      {
         Config formattingChild = config.createNew(FORMATTING);
         model.saveState(formattingChild);
         config.addChild(formattingChild);
      }
   }

   @Override
   public void restoreState(Config config)
   {
      Config formattingChild = config.getChild(FORMATTING);
      if(formattingChild !=null)
      {
         // A fresh model replaces any current one. When the child is absent, the current model is
         // kept.
         model = new FormattingModel();
         model.restoreState(formattingChild);
      }
   }
   
   /**
    * Acts only when dst is an instance of type and src has a model. The round trip through a new
    * SimpleXMLConfig gives dst its own copy of the model.
    */
   public static void copyTo(FormattableFieldAction src, TagExpressionAction dst, Class<? extends FormattableFieldAction> type)
   {
      if (type.isInstance(dst))
      {
         if ((src.getFormattingModel()) != null)
         {
            FormattingModel newModel = new FormattingModel();
            Config configCopy = new SimpleXMLConfig();
            src.getFormattingModel().saveState(configCopy);
            newModel.restoreState(configCopy);
            
            type.cast(dst).setFormattingModel(newModel);
         }
      }
   }
   
   private boolean canFormat(Object unformatted)
   {
      // Byte arrays are excluded because they are passed through as raw data rather than formatted
      // as text.
      if (model == null || unformatted == null || unformatted instanceof byte[])
      {
         return false;
      }
      return true;
   }
   
}
