/*
 * Keeps a map from inner type string to action class for each outer type 0, 1 and 2. It also keeps
 * maps from classes to display names and from reference classes to the action classes they stand
 * for. The static initializer creates the three maps before the built-in Modify, Store and
 * Validate actions and then every FieldActionExtension register into them, so that order must
 * stay. newInstance looks up the class, swaps a reference class for its target and instantiates it
 * reflectively. Every map is a synchronized wrapper, so single get and put calls are serialized.
 */
package com.talnoro.fieldactions;

import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.fieldactions.value.ModifyAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry for the {@link FieldAction}s, keyed by outer type and inner type. Besides the built-in actions, the
 * actions of every {@link FieldActionExtension} are registered when this class is loaded.
 *
 */
public final class FieldActionRegistry {
	/**
	 * Indexed by outer type. Only indexes 0 to 2 exist, so any other outer type makes
	 * OUTER_TYPES.get throw IndexOutOfBoundsException in register and newInstance.
	 */
	private static final List<Map<String, Class<? extends FieldAction>>> OUTER_TYPES;
	private static final Map<Class<? extends FieldAction>, String> CLASS_TO_NAME_MAP = Collections.synchronizedMap(new HashMap<Class<? extends FieldAction>, String>());
    /**
     * Maps a reference class to the action class that newInstance actually creates.
     */
    private static final Map<Class<? extends FieldAction>,Class<? extends FieldAction>> REFERENCE_TO_ACTION_MAP = Collections.synchronizedMap(new HashMap<Class<? extends FieldAction>, Class<? extends FieldAction>>());

	static {
		OUTER_TYPES = new ArrayList<Map<String, Class<? extends FieldAction>>>();
		// The explicit indexes match the outer type values used for lookups.
		OUTER_TYPES.add(0, buildMap());
		OUTER_TYPES.add(1, buildMap());
		OUTER_TYPES.add(2, buildMap());

		ModifyAction.registerActions();
		StoreAction.registerActions();
		ValidateAction.registerActions();

		// Extensions register last. An extension that claims an inner type already taken by a
		// different class throws from register, and as a static initializer failure this leaves
		// the class unusable.
		registerFieldActionExtensions();
	}

	/**
	 * The constructor is private so that people can not create new instances of
	 * this class.
	 */
	private FieldActionRegistry() {
	}

	private static void registerFieldActionExtensions() {

        // Register the action of every field action extension
	    for(final FieldActionExtension extension : FieldActionExtensions.getExtensions()) {
	        final int outerType = extension.getOuterType();
	        final String type = extension.getType();
	        final Class<? extends FieldAction> actionClass = extension.getActionClass();
	        final String displayName = extension.getDisplayName();
	        register(outerType, type, actionClass, displayName);

	        // Register the field action component factory if it's a validate extension type
	        if(extension instanceof FieldActionValidateExtension){
	            final FieldActionValidateExtension validateExtension = (FieldActionValidateExtension) extension;
	            final FieldActionComponentFactory factory = validateExtension.getFieldActionComponentFactory();
	            MessageFieldActionFactory.registerComponentFactory(actionClass, factory);
	        }
	    }
	}

	/**
	 * The equivalent of calling <code>register(outerType, type, null, actionClass, strName)</code>.
	 */
	public static void register(final int outerType, final String type, final Class<? extends FieldAction> actionClass, final String strName) throws RuntimeException {
		register(outerType, type, null, actionClass, strName);
	}

