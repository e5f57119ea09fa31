/*
 * Pairs each RenderFeature with an enabled flag and a tooltip. Callers build the list with
 * asWrappedList and then adjust entries with the static disable and setTooltip helpers, which
 * match entries by equals. The setters are private, so those helpers are the only way to change an
 * entry.
 */
package com.talnoro.schema.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the properties of a render feature
 *
 */
public class RenderFeatureProperties {

	
	private final RenderFeature m_feature;
	private boolean m_enabled;
	private String m_tooltip;

	/**
	 * New entries start enabled and with no tooltip.
	 */
	private RenderFeatureProperties(RenderFeature renderFeature){
		this(renderFeature, true, null);
	}
	
	private RenderFeatureProperties(RenderFeature feature, boolean enabled, String tooltip) {
		this.m_feature = feature;
		this.m_enabled = enabled;
		this.m_tooltip = tooltip;
	}

	public RenderFeature getFeature() {
		return m_feature;
	}

	public boolean isEnabled() {
		return m_enabled;
	}

	private void setEnabled(boolean enabled) {
		this.m_enabled = enabled;
	}

	public String getTooltip() {
		return m_tooltip;
	}

	private void setTooltip(String tooltip) {
		this.m_tooltip = tooltip;
	}
	
	

	/**
	 * Keeps the argument order and makes one entry per argument, so a feature passed twice gets
	 * two entries.
	 */
	public static List<RenderFeatureProperties>asWrappedList(RenderFeature ... schemaRenderFeatures){
		List<RenderFeatureProperties> schemaRenderFeatureProperties = new ArrayList<RenderFeatureProperties>(schemaRenderFeatures.length);
		
		for (RenderFeature schemaRenderFeature : schemaRenderFeatures) {
			schemaRenderFeatureProperties.add(new RenderFeatureProperties(schemaRenderFeature));
		}
		return schemaRenderFeatureProperties;
	}
	
	/**
	 * Every matching entry is disabled, and an absent feature leaves the list unchanged. No helper
	 * turns an entry back on.
	 */
	public static void disable(RenderFeature schemaRenderFeature, List<RenderFeatureProperties> features){
		for (RenderFeatureProperties renderFeatureProperty : features ) {
			if(renderFeatureProperty.getFeature().equals(schemaRenderFeature)){
				renderFeatureProperty.setEnabled(false);
			}
		}
	}
	
	/**
	 * Sets the tooltip on every matching entry; a null tooltip clears it.
	 */
	public static void setTooltip(RenderFeature schemaRenderFeature, String tooltip, List<RenderFeatureProperties> features){
		for (RenderFeatureProperties rfp : features) {
			if(rfp.getFeature().equals(schemaRenderFeature)){
				rfp.setTooltip(tooltip);
			}
		}
	}
	
}
