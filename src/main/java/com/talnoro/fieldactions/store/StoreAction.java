/*
 * Base for the store stage of a field action: it reads an input value from a field action object,
 * lets a subclass transform it in doProcess, and writes the result into a named tag of the
 * context's tag data store. The value is written plain, wrapped in AppendToList, or wrapped in
 * UseToLocateEntity. Store failures become WARNING, COMPILE or FATAL entries in the
 * ActionResultCollection. State is saved under a "fieldAction" config with a "dataAction" child
 * that subclasses fill through saveSubState and read back through restoreSubState, and cloneAction
 * copies an action by round-tripping through that config.
 */
package com.talnoro.fieldactions.store;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.AbstractFieldAction;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.EditableFieldAction;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionExtension;
import com.talnoro.fieldactions.FieldActionExtensions;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionRegistry;
import com.talnoro.fieldactions.FieldValueProvider;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.store.copy.CopyTypeStoreAction;
import com.talnoro.fieldactions.store.regex.RegexStoreAction;
import com.talnoro.fieldactions.store.xpath.XPathStoreAction;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.AppendToList;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.UseToLocateEntity;
import com.talnoro.tags.UserTagConstants;
import com.google.common.collect.Lists;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * The abstract object that represents the part of a message field action that
 * places the transformed data value into the location where the data will be
 * used.
 * </p>
 */
public abstract class StoreAction extends AbstractFieldAction implements EditableFieldAction {
	/**
	 * Key used twice: at the "fieldAction" level it holds getOuterType(), and in the "dataAction"
	 * child it holds the subclass getType().
	 */
	public static final String ACTION_TYPE = "type";

	private static final String DATA_ACTION                      = "dataAction";

	/**
	 * Config key for the tag name; because the default is null, saveState writes it only when a
	 * tag name is set.
	 */
	private static final String TAG_NAME                         = "tN";
	private static final String TAG_NAME_DEFAULT                 = null;

	private static final String WRITE_TO_TAG_AS_LIST_CONFIG      = "list";
	private static final boolean WRITE_TO_TAG_AS_LIST_DEFAULT    = false;

	private static final String USE_VALUE_TO_LOCATE_ENTITY_CONFIG   = "locate";
	private static final boolean USE_VALUE_TO_LOCATE_ENTITY_DEFAULT = false;

	/**
	 * Computed once during class initialization, so it holds only the extensions that
	 * FieldActionExtensions reports at that moment.
	 */
	public static final List<Class<? extends FieldAction>> TYPES = doTypes();

	/**
	 * Puts the four built-in store classes first, appends every extension class whose outer type
	 * is STORE, and wraps the list so callers cannot change it.
	 */
	private static List<Class<? extends FieldAction>> doTypes() {
		List<Class<? extends FieldAction>> temp = Lists.<Class<? extends FieldAction>>newArrayList(
				CopyStoreAction.class,
				RegexStoreAction.class,
				CopyTypeStoreAction.class,
				XPathStoreAction.class);

		for (FieldActionExtension extension : FieldActionExtensions.getExtensions()) {
			if (extension.getOuterType() == FieldAction.STORE) {
				temp.add(extension.getActionClass());
			}
		}

		return Collections.unmodifiableList(temp);
	}

	/**
	 * Returns null both when the config has no "dataAction" child and when that child has no
	 * "type" key.
	 */
	public static final String getDataActionType(Config config) {
		Config dataActionConfig = config.getChild(DATA_ACTION);

		if (dataActionConfig != null) {
			return dataActionConfig.getString(ACTION_TYPE, null);
		}
		return null;
	}

	// Just for names
	public static final void refreshName(FieldAction fieldAction) {
		List<String> tag = new ArrayList<String>();
		fieldAction.getTagNames(tag);
		fieldAction
				.setName(MessageFormat.format(GHMessages.StoreAction_storeInTag,
						tag.get(0)));
	}

	/**
	 * Registers only the four built-in classes; extension classes appear in TYPES but are not
	 * registered here.
	 */
	public static final void registerActions() {
		FieldActionRegistry.register(FieldAction.STORE,
				"Copy", CopyStoreAction.class,
				CopyStoreAction.DISPLAY_NAME);
		FieldActionRegistry.register(FieldAction.STORE,
				"Regular Expression", RegexStoreAction.class,
				RegexStoreAction.DISPLAY_NAME);
		FieldActionRegistry.register(FieldAction.STORE,
				"XPath", XPathStoreAction.class,
				XPathStoreAction.DISPLAY_NAME);
		FieldActionRegistry.register(FieldAction.STORE,
				"Copy Type", CopyTypeStoreAction.class,
				CopyTypeStoreAction.DISPLAY_NAME);
	}