    /**
     * Registers <code>actionClass</code> for the given outer and inner type. The display name is registered for
     * <code>referenceType</code> if one is given, otherwise for <code>actionClass</code>.
     *
     * @param outerType
     * @param type
     * @param referenceType an optional class that refers to <code>actionClass</code>, may be <code>null</code>.
     * @param actionClass the action type that is instantiated.
     * @param strName the display name
     * @throws RuntimeException if another action class is already registered for the outer and inner type
     */
    public static void register(final int outerType, final String type, final Class<? extends FieldAction> referenceType, final Class<? extends FieldAction> actionClass, final String strName) throws RuntimeException {
        // Names are recorded before the conflict check below. So a call that then throws has
        // already changed CLASS_TO_NAME_MAP, and REFERENCE_TO_ACTION_MAP too when a reference type
        // was given.
        if (referenceType != null) {
            REFERENCE_TO_ACTION_MAP.put(referenceType, actionClass);
            CLASS_TO_NAME_MAP.put(referenceType, strName);

        } else {
            CLASS_TO_NAME_MAP.put(actionClass, strName);
        }

		final Map<String, Class<? extends FieldAction>> actions = OUTER_TYPES.get(outerType);
		final Class<?> existingMapping = actions.get(type);
		if (existingMapping != null) {
            // This is an identity comparison. Registering the same class again only logs and
            // stores the same value, while a different class throws.
            if (existingMapping != actionClass) {
                throw new RuntimeException("Action of type " + existingMapping.getSimpleName() + " " + "already registered outer type: " + outerType
                        + " inner type: " + type);
            }

            LoggerFactory.getLogger(FieldActionRegistry.class.getName()).log(Level.INFO, "Duplicate action registered for " + actionClass.getSimpleName() + "outer type: " + outerType + " inner type: " + type);
		}

		actions.put(type, actionClass);
	}

	/**
	 * Generate a new field action instance from action type <code>type</code>.
	 *
	 * @param outerType the {@link FieldActionCategory#getOuterType() outer type}.
	 * @param type the inner type
	 * @return the {@link FieldAction} corresponding to the parameters, or <code>null</code>
	 */
	public static FieldAction newInstance(final int outerType, final String type) {
		// A missing inner type gives null here, which the class overload turns into a null result.
		Class<? extends FieldAction> klass = OUTER_TYPES.get(outerType).get(type);

		//fall back to the value action for the inner types "1" and "2" of outer type 0
		if (klass == null && outerType == FieldAction.VALUE && ("1".equals(type) || "2".equals(type))) {

			klass = ValueAction.class;
		}

		return newInstance(klass);
	}

	/**
	 * Create a new instance of the given action class, resolving reference types first.
	 * @param klass a {@link FieldAction} implementation class.
	 * @return the new instance, or null if <code>klass</code> is null.
	 * @throws RuntimeException
	 */
	public static FieldAction newInstance(Class<?> klass) {
		if (klass != null) {
			try {
			    // Only one level is resolved: if the target is itself a reference class, it is
			    // instantiated as is.
			    klass = getActionIfReference(klass);
				// Class.newInstance needs an accessible no-argument constructor. Its two checked
				// failures are rethrown as RuntimeException, and a class that is not a FieldAction
				// fails at the cast with ClassCastException.
				return (FieldAction) klass.newInstance();
			} catch (final InstantiationException ie) {
				throw new RuntimeException(ie);

			} catch (final IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	public static String getNameStringForClass(final Class<?> klass) {
		// Names are keyed by the reference class when one was registered, so for such pairs the
		// action class itself has no name here.
		return CLASS_TO_NAME_MAP.get(klass);
	}

    /**
     * Returns the reference type registered for the given action class.
     *
     * @param actionClass the action class to look up.
     * @return the reference type referring to <code>actionClass</code>, or <code>actionClass</code> itself if there is none.
     */
    public static Class<? extends FieldAction> getReferenceType(final Class<? extends FieldAction> actionClass) {
        // This is a reverse lookup by linear scan. If several reference classes map to the same
        // action, which one is returned depends on HashMap iteration order.
        for (final Map.Entry<Class<? extends FieldAction>, Class<? extends FieldAction>> entry : REFERENCE_TO_ACTION_MAP.entrySet()) {
            if (entry.getValue() == actionClass) {
                return entry.getKey();
            }
        }
        return actionClass;
    }

	private static Map<String,Class<? extends FieldAction>> buildMap() {
		return Collections.synchronizedMap(new HashMap<String,Class<? extends FieldAction>>());
	}

    /**
     * @param klass
     * @return the action from REFERENCE_TO_ACTION_MAP if klass is a symbolic class, or klass itself otherwise.
     */
    private static Class<?> getActionIfReference(final Class<?> klass) {
        final Class<?> actionClass = REFERENCE_TO_ACTION_MAP.get(klass);

        if (actionClass != null) {
            return actionClass;
        }
        return klass;
    }

}
