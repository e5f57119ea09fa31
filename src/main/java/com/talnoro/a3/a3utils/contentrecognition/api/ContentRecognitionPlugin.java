/*
 * Wraps a single recogniser so it can be published as a service. The class object itself is the
 * key the loader looks up.
 */
package com.talnoro.a3.a3utils.contentrecognition.api;

public class ContentRecognitionPlugin  {

	public static final Class<ContentRecognitionPlugin> EXTENSION_POINT_ID = ContentRecognitionPlugin.class;

	private IContentRecognition	m_contentRecognition = null;

	public ContentRecognitionPlugin(IContentRecognition contentRecognition) {
		super();
		m_contentRecognition = contentRecognition;
	}

	public IContentRecognition getContentRecognition() {
		return m_contentRecognition;
	}
}
