/*
 * Adds reset settings to a message tag expression action: a reset-on-start flag and an optional
 * reset every N iterations. saveState and restoreState keep these as short keys inside the
 * superclass's "fieldAction" child config. equals, hashCode, toString and copyTo extend the
 * inherited behaviour with the three settings.
 */
package com.talnoro.a3.a3utils.fieldactions.modify;

import com.talnoro.a3.a3utils.fieldactions.MessageTagExpressionAction;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;

import java.text.MessageFormat;

public abstract class ResetAction extends MessageTagExpressionAction
{

    /**
     * Short config keys under which the three settings are saved.
     */
    public static final String ON_START            = "onS";
    public static final String ON_N_ITERATIONS     = "onN";
    public static final String N_INTERATIONS       = "n";

    public static final boolean ON_START_DEFAULT = false;
    public static final boolean ON_N_ITERATIONS_DEFAULT = false;
    public static final int N_ITERATIONS_DEFAULT = 2;
    
    
    private boolean             m_onStart           = true;
    private boolean             m_onNIterations     = false;
    private int                 m_nIterations       = 2;

    
    
    /**
     * @return the n
     */
    public int getNIterations()
    {
        return m_nIterations;
    }

    /**
     * @param p_iterations
     *            the n to set
     */
    public void setNIterations( int p_iterations )
    {
        m_nIterations = p_iterations;
    }

    /**
     * @return the onNIterations
     */
    public boolean isOnNIterations()
    {
        return m_onNIterations;
    }

    /**
     * @param p_onNIterations
     *            the onNIterations to set
     */
    public void setOnNIterations( boolean p_onNIterations )
    {
        m_onNIterations = p_onNIterations;
    }

    /**
     * @return the onStart
     */
    public boolean isOnStart()
    {
        return m_onStart;
    }

    /**
     * @param p_onStart
     *            the onStart to set
     */
    public void setOnStart( boolean p_onStart )
    {
        m_onStart = p_onStart;
    }
    
    @Override
    public void saveState(Config config) {
    	super.saveState(config);
    	
    	// Extra settings are saved only when super.saveState has produced a "fieldAction" child.
    	// Each setting is written only when it differs from its *_DEFAULT constant, so a count of
    	// 2 iterations, for example, is left out and is restored through the getInt default.
    	Config child = config.getChild("fieldAction");
    	if(child != null) {
    		if (isOnStart() != ON_START_DEFAULT) {
				child.set(ON_START, isOnStart());
			}
    		
    		if (isOnNIterations() != ON_N_ITERATIONS_DEFAULT) {
				child.set(ON_N_ITERATIONS, isOnNIterations());
			}
    		
    		if (getNIterations() != N_ITERATIONS_DEFAULT) {
				child.set(N_INTERATIONS, getNIterations());
			}
    	}
    }
    
    @Override
    public void restoreState(Config config) {
    	super.restoreState(config);
    	
    	Config child = config.getChild("fieldAction");
    	if(child != null) {
    		// Absent keys fall back to the *_DEFAULT constants, which matches what saveState left
    		// out.
    		setNIterations(child.getInt(N_INTERATIONS, N_ITERATIONS_DEFAULT));
    		setOnNIterations(child.getBoolean(ON_N_ITERATIONS, ON_N_ITERATIONS_DEFAULT));
    		setOnStart(child.getBoolean(ON_START, ON_START_DEFAULT));
    	}
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean eq = super.equals(obj);
        try {
            // If super.equals is false, the && stops before the cast. Otherwise an obj that is not
            // a ResetAction throws ClassCastException, and equals returns false.
            return  eq
                    && getNIterations() == ((ResetAction)obj).getNIterations()
                    && isOnNIterations() == ((ResetAction)obj).isOnNIterations()
                    && isOnStart() == ((ResetAction)obj).isOnStart();
        } catch (ClassCastException cce) {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
    	int result = super.hashCode();
    	// Booleans map to 0 for true and 1 for false. With a super hash h, n=2, onN false and
    	// onStart true, the result is 37*(37*(37*h+2)+1)+0.
    	result = 37 * result + getNIterations();
    	result = 37 * result + (isOnNIterations() ? 0 : 1);
    	result = 37 * result + (isOnStart() ? 0 : 1);
        return result;
    }
    
    @Override
    public String toString() {
    	return super.toString() 
    			+ MessageFormat.format(GHMessages.ResetAction_resetOnStart, isOnStart(), isOnNIterations(), getNIterations());
    }
    
	protected AbstractStepAction copyTo(AbstractStepAction target) {
		// The target receives the inherited state first, then the three reset settings.
		super.copyTo(target);
		target.setNIterations(getNIterations());
		target.setOnNIterations(isOnNIterations());
		target.setOnStart(isOnStart());
		return target;
	}
}
