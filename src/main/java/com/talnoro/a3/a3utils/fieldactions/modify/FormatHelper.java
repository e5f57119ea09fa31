/*
 * Applies an optional FormattingModel to field values and persists it. format turns any non-null,
 * non-byte-array value into its string form and runs it through FormattingUtils.appendText with
 * the model and tag data store; any other value is returned unchanged. saveState and restoreState
 * keep the model under a "formatting" child config. The static copyTo uses the same save and
 * restore round trip to give another action its own copy of the model.
 */
package com.talnoro.a3.a3utils.fieldactions.modify;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.formatting.FormattingModel;
import com.talnoro.fieldactions.formatting.FormattingUtils;
import com.talnoro.tags.TagDataStore;

public class FormatHelper implements FormattableFieldAction {
	private static final String FORMATTING = "formatting";
	
	/**
	 * Null until set or restored; every path below tests it before use.
	 */
	private FormattingModel model;
	
	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3utils.fieldactions.modify.FormattableFieldAction#getFormattingModel()
	 */
	@Override
	public FormattingModel getFormattingModel() {
		return model;
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3utils.fieldactions.modify.FormattableFieldAction#setFormattingModel(com.talnoro.fieldactions.formatting.FormattingModel)
	 */
	@Override
	public void setFormattingModel(FormattingModel model) {
		this.model = model;
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3utils.fieldactions.modify.FormattableFieldAction#isActive()
	 */
	@Override
	public boolean isActive() {
		// Being active needs both a model and its enabled flag, whereas format checks only
		// canFormat and ignores the flag.
		if(model != null && model.isEnabled()) {
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3utils.fieldactions.modify.FormattableFieldAction#format(java.lang.Object, com.talnoro.tags.TagDataStore)
	 */
	@Override
	public Object format(Object unformatted, TagDataStore tds) {
		if(canFormat(unformatted)) {
			StringBuilder sb = new StringBuilder();
			FormattingUtils.appendText(sb, model, unformatted.toString(), tds);
			return sb.toString();
		}
		return unformatted;
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3utils.fieldactions.modify.FormattableFieldAction#saveState(com.talnoro.config.Config)
	 */
	@Override
	public void saveState(Config config) {
		if(model != null) {
			Config formattingChild = config.createNew(FORMATTING);
			model.saveState(formattingChild);
			config.addChild(formattingChild);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3utils.fieldactions.modify.FormattableFieldAction#restoreState(com.talnoro.config.Config)
	 */
	@Override
	public void restoreState(Config config) {
		Config formattingChild = config.getChild(FORMATTING);
		// A missing "formatting" child leaves the current model as it was rather than clearing it.
		if(formattingChild != null) {
			model = new FormattingModel();
			model.restoreState(formattingChild);
		}
	}
	
	public static void copyTo(FormattableFieldAction src, TagExpressionAction dst, Class<? extends FormattableFieldAction>type) {
		// Nothing is copied unless dst is of the given type and src has a model. The model is
		// duplicated by saving it into a fresh SimpleXMLConfig and restoring a new FormattingModel
		// from that, so src and dst do not share one instance.
		if (type.isInstance(dst) && src.getFormattingModel() != null) {
			FormattingModel newModel = new FormattingModel();
			Config configCopy = new SimpleXMLConfig();
			src.getFormattingModel().saveState(configCopy);
			newModel.restoreState(configCopy );
			type.cast(dst).setFormattingModel(newModel);
		}
	}
	
	private boolean canFormat(Object unformatted) {
		if(model != null && unformatted != null && !(unformatted instanceof byte[])) {
			return true;
		}
		return false;
	}
}
