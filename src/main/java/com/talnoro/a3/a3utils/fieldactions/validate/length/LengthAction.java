/*
 * Checks that a field value's length lies between a configurable minimum and maximum. Byte arrays
 * are measured by element count, byte-array typed text through GeneralUtils.fromHex, float and
 * double values by a plain decimal rendering, and anything else by its string length. process
 * reads the input node's VALUE and TYPE attributes and adds one PASS, WARNING or COMPILE result,
 * each only if the collection supports that level. validate checks the bounds themselves,
 * saveState and restoreState persist them under the fieldAction child, and cloneAction, equals and
 * hashCode all cover the same two bounds.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.length;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValidateFieldAction;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;

import java.text.DecimalFormat;
import java.text.MessageFormat;

/**
 * Checks a string is a given length.
 */
public class LengthAction extends ValidateFieldAction {
	public static final String NAME = GHMessages.ValidateAction_length;

	/**
	 * Keys under which saveState writes and restoreState reads the two bounds; renaming them makes
	 * existing saved configurations fall back to the defaults.
	 */
	public static final String MIN_LENGTH_STRING = "minL";
	public static final String MAX_LENGTH_STRING="maxL";
	/**
	 * Defaults for a new action and for restoreState when a key is absent; LengthEditorComponent
	 * holds its own copies of the same numbers as spinner limits.
	 */
	public final static int MIN_LENGTH = 0;
	public final static int MAX_LENGTH = 1000000;

	private int m_maxLength = MAX_LENGTH;
	private int m_minLength = MIN_LENGTH;

	/**
	 * Get the max length to constrain.
	 */
	public int getMaxLength() {
		return m_maxLength;
	}

	/**
	 * Set the max length to constrain.
	 */
	public void setMaxLength(int maxLength) {
		m_maxLength = maxLength;
	}

	/**
	 * Get the min length to constrain.
	 */
	public int getMinLength() {
		return m_minLength;
	}

	/**
	 * Set the min length to constrain.
	 */
	public void setMinLength(int minLength) {
		m_minLength = minLength;
	}
   
   /**
    * @see com.talnoro.fieldactions.FieldAction#getActionName()
    */
   @Override
public String getActionName() {
	   return NAME;
   }

   /**
    * @see com.talnoro.fieldactions.FieldAction#getActionType()
    */
   @Override
public int getActionType() {
	  return 1;
   }

   /**
    * @see com.talnoro.fieldactions.ValidateFieldAction#process(com.talnoro.fieldactions.FieldActionProcessingContext, com.talnoro.fieldactions.ActionResultCollection, com.talnoro.fieldactions.FieldActionObject, com.talnoro.fieldactions.FieldActionObject)
    */
   @Override
public void process(FieldActionProcessingContext p_context, ActionResultCollection p_result, FieldActionObject p_sourceNode, FieldActionObject p_inputNode) {
	   
      int inputLength = 0;
      
	  try {
		final Object s = p_inputNode.getAttribute(FieldActionObjectAttribute.VALUE);
		final Type inputType = (Type) p_inputNode.getAttribute(FieldActionObjectAttribute.TYPE);

		// A raw byte array counts its elements, so a 4-byte array has length 4 whatever its
		// content.
		if (s instanceof byte[]) {
			inputLength = ((byte[])s).length;
		} else if (s != null && inputType.getType() == NativeTypes.BYTE_ARRAY.getType()) {
			inputLength = GeneralUtils.fromHex(s.toString()).length;
		} else {
			if (s != null && (inputType.getType() == NativeTypes.FLOAT.getType() || 
					inputType.getType() == NativeTypes.DOUBLE.getType())) {
				// This pattern drops trailing zeros and any exponent, so the text "1.50" parses to
				// 1.5 and counts 3, and "100.0" becomes "100", also 3; text that is not a number
				// makes parseDouble throw NumberFormatException, which the catch below reports.
				DecimalFormat decFormat = new DecimalFormat("#.################");
				
				inputLength = decFormat.format(Double.parseDouble(s.toString())).length();
			} else if (s != null) {
				inputLength = s.toString().length();
			}
		}

		// A null value passes only when the minimum is 0; otherwise it is a warning quoting the
		// minimum, and the maximum is never checked.
		if (s == null) {
			if (getMinLength() == 0) {
				if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.PASS)) {
					p_result.add(new ActionResultImpl(p_sourceNode, p_inputNode, this, ActionResultCollection.ResultLevel.PASS, ""));
				}
				return;
			}
			if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
				p_result.add(new ActionResultImpl(p_sourceNode, p_inputNode, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.LengthAction_foundNullFieldValue, getMinLength())));
			}
			return;
		}
		
		
		// Both bounds are inclusive and the minimum is tested first: with min 2 and max 5, "a"
		// warns here with length 1, "abcdef" warns below with length 6, and "abc" falls through to
		// PASS.
		if(inputLength < getMinLength()){
			if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
				p_result.add(new ActionResultImpl(p_sourceNode, p_inputNode, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.LengthAction_expectMinValueLength, getMinLength(), s,inputLength)));
			}						
			return;
		}
		
		
		if(inputLength > getMaxLength() ){
			if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
				p_result.add(new ActionResultImpl(p_sourceNode, p_inputNode, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.LengthAction_expectMaxValueLength, getMaxLength(), s,inputLength)));
			}			
			return;
		}
	} catch (ClassCastException | NumberFormatException e) {
		if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.COMPILE)) {
			p_result.add(new ActionResultImpl(p_sourceNode, p_inputNode, this, ActionResultCollection.ResultLevel.COMPILE, GHMessages.LengthAction_notAppliedLengthValid));
		}
		return;
	}


	if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.PASS)) {
		p_result.add(new ActionResultImpl(p_sourceNode, p_inputNode, this, ActionResultCollection.ResultLevel.PASS, ""));
	}
      
   }

   /**
    * @see com.talnoro.fieldactions.ValidateFieldAction#validate(com.talnoro.fieldactions.FieldActionObject, com.talnoro.fieldactions.ActionResultCollection)
    */
   @Override
