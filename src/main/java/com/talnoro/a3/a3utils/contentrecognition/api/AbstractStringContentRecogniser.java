package com.talnoro.a3.a3utils.contentrecognition.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

/**
 * Base for recognisers that score a field's expression text rather than its value.
 */
public abstract class AbstractStringContentRecogniser implements IContentRecognition {

	/**
	 * Inspects the contents of the string and determines the confidence level
	 * @param contents the string contents
	 * @return a confidence
	 */
	protected abstract int getConfidence(String contents);

	@Override
	public int getConfidence(MessageFieldNode n) {
		if (n == null){
			return 0;
		}

		String s = n.getExpression();
		// Null or empty expressions score zero, so subclasses always receive at least one
		// character.
		if (s == null || s.length() == 0){
			return 0;
		}

		try{
			return getConfidence(s);
		}catch(RuntimeException e){
			LoggerFactory.getLogger(AbstractStringContentRecogniser.class.getName()).log(Level.DEBUG, e, null, new Object[0]);
		}

		return 0;
	}
}
