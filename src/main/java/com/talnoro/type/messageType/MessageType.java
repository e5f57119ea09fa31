/*
 * Singleton type, code 12, for fields that hold messages, with its own action rules and info.
 */
package com.talnoro.type.messageType;

import com.talnoro.type.DefaultType;
import com.talnoro.type.Type;
import com.talnoro.type.TypeInfo;

public class MessageType extends DefaultType {
	private static final Type S_instance = new MessageType();

	private MessageType() {
		super(12, "Message");
	}
	
	public static Type getInstance() {
		return S_instance;
	}

	protected TypeInfo createTypeInfoInstance() {
		return new MessageTypeInfo();	
	}
	
	/**
	 * Name, Type, Copy, Not Null, Is Null and Null are accepted outright; for every other name the
	 * result is the negation of what DefaultType reports.
	 */
	public boolean isActionSupportted(String actionName) {
		if ((actionName != null && (actionName.equals("Name") 
								|| actionName.equals("Type")
								|| actionName.equals("Copy")))
				
				|| 		(actionName.equals("Not Null") 
						|| actionName.equals("Is Null")
						|| actionName.equals("Null"))) {
			
			return true;
					
		} else {
			return !super.isActionSupportted(actionName);
		}
	}
}
