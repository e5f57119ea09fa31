/*
 * Sets a field's value from the contents of a file whose path is the action's expression, with
 * tags in that path resolved against the processing context's tag data store when tag use is on.
 * The process method resolves the path, then reads the file as text or bytes depending on the
 * runtime object's type attribute and converts it with that type. It then runs the result through
 * the format helper and stores it as the runtime object's VALUE attribute. Every problem is
 * reported as an entry in the result collection rather than thrown. Formatting settings live in a
 * FormatHelper delegate that is copied, saved and restored alongside the superclass state.
 */
package com.talnoro.fieldactions.value.file;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.value.FormatHelper;
import com.talnoro.fieldactions.value.FormattableFieldAction;
import com.talnoro.fieldactions.value.ModifyAction;
import com.talnoro.fieldactions.value.formatting.FormattingModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.FileUtilities;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;

/**
 * This action will set the field's value from file contents.
 * The path to the file can contain tags which will be evaluated.
 *
 */
public class FileAction extends TagExpressionAction implements FormattableFieldAction {

	public static final String NAME = GHMessages.ModifyAction_file;

	/**
	 * Holds the formatting settings; every FormattableFieldAction method here delegates to it, and
	 * copyTo, saveState and restoreState carry it along so a clone or reloaded action formats the
	 * same way.
	 */
	private final FormattableFieldAction m_formatHelper = new FormatHelper();

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getActionType() {
		return ModifyAction.FILE_TYPE;
	}

	@Override
	public int getOuterType() {
		return FieldAction.VALUE;
	}

	@Override
	public FieldAction cloneAction() {
		// The fresh FileAction is filled by copyTo, which copies the superclass state first and
		// then the format helper.
		return copyTo(new FileAction());
	}