public void validate(FieldActionObject contextObject, ActionResultCollection resultSet) {
		// Checks only the configured bounds, not a field value, so the result carries no source or
		// input node.
		if ( (getMinLength() > getMaxLength())
		   &&(resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) ){
			resultSet.add(new ActionResultImpl(null, null, this, ActionResultCollection.ResultLevel.WARNING, GHMessages.LengthAction_maxLengthErroMsg));
		}
   }

   /**
    * @see com.talnoro.fieldactions.FieldAction#saveState(com.talnoro.config.Config)
    */
   @Override
  public void saveState(Config config) {
      super.saveState(config);

      // Nothing is written when the config has no fieldAction child; this method never creates
      // one.
      Config child = config.getChild("fieldAction");
      if (child != null) {      
        child.set(MIN_LENGTH_STRING, getMinLength());
        child.set(MAX_LENGTH_STRING, getMaxLength());
      }
   }

   /**
    * @see com.talnoro.fieldactions.FieldAction#restoreState(com.talnoro.config.Config)
    */
   @Override
  public void restoreState(Config config) {
      super.restoreState(config);

      Config child = config.getChild("fieldAction");
      if (child != null) {         
      	// Missing keys fall back to 0 and 1000000, so a partial config yields the widest range.
      	setMinLength(child.getInt(MIN_LENGTH_STRING, LengthAction.MIN_LENGTH));
		setMaxLength(child.getInt(MAX_LENGTH_STRING, LengthAction.MAX_LENGTH));
      }
   }

   /**
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
public boolean equals(Object obj) {
      boolean eq = super.equals(obj);
      try {
      // The cast is reached only after super.equals returns true; an object of another class makes
      // it throw ClassCastException, which is turned into false.
      if ( !eq || getMinLength()!=((LengthAction)obj).getMinLength() || getMaxLength()!=((LengthAction)obj).getMaxLength() ) {
	return false;
      }
      return true;
      }catch (ClassCastException e) {
      	return false;
      }
   }

   /**
    * @see java.lang.Object#hashCode()
    */
   @Override
public int hashCode() {
      int result = super.hashCode();
      // Combines the superclass hash with both bounds using multiplier 37, matching the fields
      // that equals compares.
      result = 37*result + getMaxLength();
      result = 37*result + getMinLength(); 
      return result;
   }

   /**
    * @see java.lang.Object#toString()
    */
   @Override
public String toString() {
      return MessageFormat.format(GHMessages.LengthAction_minMaxLength, getMinLength(), getMaxLength());
   }

   /**
    * @see com.talnoro.fieldactions.FieldAction#cloneAction()
    */
   @Override
public FieldAction cloneAction() {
      // copyTo copies the inherited state and then both bounds onto the fresh instance and returns
      // it.
      return copyTo(new LengthAction());
   }

   /**
    * Copy this Action's field values to the passed in action.
    */
   protected LengthAction copyTo( LengthAction target ) {
      super.copyTo(target);

      target.setMaxLength(getMaxLength());
      target.setMinLength(getMinLength());
      return target;
   }

   /**
    * @see com.talnoro.fieldactions.FieldAction#getDescription()
    */
   @Override
public String getDescription() {
      return this.toString();
   }

}
