/*
 * Checks that an input field's type matches the expected field's type and adds one PASS or WARNING
 * result to the collection. A result is added only if the collection supports that level. In
 * meta-type mode, only the meta types are compared after the expected object's schema source has
 * converted them. Otherwise a cascade runs: first schema-converted meta types for non-leaf nodes,
 * then XML node substitutability, public TIBCO paths, raw type codes and the "any" association.
 * The two flags are saved under the "fieldAction" config child and copied by cloneAction.
 */
package com.talnoro.fieldactions.validate.type;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValidateFieldAction;
import com.talnoro.node.INode;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.Type;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

public class TypeAction extends ValidateFieldAction {

	public static final String NAME = GHMessages.ValidateAction_type;
	/**
	 * Meta types that mark an XML node; only objects carrying one of these reach the
	 * substitutability test.
	 */
	private static final Set<String> s_xmlMetaTypes = new HashSet<String>();
	static
	{
		s_xmlMetaTypes.add("xml.Attribute");
		s_xmlMetaTypes.add("xml.Comment");
		s_xmlMetaTypes.add("xml.Doc Type");
		s_xmlMetaTypes.add("xml.Element");
		s_xmlMetaTypes.add("xml.Processing Instruction");
		s_xmlMetaTypes.add("xml.Text");
	}

	/**
	 * Defaults match the fallbacks used by restoreState.
	 */
	private boolean selAllType = true;
	private boolean selMetaType = false;

	private final static String ALL_TYPE = "typeActionAllType"; //$NON-NLS-1$
	private final static String META_TYPE = "typeActionMetaType"; //$NON-NLS-1$

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getActionType() {
		return 6;
	}

