/*
 * Holds static tables that map a field type (outer ID) and an action type (inner ID) to the class
 * used to create a field action. It also holds display names and an optional mapping from a
 * reference class to the action class used in its place. register fills the tables, newInstance
 * resolves a class through them and instantiates it, and getNameStringForClass and
 * getReferenceType read them back. The static block fixes the outer types at 0, 1 and 2, so any
 * other outer ID fails with an IndexOutOfBoundsException from the list.
 */
package com.talnoro.a3.a3utils.fieldactions;

import com.talnoro.dataactions.DataAction;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.store.StoreAction;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class stores all the registered field actions for each type of field.
 *
 */
public final class FieldActionRegistry {

    /**
     * One map per outer type ID, indexed by list position; each map takes an inner type ID to the
     * action class.
     */
    private static final List<Map<Integer, Class<?>>> OUTER_TYPES = new ArrayList<Map<Integer, Class<?>>>();
    /**
     * Display names, keyed by the reference class when one was given and otherwise by the action
     * class itself.
     */
    private static final Map<Class<?>, String> CLASS_TO_NAME_MAP = new HashMap<Class<?>, String>();
    /**
     * Maps a reference class to the action class that newInstance actually instantiates in its
     * place.
     */
    private static final Map<Class<?>, Class<?>> REFERENCE_TO_ACTION_MAP = new HashMap<Class<?>, Class<?>>();

    private FieldActionRegistry() {
        // prevent construction
    }

    static
    {
        // Entries are added at explicit positions so that outer type ID n reads list index n.
        OUTER_TYPES.add( 0, buildMap() );
        OUTER_TYPES.add( 1, buildMap() );
        OUTER_TYPES.add( 2, buildMap() );
    }

    /**
     * Registers an action to be available to use on a field.
     * @param outerTypeID
     *            the field type
     * @param innerTypeID
     *            the type of action
     * @param newInstanceClass
     *            the class to call newInstance() on to create an action
     * @param strName
     *            the name of the action to display in the UI
     * @throws RuntimeException
     *             if a different action is already registered for innerTypeID
     */
    public static void register(int outerTypeID, int innerTypeID, Class<?> newInstanceClass, String strName) throws RuntimeException {
        // Passes a null reference class, so the name is stored against newInstanceClass and no
        // reference mapping is made.
        register(outerTypeID, innerTypeID, null, newInstanceClass, strName);
    }

    /**
     * Overloaded register method which takes a reference type
     * @param outerTypeID
     *            the field type
     * @param innerTypeID
     *            the type of action
     * @param referenceClass
     *            the class which must be used as the reference in any cache
     *              or as a string
     * @param newInstanceClass
     *            the class to call newInstance() on to create an action
     * @param strName
     *            the name of the action to display in the UI
     * @throws RuntimeException
     *             if a different action is already registered for innerTypeID
     */
    public static void register(int outerTypeID, int innerTypeID, Class<?> referenceClass, Class<?> newInstanceClass, String strName) throws RuntimeException {
        // register the name as a string representation of the fieldaction
        if ( referenceClass != null)
        {
            // These puts happen before the duplicate check below, so a register call that then
            // throws still leaves its reference mapping and name in place.
            REFERENCE_TO_ACTION_MAP.put( referenceClass, newInstanceClass);
            CLASS_TO_NAME_MAP.put( referenceClass, strName);
        }
        else
        {
            CLASS_TO_NAME_MAP.put(newInstanceClass, strName);
        }

        Map<Integer, Class<?>> actions = OUTER_TYPES.get(outerTypeID);
        Class<?> existingMapping = actions.get(innerTypeID);

        // Registering the same class again for the same pair is only logged at info level, while a
        // different class for an occupied pair throws. The two classes are compared by identity.
        if ( existingMapping != null ) {
            if ( existingMapping != newInstanceClass ) {
                // if we have a different action already registered for the
                // same type then throw an exception
                throw new RuntimeException( "Action of type " + existingMapping.getSimpleName() + " already registered outer type: " + outerTypeID + " inner type: " + innerTypeID );
            } else {
                // report if the action being registered was previously registered
                LoggerFactory.getLogger( FieldActionRegistry.class.getName() ).log( Level.INFO, "Duplicate action registered for " + newInstanceClass.getSimpleName() + "outer type: " + outerTypeID + " inner type: " + innerTypeID  );
            }
        }

        // At this point the pair was either free or already held this same class, so the put never
        // overwrites a different action.
        actions.put( innerTypeID, newInstanceClass );
    }


    /**
     * Instantiate the class indicated by outerTypeID and the innertypeID
     * @param outerTypeID the field type
     * @param innerTypeID the type of action
     * @return the new field action.  Will be null if no action is registered
     */
    public static FieldAction newInstance( int outerTypeID, int innerTypeID ) {
        // An unregistered inner type gives a null class, which newInstance(Class) turns into a
        // null result.
        Class<?> actionClass = OUTER_TYPES.get(outerTypeID).get(innerTypeID);
        return newInstance(actionClass);
    }

    /**
     * Instantiates the class indicated by klass which is assumed to extend FieldAction
     * @param klass the fieldAction to instantiate
     * @return the fieldAction instantiation
     */
    public static FieldAction newInstance( Class<?> klass ) {
        try {
            if ( klass != null ) {
                // A registered reference class is swapped for its action class first; any other
                // class passes through unchanged.
                klass = getActionIfReference( klass);
                // A DataAction class is instantiated and wrapped in a new StoreAction, which is
                // what gets returned; every other class is cast straight to FieldAction.
                if ( DataAction.class.isAssignableFrom( klass ) ) {
                    // special case - the store action needs to control a data action

                    final StoreAction storeAction = new StoreAction();
                    storeAction.setDataAction( (DataAction) klass.newInstance() );

                    return storeAction;
                } else {
                    return (FieldAction) klass.newInstance();
                }
            } else {
                return null;
            }
        }
        catch (InstantiationException ie) {
            // Reflection failures from newInstance, such as an abstract class or an inaccessible
            // no-arg constructor, are rethrown unchecked.
            throw new RuntimeException( ie );
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException( e );
        }
    }

    /**
     * Get the string representation for this class if one is registered.
     * Otherwise return null.
     *
     * @param klass the class to find the string representation of
     * @return the registered String or null if the class is not registered.
     */
    public static String getNameStringForClass( Class<?> klass ) {
        return CLASS_TO_NAME_MAP.get(klass);
    }


    /**
     * return the reference type mapping for the given action class
     *
     * @param actionClass the class for which the reference type is required
     * @return the reference type for the action class
     */
    public static Class<?> getReferenceType( Class<?> actionClass) {

        // Reverse lookup by linear scan with identity comparison. If several reference classes map
        // to the same action class, the one the HashMap yields first is returned.
        for (Map.Entry<Class<?>, Class<?>> entry : REFERENCE_TO_ACTION_MAP.entrySet()) {
            if ( entry.getValue() == actionClass ) {
                return entry.getKey();
            }
        }
        // With no reference mapping, the action class is its own reference type.
        return actionClass;
    }

    private static Map<Integer, Class<?>> buildMap() {
        // Each per-outer-type map is wrapped with Collections.synchronizedMap, so single get and
        // put calls on it are synchronized.
        return Collections.synchronizedMap( new HashMap<Integer, Class<?>>() );
    }

    private static Class<?> getActionIfReference( Class<?> klass) {
        Class<?> implClass = REFERENCE_TO_ACTION_MAP.get(klass);
        if ( implClass != null ) {
            return implClass;
        }
        else {
            return klass;
        }
    }

}
