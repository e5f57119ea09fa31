/*
 * Names the four kinds of messaging interaction and maps each one to the fixed string identifier
 * used to tag UI components.
 */
package com.talnoro.a3.a3utils;

/**
 * These correspond to the different types of A3 messaging interactions, but they
 * are used generally in the UI elements, as the may be re-used in non-messaging 
 * controls. The string identifers of a UI component are important and here is
 * a guaranteed, formalised way of accessing them.
 */
public enum MessagingInteraction {
	/** Represents the messaging of an inbound payload */
	INBOUND("INPUT"), 
	/** Represents the messaging of an outbound payload */
	OUTBOUND("OUTPUT"), 
	/** Represents the messaging of a fault payload */
	FAULT("FAULT"),
	/** Do not use messaging */
	NONE("NONE");
	
	/**
	 * The identifier differs from the constant name for two values: INBOUND gives "INPUT" and
	 * OUTBOUND gives "OUTPUT". FAULT and NONE match their names.
	 */
	private final String identifier;
	
	MessagingInteraction(String identifier) {
		this.identifier = identifier;
	}
	
	/**
	 * @return The string identifier of this interaction
	 */
	public String getIdentifier() {
		return this.identifier;
	}

}