	// ------------------------------------------------------------------------
	// Instance implementation
	// ------------------------------------------------------------------------

	/** the tag name to store the result into */
	private String m_tagName;

	/** Should the value written into the tag be used to locate an entity in the data model? */
	private boolean m_useValueToLocateEntity = USE_VALUE_TO_LOCATE_ENTITY_DEFAULT;
	/** Should the result be written to the tag (top level list?) */
	private boolean m_writeToTagAsList = WRITE_TO_TAG_AS_LIST_DEFAULT;

	/**
	 * The copy is rebuilt from the saved config by the factory, so any subclass field that
	 * saveSubState does not write is lost in the clone.
	 */
	@Override
	public final FieldAction cloneAction() {
		SimpleXMLConfig config = new SimpleXMLConfig();
		saveState(config);
		return MessageFieldActionFactory.getFieldActionInstance(config);
	}

	/**
	 * Sub classes should override this method to perform any processing defined
	 * by the requirements of the data action.
	 *
	 * @param data
	 *            the input data to process
	 * @param warnings
	 *            any warnings generated during processing
	 * @return the data after processing
	 */
	protected Object doProcess(Object data, TagDataStore tagDataStore, Visitor<? super String> warnings) {
		// Identity by default; process calls this only for non-null input.
		return data;
	}

	/**
	 * Matches hashCode: the superclass state, the exact runtime class, the tag name (null-safe)
	 * and both flags must all agree.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		StoreAction other = (StoreAction) obj;

		if (m_tagName == null) {
			if (other.m_tagName != null) {
				return false;
			}
		} else if (!m_tagName.equals(other.m_tagName)) {
			return false;
		}

		if (m_useValueToLocateEntity != other.m_useValueToLocateEntity) {
			return false;
		}

		if (m_writeToTagAsList != other.m_writeToTagAsList) {
			return false;
		}

		return true;
	}

	@Override
	public final String getActionName() {
		return getDisplayName();
	}

	@Override
	public final int getActionType() {
		return 2;
	}

	@Override
	public void getDependencies(Collection<? super String> results) {
		// by default no dependencies
	}

	@Override
	public final void getDependents(Collection<? super String> results) {
		// Adds the tag name even when it is null.
		results.add(getTagName());
	}

	/**
	 * Sub classes should override this method
	 * to provide the display name that is shown in the user interface.
	 *
	 * @return the display name
	 */
	public abstract String getDisplayName();

	/**
	 * The returned provider is also the cache key in getInputData, so actions that return the same
	 * provider share one cached input value.
	 */
	protected FieldValueProvider<FieldActionObject> getInput() {
		return FieldActionObjectAttribute.VALUE_FUNCTION;
	}

	/**
	 * containsKey is used instead of a null check, so a cached null is returned without calling
	 * the provider again. For example, when two store actions run against one cache map and both
	 * use VALUE_FUNCTION, only the first applies it.
	 */
	protected Object getInputData(
			final FieldActionObject inputObject,
			final Map<Object, Object> cache,
			final Visitor<String> warnings) {
		FieldValueProvider<FieldActionObject> input = getInput();
		if(cache != null && cache.containsKey(input)){
			return cache.get(input);
		}
		Object data = input.apply(inputObject, warnings);
		if(cache != null) {
			cache.put(input, data);
		}
		return data;
	}

	@Override
	public final int getOuterType() {
		return FieldAction.STORE;
	}

	public final String getTagName() {
		return m_tagName;
	}

	@Override
	public final void getTagNames(Collection<? super String> names) {
		names.add(getTagName());
	}

	public abstract String getType();

