/*
 * Base for tag-expression actions that can reset on start and, optionally, every N iterations. It
 * keeps those three settings and stores them in the "fieldAction" config child. It also adds them
 * to equals, hashCode, toString and copyTo so that copies and comparisons include them.
 */
package com.talnoro.fieldactions.value;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.MessageTagExpressionAction;

import java.text.MessageFormat;

public abstract class ResetAction extends MessageTagExpressionAction
{
   /**
    * Short config keys written into the "fieldAction" child.
    */
   private static final String ON_START = "onS";
   private static final String ON_N_ITERATIONS = "onN";
   private static final String N_INTERATIONS = "n";

   /**
    * Defaults applied by restoreState when a key is missing.
    */
   private static final boolean ON_START_DEFAULT = false;
   private static final boolean ON_N_ITERATIONS_DEFAULT = false;
   private static final int N_ITERATIONS_DEFAULT = 2;

   /**
    * A new instance starts with reset on start enabled, while restoreState falls back to false
    * when the key is absent.
    */
   private boolean m_onStart = true;
   private boolean m_onNIterations = false;
   private int m_nIterations = 2;

   public int getNIterations()
   {
      return m_nIterations;
   }

   public void setNIterations( int p_iterations )
   {
      m_nIterations = p_iterations;
   }

   public boolean isOnNIterations()
   {
      return m_onNIterations;
   }

   public void setOnNIterations( boolean p_onNIterations )
   {
      m_onNIterations = p_onNIterations;
   }

   public boolean isOnStart()
   {
      return m_onStart;
   }

   public void setOnStart( boolean p_onStart )
   {
      m_onStart = p_onStart;
   }

   /**
    * Only values that differ from the defaults are written: flags only when true, and n only when
    * it is not 2. Nothing extra is saved if super.saveState left no "fieldAction" child.
    */
   public void saveState(Config config)
   {
      super.saveState(config);
      Config child = config.getChild("fieldAction");

      if ( child != null )
      {
         if (isOnStart())
         {
            child.set(ON_START, isOnStart());
         }
         if (isOnNIterations())
         {
            child.set(ON_N_ITERATIONS, isOnNIterations());
         }
         if ( getNIterations() != N_ITERATIONS_DEFAULT )
         {
            child.set(N_INTERATIONS, getNIterations());
         }
      }
   }

   public void restoreState(Config config)
   {
      super.restoreState(config);
      Config child = config.getChild("fieldAction");
      if ( child != null )
      {
         // Every setting is reassigned, so a missing key resets it to its default rather than
         // keeping the current value.
         setNIterations(child.getInt(N_INTERATIONS, N_ITERATIONS_DEFAULT));
         setOnNIterations(child.getBoolean(ON_N_ITERATIONS, ON_N_ITERATIONS_DEFAULT));
         setOnStart(child.getBoolean(ON_START, ON_START_DEFAULT));
      }
   }

   @Override
   public boolean equals( Object obj )
   {
      // Any object that fails the cast makes equals return false.
      boolean eq = super.equals( obj );

      try
      {
         eq = eq &&
               getNIterations() == ((ResetAction)obj).getNIterations() &&
               isOnNIterations() == ((ResetAction)obj).isOnNIterations() &&
               isOnStart() == ((ResetAction)obj).isOnStart();
      }
      catch ( ClassCastException e )
      {
         // not a ResetAction, so not equal
         return false;
      }

      return eq;
   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      // Fields are combined with multiplier 37; true maps to 0 and false to 1.
      result = 37*result + getNIterations();
      result = 37*result + (isOnNIterations() ? 0 : 1 );
      result = 37*result + (isOnStart() ? 0 : 1 );
      return result;
   }

   @Override
   public String toString()
   {
      return super.toString() + MessageFormat.format(GHMessages.ResetAction_resetOnStart, Boolean.valueOf(isOnStart()), Boolean.valueOf(isOnNIterations()), Integer.valueOf(getNIterations()));
   }

   /**
    * Copies the parent's state and then the three reset settings, returning target so that
    * subclasses can chain calls.
    */
   protected ResetAction copyTo( ResetAction target )
   {
      super.copyTo( target );

      target.setNIterations(getNIterations());
      target.setOnNIterations(isOnNIterations());
      target.setOnStart(isOnStart());

      return target;
   }

}