	@Override
	public void validate(FieldActionObject node, ActionResultCollection results) {
		// Only a literal path is checked, meaning tags are off or the expression holds none,
		// because a tagged path cannot be resolved without a data store; a null node or null
		// expression produces no result at all.
		if( node != null && getExpression() != null && (!isUseTags() || !TagUtils.containsTags(getExpression()))) {
			// check the file path exists
			File file = new File(getExpression());
			if(!file.exists()) {
				// Validation has no design-time or runtime objects to report against, so both are
				// passed as null.
				X_addResult(results, null, null, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.FileAction_notExistFile1, file.getAbsolutePath()));
			}
		}
	}

	@Override
	public void process(FieldActionProcessingContext context, ActionResultCollection results, FieldActionObject designTimeFNS, FieldActionObject runTimeFNS) {

		// A null path means either no expression was configured or a tag could not be resolved;
		// both are already reported, so processing stops.
		String filePath = X_getFilePath(context, results, designTimeFNS, runTimeFNS);
		if( filePath != null) {

			// read the file contents according to the type (string or byte array)
			Object result= X_getFileContents(results, designTimeFNS, runTimeFNS, filePath);

			// Formatting runs on whatever was read, which may be null after a missing file or a
			// read failure; the value is written only when formatting returns non-null, so
			// otherwise the field's VALUE attribute is left untouched.
			result = format(result, context.getTagDataStore());
			if(result != null) {

				X_setValue(results, designTimeFNS, runTimeFNS, result);
			}
		}
	}

	private String X_getFilePath(FieldActionProcessingContext context, ActionResultCollection results, FieldActionObject designTimeFNS, FieldActionObject runTimeFNS) {
		String filePath = getExpression();
		if(filePath != null) {
			try {
				if( isUseTags() && TagUtils.containsTags(filePath)) {
					// replace the tags with data from the data source
					TagReplacer replacer = new TagDataStoreTagReplacer(context.getTagDataStore());
					// The design-time object is handed to the replacer together with the context
					// and results so tag lookups can be resolved and reported against it.
					filePath = String.valueOf(replacer.processTaggedString(filePath, context, results, designTimeFNS));
				}
			} catch (TagNotFoundException e) {

				// tag not found
				X_addResult(results, designTimeFNS, runTimeFNS, ActionResultCollection.ResultLevel.COMPILE, e.getMessage());
				// A missing tag is reported at COMPILE level, and the null return makes process
				// skip reading and setting.
				filePath = null;
			}
		} else {

			// A null expression is a warning and yields a null path.
			X_addResult(results, designTimeFNS, runTimeFNS, ActionResultCollection.ResultLevel.WARNING, GHMessages.FileAction_noFilePath);
		}

		return filePath;
	}

	private Object X_getFileContents(ActionResultCollection results, FieldActionObject designTimeFNS, FieldActionObject runTimeFNS, String filePath) {

		Object result= null;

		// load the file
		File file = new File(filePath);
		if(file.exists()) {
			try {

				// The type decides how the file is read: any non-null type other than the byte
				// array type gives text, and a byte array type or no type at all gives raw bytes,
				// e.g. a String field gets readAllText while an untyped field gets the bytes
				// unconverted.
				Type type = (Type) runTimeFNS.getAttribute(FieldActionObjectAttribute.TYPE);
				if(type != null && !type.equals(NativeTypes.BYTE_ARRAY.getInstance())) {

					// string
					result = FileUtilities.readAllText(file);
				} else {

					// bytes
					result = FileUtilities.readAllBinary(file);
				}

				// convert the contents to the field's type
				if(type != null) {

					// Conversion happens only when a type is known; a ParseException from it is
					// reported as a warning below.
					result = type.valueOf(result);
				}
			} catch (IOException e) {

				// A read failure is reported as a warning and the result stays null.
				X_addResult(results, designTimeFNS, runTimeFNS, ActionResultCollection.ResultLevel.WARNING, e.getMessage());

			} catch (ParseException e) {

				X_addResult(results, designTimeFNS, runTimeFNS, ActionResultCollection.ResultLevel.WARNING, e.getMessage());
			}
		} else {

			// The absolute path shown resolves a relative path against the process's working
			// directory, as java.io.File does.
			X_addResult(results, designTimeFNS, runTimeFNS, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.FileAction_notExistFile2, file.getAbsolutePath()));
		}

		return result;
	}

	private void X_setValue(ActionResultCollection results,
			FieldActionObject designTimeFNS, FieldActionObject runTimeFNS,
			Object result) {

		// The value goes on the runtime object, and a PASS result with no message records the
		// success.
		runTimeFNS.setAttribute(FieldActionObjectAttribute.VALUE, result);
		X_addResult(results, designTimeFNS, runTimeFNS, ActionResultCollection.ResultLevel.PASS, null);
	}

	private void X_addResult(ActionResultCollection results, FieldActionObject designTimeFNS, FieldActionObject runTimeFNS, ActionResultCollection.ResultLevel level, String message) {
		// Results at levels the collection does not support are dropped silently.
		if( results.isStatusSupportted(level)){
			results.add(new ActionResultImpl(designTimeFNS, runTimeFNS, this, level, message));
		}
	}

	@Override
	protected TagExpressionAction copyTo(TagExpressionAction copy) {
		super.copyTo(copy);
		FormatHelper.copyTo(this.m_formatHelper, copy, FileAction.class);
		return copy;
	}

	@Override
	public void saveState(Config sheet) {
		super.saveState(sheet);
		this.m_formatHelper.saveState(sheet);
	}

	@Override
	public void restoreState(Config sheet) {
		super.restoreState(sheet);
		this.m_formatHelper.restoreState(sheet);
	}

	@Override
	public boolean collapseOnSerialisation() {
		// The action is collapsed when serialised only when no formatting is active.
		return !this.m_formatHelper.isActive();
	}

	@Override
	public FormattingModel getFormattingModel() {
		return this.m_formatHelper.getFormattingModel();
	}

	@Override
	public void setFormattingModel(FormattingModel model) {
		this.m_formatHelper.setFormattingModel(model);
	}

	@Override
	public boolean isActive() {
		return this.m_formatHelper.isActive();
	}

	@Override
	public Object format(Object value, TagDataStore tds) {
		return this.m_formatHelper.format(value, tds);
	}
}
