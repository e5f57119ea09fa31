/*
 * Wraps one AttachmentProcessor for discovery as a service; the class object itself is the lookup
 * key.
 */
package com.talnoro.a3.a3utils.attachments;

/**
 * Definition of an AttachmentProcessor
 */
public class AttachmentProcessorPlugin {

	public static final Class<AttachmentProcessorPlugin> EXTENSION_POINT_ID = AttachmentProcessorPlugin.class;

	private final AttachmentProcessor m_processor;

	public AttachmentProcessorPlugin(AttachmentProcessor processor) {
		m_processor = processor;
	}

	public AttachmentProcessor getProcessor(){
		return m_processor;
	}
}