	@Override
	public void process(FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject expectedObject, FieldActionObject inputObject) {

		Object inputMetaType = inputObject.getAttribute(FieldActionObjectAttribute.META_TYPE);
		Object expectedMetaType = expectedObject.getAttribute(FieldActionObjectAttribute.META_TYPE);

		boolean recordPassStatus = resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.PASS);
		boolean recordWarningStatus = resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING);

		// In meta-type mode, both meta types are converted through the source named by the
		// expected object. If no such source exists, both converted values stay null and the
		// result is PASS. A warning names the unconverted meta types.
		if (isSelMetaType()) {
			SchemaSource source = StaticSchemaProvider.getSchemaProvider().getSource(expectedObject.getAttribute(FieldActionObjectAttribute.SCHEMA_NAME).toString());
			String convertedExpectedMetaType = null;
			String convertedInputMetaType = null;
			if (source != null) {
				convertedExpectedMetaType = source.convertMetaType(expectedMetaType.toString());
				convertedInputMetaType = source.convertMetaType(inputMetaType.toString());
			}
			if ((convertedExpectedMetaType == null && convertedInputMetaType == null) ||
					(convertedExpectedMetaType != null && convertedExpectedMetaType.equals(convertedInputMetaType))) {
				if (recordPassStatus) resultSet.add(new ActionResultImpl(expectedObject, inputObject, this, ActionResultCollection.ResultLevel.PASS, null));
			} else {
				if (recordWarningStatus)
				{
					resultSet.add(new ActionResultImpl(expectedObject, inputObject, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.TypeAction_typeFound2, new Object[] {expectedMetaType.toString(), inputMetaType.toString()})));
				}
			}
		} else {
			// Non-leaf schema nodes with a meta type are compared by their schema-converted meta types
			if (((INode) expectedObject).getParent() != null &&
				!((INode) expectedObject).isLeaf() &&
				expectedObject.getAttribute(FieldActionObjectAttribute.SCHEMA_NAME) != null &&
				expectedMetaType != null)
			{
				// The expected node has a meta type but the input has none, so the warning names
				// the input's type instead, and the return skips every later check.
				if (inputMetaType == null)
				{
					if (recordWarningStatus)
					{
						resultSet.add(new ActionResultImpl(expectedObject, inputObject, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.TypeAction_typeFound1, new Object[] {expectedMetaType.toString(), ((Type) inputObject.getAttribute(FieldActionObjectAttribute.TYPE)).getName()})));
					}
					return;
				}
				SchemaSource source = StaticSchemaProvider.getSchemaProvider().getSource(expectedObject.getAttribute(FieldActionObjectAttribute.SCHEMA_NAME).toString());
				String convertedExpectedMetaType = null;
				String convertedInputMetaType = null;
				if (source != null)
				{
					convertedExpectedMetaType = source.convertMetaType(expectedMetaType.toString());
					convertedInputMetaType = source.convertMetaType(inputMetaType.toString());
				}
				// Passes when both converted values are null or they are equal. No return follows
				// this pass, so control goes on to the general checks below, which may add a
				// further result.
				if (convertedExpectedMetaType == null && convertedInputMetaType == null ||
					convertedExpectedMetaType != null && convertedExpectedMetaType.equals(convertedInputMetaType))
				{
					if (recordPassStatus)
								resultSet.add(new ActionResultImpl(expectedObject, inputObject, this, ActionResultCollection.ResultLevel.PASS, null));
				}
				else
				{
					// TIBCO public types are accepted for class or sequence meta types
					if (("class".equals(convertedExpectedMetaType) || "sequence".equals(convertedExpectedMetaType)) &&
							inputMetaType.toString().startsWith("/tibco/public/"))
                    {
						if (recordPassStatus)
							resultSet.add(new ActionResultImpl(expectedObject, inputObject, this, ActionResultCollection.ResultLevel.PASS, null));
                    }
					else
					{
						// This is the last test in this branch: equal core types pass, and
						// otherwise a warning names both meta types. The return stops the general
						// checks either way.
						Type coreType = (Type) inputObject.getAttribute(FieldActionObjectAttribute.CORE_TYPE);
						if (coreType != null && coreType.equals(expectedObject.getAttribute(FieldActionObjectAttribute.CORE_TYPE)))
						{
							if (recordPassStatus)
								resultSet.add(new ActionResultImpl(expectedObject, inputObject, this, ActionResultCollection.ResultLevel.PASS, null));
						}
						else if (recordWarningStatus)
						{
							resultSet.add(new ActionResultImpl(expectedObject, inputObject, TypeAction.this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.TypeAction_typeFound2, new Object[] {expectedMetaType.toString(), inputMetaType.toString()})));
						}
						return;
					}
				}
			}

			// XML nodes pass when their meta types match and their types are substitutable
			if (X_isXML(expectedObject) && X_metaTypesAreEqual(expectedObject, inputObject) && X_typesAreEqual(expectedObject, inputObject))
			{
				if (recordPassStatus)
					resultSet.add(new ActionResultImpl(expectedObject, inputObject, this, ActionResultCollection.ResultLevel.PASS, null));
			}
			else if (("class".equals(expectedMetaType) || "sequence".equals(expectedMetaType)) &&
					inputMetaType.toString().startsWith("/tibco/public/"))
            {
				if (recordPassStatus)
					resultSet.add(new ActionResultImpl(expectedObject, inputObject, TypeAction.this, ActionResultCollection.ResultLevel.PASS, null));
            }
			else if (((Type) expectedObject.getAttribute(FieldActionObjectAttribute.TYPE)).getType() == ((Type) inputObject.getAttribute(FieldActionObjectAttribute.TYPE)).getType() &&
					expectedMetaType != null && !expectedMetaType.equals(inputMetaType))
			{
				if (recordWarningStatus)
					resultSet.add(new ActionResultImpl(expectedObject, inputObject, TypeAction.this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.TypeAction_metaTypeFound, new Object[] {expectedMetaType, inputMetaType})));
			}
			else if (((AssocDef) expectedObject.getAttribute(FieldActionObjectAttribute.ASSOC_DEF)) != null &&
					 ((AssocDef) expectedObject.getAttribute(FieldActionObjectAttribute.ASSOC_DEF)).isAny() ||
					 ((Type) expectedObject.getAttribute(FieldActionObjectAttribute.TYPE)).getType() == ((Type) inputObject.getAttribute(FieldActionObjectAttribute.TYPE)).getType() ||
					 inputObject.getAttribute(FieldActionObjectAttribute.VALUE) == null)
			{
				if (recordPassStatus)
					resultSet.add(new ActionResultImpl(expectedObject, inputObject, TypeAction.this, ActionResultCollection.ResultLevel.PASS, null));
			}
			else
			{
				// All tests failed, so the warning names both type names.
				if (recordWarningStatus)
					resultSet.add(new ActionResultImpl(expectedObject, inputObject, TypeAction.this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.TypeAction_typeFound3, new Object[] {((Type) expectedObject.getAttribute(FieldActionObjectAttribute.TYPE)).getName(), ((Type) inputObject.getAttribute(FieldActionObjectAttribute.TYPE)).getName()})));
			}
		}
	}

	@Override
	public FieldAction cloneAction() {
		// The new instance gets the base state and both flags through copyTo.
		return copyTo(new TypeAction());
	}

	/**
	 * Allows derived classes that have their own fields to copy state to other instances via a normal java cast.
	 * Note that it is the derived class' responsibility to call the extended copyTo() on the FieldAction class.
	 *
	 * @param target The derived action class object to which state is to be copied
	 */
	protected TypeAction copyTo(TypeAction target) {
		super.copyTo(target);
		target.setSelAllType(isSelAllType());
		target.setSelMetaType(isSelMetaType());
		return target;
	}

	private boolean X_isXML(FieldActionObject fieldActionObject)
	{
		// HashSet.contains(null) is false, so an object without a meta type is never treated as
		// XML.
		return s_xmlMetaTypes.contains(fieldActionObject.getAttribute(FieldActionObjectAttribute.META_TYPE));
	}

	private boolean X_metaTypesAreEqual(FieldActionObject fao1, FieldActionObject fao2)
	{
		return fao1.getAttribute(FieldActionObjectAttribute.META_TYPE).equals(fao2.getAttribute(FieldActionObjectAttribute.META_TYPE));
	}

	private boolean X_typesAreEqual(FieldActionObject fao1, FieldActionObject fao2)
	{
		Type type1 = (Type) fao1.getAttribute(FieldActionObjectAttribute.TYPE);
		Type type2 = (Type) fao2.getAttribute(FieldActionObjectAttribute.TYPE);
		// The expected type is asked whether the input type can stand in for it; the check runs in
		// that direction only.
		return type1.isSubstitutableWith(type2);
	}

	/**
	 * Reads both flags from the "fieldAction" child; missing keys fall back to true and false. If
	 * the child is absent, the current values stay.
	 */
	@Override
	public void restoreState(Config config) {
		super.restoreState(config);
		Config child = config.getChild("fieldAction");
		if (child != null) {
			setSelAllType(child.getBoolean(ALL_TYPE, true));
			setSelMetaType(child.getBoolean(META_TYPE, false));
		}
	}

	/**
	 * Writes both flags to the same child and keys that restoreState reads.
	 */
	@Override
	public void saveState(Config config) {
		super.saveState(config);
		Config child = config.getChild("fieldAction");
		if (child != null) {
			child.set(ALL_TYPE, isSelAllType());
			child.set(META_TYPE, isSelMetaType());
		}
	}

	public boolean isSelAllType() {
		return selAllType;
	}

	public void setSelAllType(boolean selAllType) {
		this.selAllType = selAllType;
	}

	public boolean isSelMetaType() {
		return selMetaType;
	}

	public void setSelMetaType(boolean selMetaType) {
		this.selMetaType = selMetaType;
	}
}
