/*
 * Contract for actions that carry an optional FormattingModel: get and set it, report whether it
 * is active, format a value with tag data, and save and restore it in config.
 */
package com.talnoro.a3.a3utils.fieldactions.modify;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;
import com.talnoro.fieldactions.formatting.FormattingModel;
import com.talnoro.tags.TagDataStore;

public interface FormattableFieldAction extends ConfigSerializable {

	public abstract FormattingModel getFormattingModel();

	public abstract void setFormattingModel(FormattingModel model);

	public abstract boolean isActive();

	public abstract Object format(Object unformatted, TagDataStore tds);

	public abstract void saveState(Config config);

	public abstract void restoreState(Config config);

}