	@Override
	public final String getValue() {
		return getTagName();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((m_tagName == null) ? 0 : m_tagName.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = prime * result + (m_useValueToLocateEntity ? 1231 : 1237);
		result = prime * result + (m_writeToTagAsList ? 1231 : 1237);
		return result;
	}

	public final boolean isDataModelAction() {
		return UserTagConstants.isDataModelTag(getTagName());
	}

	@Override
	public final boolean isEditable() {
		return true;
	}

	public final boolean isValueUsedToLocateEntity() {
		return m_useValueToLocateEntity;
	}

	/**
	 * The locate flag takes effect at run time only for data model tags; otherwise process falls
	 * through to the list or plain write.
	 */
	public final boolean isValueUsedToLocateEntityRuntime() {
		if (isValueUsedToLocateEntity() && isDataModelAction()) {
			return true;
		}

		return false;
	}

	public final boolean isWriteToTagAsList() {
		return m_writeToTagAsList;
	}

	@Override
	public final void process(FieldActionProcessingContext context,
			ActionResultCollection resultSet,
			FieldActionObject sourceObject,
			FieldActionObject inputNode) {
		// A null cache makes getInputData apply the input provider on every call.
		process(context, resultSet, sourceObject, inputNode, null);
	}
	/**
	 * Copies only the enabled state, the name and the tag name; both flags and any subclass state
	 * stay as they were.
	 */
	public final void copyOf(final StoreAction that) {
		setEnabled(that.isEnabled());
		setName(that.getName());
		setTagName(that.getTagName());
	}
	@Override
	public final void process(FieldActionProcessingContext context,
			final ActionResultCollection result,
			final FieldActionObject sourceObject,
			final FieldActionObject inputObject,
			Map<Object, Object> cache)  {

		try {
			// Routes subclass and provider warnings into WARNING results tied to this action; they
			// are dropped when the collection does not support WARNING.
			Visitor<String> warnings = new Visitor<String>() {
				@Override
				public void visit(String message) {
					if (result.isStatusSupportted(ResultLevel.WARNING)) {
						result.add(new ActionResultImpl(sourceObject, inputObject,
								StoreAction.this, ResultLevel.WARNING, message));
					}
				}
			};

			Object obj = getInputData(inputObject, cache, warnings);

			// Null input skips doProcess, but the null is still written to the tag below.
			if(obj != null) {
				obj = doProcess(obj, context.getTagDataStore(), warnings);
			}

			// Precedence: locating an entity beats list append, and list append beats a plain
			// write.
			if (isValueUsedToLocateEntityRuntime()) {
				try {
					context.getTagDataStore().setValue(getTagName(),
							new UseToLocateEntity(obj));
				} catch (TagNotFoundException re) {
					if (result.isStatusSupportted(ResultLevel.COMPILE)) {
						result.add(new ActionResultImpl(sourceObject, inputObject,
								this, ResultLevel.COMPILE, GHMessages.StoreAction_notPerformStoreTg1
								+ re.getMessage()));
					}
				} 
				catch(RuntimeException re) {
					if(result.isStatusSupportted(ResultLevel.FATAL)) {
						result.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.FATAL, GHMessages.StoreAction_notPerformStoreTg2 + re.toString()));
					}
				}
			} else if (isWriteToTagAsList()) {
				try {
					context.getTagDataStore().setValue(getTagName(),
							new AppendToList(obj));
				} 
				catch(RuntimeException re) {
					if(result.isStatusSupportted(ResultLevel.FATAL)) {
						result.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.FATAL, GHMessages.StoreAction_notPerformStoreTg3 + re.toString()));
					}
				}
			} else {
				try {
					context.getTagDataStore().setValue(getTagName(), obj);
				} 
				catch(RuntimeException re) {
					// Only the plain-write path logs the exception as well as reporting it.
					LoggerFactory.getLogger(StoreAction.class.getName()).log(Level.WARNING, re, null);
					if(result.isStatusSupportted(ResultLevel.FATAL)) {
						result.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.FATAL, GHMessages.StoreAction_notPerformStoreTg4 + re.toString()));
					}
				}
			}
		} catch (NullPointerException e) {
			// A missing tag data store gets its own message; any other null during processing gets
			// the general tagging failure message.
			if (result.isStatusSupportted(ResultLevel.FATAL)) {
				if (context.getTagDataStore() == null) {
					result.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.FATAL, GHMessages.StoreAction_notPerformStoreTg5));
				} else {
					result.add(new ActionResultImpl(sourceObject, inputObject, this, ResultLevel.FATAL, GHMessages.StoreAction_notPerformTagging));
				}
			}
		} catch (TagNotFoundException e) {
			//The tag does not exist
		}

		// Added whenever the method returns normally, including after a failure result was
		// recorded above.
		if (result.isStatusSupportted(ResultLevel.PASS)) {
			result.add(new ActionResultImpl(sourceObject, inputObject, this,
					ResultLevel.PASS, null));
		}
	}

	protected void restoreSubState(Config config) {
		// sub classes to override if they save extra state
	}

	@Override
	public final void restoreState(Config config) {
		// A config with any other name is ignored and leaves the current state unchanged.
		if (config.getName().equals("fieldAction")) {
			Config dataActionConfig = config.getChild(DATA_ACTION);

			if (dataActionConfig != null) {
				// Subclass state is restored before the base fields.
				restoreSubState(dataActionConfig);
			}

			// These defaults (enabled, empty description, null tag, both flags false) match the
			// values that saveState leaves out.
			setEnabled(config.getBoolean("enabled", true));
			setName(config.getString("description", ""));
			setTagName(config.getString(TAG_NAME, TAG_NAME_DEFAULT));
			setWriteToTagAsList(config.getBoolean(WRITE_TO_TAG_AS_LIST_CONFIG, WRITE_TO_TAG_AS_LIST_DEFAULT));
			setValueUsedToLocateEntity(config.getBoolean(USE_VALUE_TO_LOCATE_ENTITY_CONFIG, USE_VALUE_TO_LOCATE_ENTITY_DEFAULT));
		}
	}

	@Override
	public final void saveState(Config config) {
		config.setName("fieldAction");
		config.set(ACTION_TYPE, getOuterType());

		// Don't set some of these if they're not changed from the default
		if (!isEnabled()) {
			config.set("enabled", isEnabled());
		}

		if (!"".equals(getName())) {
			config.set("description", getName());
		}

		// With TAG_NAME_DEFAULT null, this condition reduces to writing the tag name only when it
		// is non-null.
		if ((TAG_NAME_DEFAULT == null && getTagName() != null) || (TAG_NAME_DEFAULT != null && !TAG_NAME_DEFAULT.equals(getTagName()))) {
			config.set(TAG_NAME, getTagName());
		}

		if (isWriteToTagAsList()) {
			config.set(WRITE_TO_TAG_AS_LIST_CONFIG, isWriteToTagAsList());
		}

		if (isValueUsedToLocateEntity()) {
			config.set(USE_VALUE_TO_LOCATE_ENTITY_CONFIG, isValueUsedToLocateEntity());
		}

		// The child is added even when the subclass writes no extra state, so it always carries
		// the subtype under "type".
		Config child = config.createNew();

		saveSubState(child);

		config.addChild(child);
	}

	public boolean saveSubState(Config config) {
		if (config == null) {
			return false;
		}

		// Clearing first means a reused config holds only this action's state; the name set next
		// is the one restoreState looks for.
		config.clear();

		config.setName(DATA_ACTION);
		config.set(ACTION_TYPE, getType());
		return true;
	}

	public final void setDefaultActionName() {
		// Only the "Copy" type gets an automatic "store in tag" name; other types keep their
		// current name.
		if (getType().equals("Copy")) {
			setName(MessageFormat.format(GHMessages.StoreAction_storeInTag, getValue()));
		}
	}

	public final void setTagName(String tagName) {
		m_tagName = tagName;
	}

	@Override
	public final void setValue(String value) {
		setTagName(value);
	}

	public final void setValueUsedToLocateEntity(boolean valueUsedToLocateEntity) {
		m_useValueToLocateEntity = valueUsedToLocateEntity;
	}

	public final void setWriteToTagAsList(boolean writeToTagAsList) {
		m_writeToTagAsList = writeToTagAsList;
	}

	/**
	 * Describes the action by the tag it stores into.
	 */
	@Override
	public final String toString() {
		// A null tag name is printed as "null".
		return GHMessages.StoreAction_tag
				+ getTagName();
	}

	@Override
	public final void validate(FieldActionObject contextObject, ActionResultCollection resultSet) {
		// Subclass warnings are reported first, then the empty-tag check; none of these results
		// carry source or input objects.
		List<String> warnings = new ArrayList<String>();
		validate(warnings);

		for (String string : warnings) {
			if (resultSet.isStatusSupportted(ResultLevel.WARNING)) {
				resultSet.add(new ActionResultImpl(null, null, this,
						ResultLevel.WARNING, string));
			}
		}

		// A null tag name, the restoreState default when none is saved, is treated as empty.
		if ((getTagName() == null || getTagName().equals("")) && resultSet.isStatusSupportted(ResultLevel.WARNING)) {
			resultSet.add(new ActionResultImpl(null, null, this,
					ResultLevel.WARNING, GHMessages.StoreAction_emptyTagValue));
		}
	}

	protected void validate(List<String> warnings) {
		// sub classes should override this if they need to do any validation
	}
}
