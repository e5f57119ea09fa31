/*
 * Holds a field's formatting settings (an enabled flag, category properties and alignment
 * properties) and persists them to a Config tree. Saving writes the flag plus one child per
 * property group. Restoring reads them back into the existing property objects rather than
 * replacing them. getFormatPatternSummary derives a short pattern text from the category settings,
 * and createStringDefault builds an enabled, left-aligned STRING model.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.config.Config;

public class FormattingModel {

    
    private static final String ENABLED = "enabled"; //$NON-NLS-1$
    private boolean m_enabled;

    private static final String CATEGORY = "category"; //$NON-NLS-1$
    private CategoryProperties m_categoryProps = new CategoryProperties();

    /**
     * The alignment child is stored under the key "common", so that key must stay the same for
     * saved configurations to restore.
     */
    private static final String ALIGNMENT = "common"; //$NON-NLS-1$
    private AlignmentProperties m_alignmentProps = new AlignmentProperties();


    public FormattingModel() {
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    public CategoryProperties getCategoryProperties() {
        return m_categoryProps;
    }

    public void setCategoryProperties(CategoryProperties props) {
        if (props == null) {
            throw new IllegalArgumentException("Cannot set a null CategoryProperties on a OutputProperties."); //$NON-NLS-1$
        }

        m_categoryProps = props;
    }

    public AlignmentProperties getAlignmentProperties() {
        return m_alignmentProps;
    }

    public void setAlignmentProperties(AlignmentProperties props) {
        if (props == null) {
            throw new IllegalArgumentException("Cannot set a null CommonProperties on a OutputProperties."); //$NON-NLS-1$
        }

        m_alignmentProps = props;
    }

    
    public void saveState(Config e) {
        // A disabled model writes nothing at all; on restore the flag then reads as false and both
        // property groups keep their current contents.
        if (m_enabled) {
            e.set(ENABLED, m_enabled);
    
            Config child = e.createNew(CATEGORY);
            m_categoryProps.saveState(child);
            e.addChild(child);
    
            child = e.createNew(ALIGNMENT); 
            m_alignmentProps.saveState(child);
            e.addChild(child);
        }
    }

    public void restoreState(Config e) {
        // Missing children are skipped, so an absent group keeps whatever the object already held.
        m_enabled = e.getBoolean(ENABLED, false);

        Config child = e.getChild(CATEGORY); 
        if (child != null) {
            m_categoryProps.restoreState(child);
        }

        child = e.getChild(ALIGNMENT); 
        if (child != null) {
            m_alignmentProps.restoreState(child);
        }
    }

    @Override
    public String toString() {
        return "FormattingModel [m_enabled=" + m_enabled + ", m_categoryProps=" + m_categoryProps + ", m_alignmentProps=" + m_alignmentProps + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    
    public String getFormatPatternSummary() {
    	String formatDescription = "";
    	//Take In Pattern if it exists
		String inPattern = m_categoryProps.getPatternTypeProperties().getInPattern();
		// With the pattern type in use, the in pattern wins over the out pattern, and null or
		// empty values are skipped. Example: an in pattern of "" and an out pattern of "#,##0.00"
		// give "#,##0.00". Otherwise only an enabled custom category (its class name) or a
		// date/time category (its out pattern) gives text; anything else yields an empty string.
		if(m_categoryProps.getPatternTypeProperties().isUse()) {
	    	if(inPattern != null && !"".equals(inPattern)) {
	    		formatDescription = m_categoryProps.getPatternTypeProperties().getInPattern();
	    	} else {
	    		String outPattern = m_categoryProps.getPatternTypeProperties().getOutPattern();
	    		if(outPattern != null && !"".equals(outPattern)) {
		    		formatDescription = m_categoryProps.getPatternTypeProperties().getOutPattern();
	    		}
	    	}
    	} else {
    		if(m_categoryProps.getType() == CategoryType.CUSTOM) {
    			if(m_categoryProps.getCategory() instanceof CustomCategory && ((CustomCategory)m_categoryProps.getCategory()).isCustomEnabled()){
    				formatDescription = 	((CustomCategory)m_categoryProps.getCategory()).getClassName();
    			}
    		} else if(m_categoryProps.getType() == CategoryType.DATE_TIME) {
    			if(m_categoryProps.getCategory() instanceof DateTimeCategory) {
    				formatDescription = 	((DateTimeCategory)m_categoryProps.getCategory()).getOutPattern();
    			}
    		}
    	}
    	
    	return formatDescription;
    }
    
    
	public static FormattingModel createStringDefault() {
		FormattingModel model = new FormattingModel();
		model.setEnabled(true);
		// Custom length is switched on with a length of 0; the category comes from its registered
		// factory, and the pattern type properties start from that category's defaults.
		model.getAlignmentProperties().setCustomLength(true);
		model.getAlignmentProperties().setCustomLength(0);
		model.getAlignmentProperties().setJustification(Justification.LEFT);
		model.getAlignmentProperties().setRightChar(" ");
		model.getCategoryProperties().setType(CategoryType.STRING);
		Category cat = CategoryFactoryRegsitry.getInstance().getFactory(model.getCategoryProperties().getType()).createCategory();
		model.getCategoryProperties().setCategory(cat);
		model.getCategoryProperties().setPatternTypeProperties(cat.getDefaultPatternTypeProperties());
		return model;
		
	}
	

	
	
}
