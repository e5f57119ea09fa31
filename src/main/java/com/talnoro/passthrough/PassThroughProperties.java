/*
 * Holds the pass-through settings for one component: the selected behaviour, one settings object
 * per behaviour, and the component id, type and template type. A PassThroughFactory chosen by
 * template type supplies the supported behaviours and creates each behaviour's settings lazily;
 * with no factory the object reports itself invalid and save writes nothing. Settings round-trip
 * through Config: save writes flat keys plus a child named after the current behaviour, and load
 * reads them back in that order. Listeners added through addChangeListener hear both setter
 * changes and changes relayed from the nested behaviour settings.
 */
package com.talnoro.passthrough;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.throwable.GHException;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class PassThroughProperties {

    /**
     * Workspace preference keys are this prefix plus a type string; getPropertiesFor reads them.
     */
    public static final String PREFERENCE_PREFIX = "pass.through.config.";

    private static final String BEHAVIOUR_KEY = "behaviour";
    public static final String PROPERTIES_KEY = "passThrough";
    private static final String COMPONENT_ID_KEY = "componentId";
    private static final String COMPONENT_TYPE_KEY = "componentType";
    private static final String TEMPLATE_TYPE_KEY = "templateType";

    public enum ComponentType {
        EVENT,
        OPERATION,
        TRANSPORT
    }

    /**
     * Shared template behind getDefault; it has no factory and is only ever handed out as a copy.
     */
    private static final PassThroughProperties DEFAULT = new PassThroughProperties();
    static {
        DEFAULT.setBehaviourProperties(DiscardProperties.INSTANCE);
        DEFAULT.setBehaviourProperties(new DelayProperties());
        // Simulate-error entry whose display text is empty and whose save and load do nothing, so
        // it carries no state of its own.
        DEFAULT.setBehaviourProperties(new SimulateErrorProperties() {

            @Override
            public String getDisplayText() {
                return "";
            }

            @Override
            protected void doSave(Config config) {}

            @Override
            protected void doLoad(Config config) {}

        });
    }

    /**
     * Starts as DISCARD, which load also passes to getEnum as the fallback.
     */
    private PassThroughBehaviour behaviour = PassThroughBehaviour.DISCARD;

    /**
     * Filled lazily by getBehaviourProperties; EnumMap accepts the null values stored when the
     * factory has no settings for a behaviour.
     */
    private final Map<PassThroughBehaviour, BehaviourProperties> behaviourProperties = new EnumMap<PassThroughBehaviour, BehaviourProperties>(PassThroughBehaviour.class);
    private String componentId;
    private ComponentType componentType;
    private String templateType;

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Null when no factory matches the template type; each method that uses it checks for null
     * first.
     */
    private PassThroughFactory factory;

    private final PropertyChangeListener changeListener = new PropertyChangeListener() {

        @Override
        public void propertyChange( final PropertyChangeEvent event ) {
            // Relays any change in a nested behaviour's settings as one generic event; old true
            // and new false always differ, so PropertyChangeSupport never suppresses it.
            changeSupport.firePropertyChange("dummy", true, false);
        }

    };

    private PassThroughProperties() {}

    public PassThroughProperties( Config config ) {
        // The template type is read first so the factory exists before load asks it for behaviour
        // settings.
        this(config.getString(TEMPLATE_TYPE_KEY));
        load(config);
    }

    public PassThroughProperties( String templateType ) {
        // makeFactory runs before templateType is assigned, so an override must not rely on that
        // field.
        this.factory = makeFactory(templateType);
        this.templateType = templateType;
    }

    public PassThroughBehaviour getBehaviour() {
        return behaviour;
    }

    public void setBehaviour( PassThroughBehaviour behaviour ) {
        PassThroughBehaviour oldBehaviour = this.behaviour;
        this.behaviour = behaviour;
        // PropertyChangeSupport skips the event when old and new are equal and non-null, so
        // setting the same behaviour again notifies nobody.
        changeSupport.firePropertyChange(BEHAVIOUR_KEY, oldBehaviour, behaviour);
    }

    public BehaviourProperties getBehaviourProperties() {
        return getBehaviourProperties(behaviour);
    }

    public BehaviourProperties getBehaviourProperties( PassThroughBehaviour behaviour ) {
        // A cached entry wins; on a miss the factory is asked and the result is stored even when
        // null, so a later call still sees null from get and asks again.
        BehaviourProperties properties = this.behaviourProperties.get(behaviour);
        if (properties == null) {
            BehaviourProperties behaviourProps = this.factory == null ? null : this.factory.getBehaviourProperties(behaviour);
            // Every new settings object except the shared DiscardProperties.INSTANCE gets the
            // relay listener, so its edits reach this object's listeners.
            if (behaviourProps != null && behaviourProps != DiscardProperties.INSTANCE) {
                behaviourProps.addChangeListener(changeListener);
            }
            behaviourProperties.put(behaviour, behaviourProps);
        }
        return this.behaviourProperties.get(behaviour);
    }

    private void setBehaviourProperties( BehaviourProperties properties ) {
        // Keyed by the settings' own behaviour, so an entry always sits under the matching key.
        behaviourProperties.put(properties.getBehaviour(), properties);
    }

    public void setComponentId( String id ) {
        String componentId = this.componentId;
        this.componentId = id;
        changeSupport.firePropertyChange(COMPONENT_ID_KEY, componentId, id);
    }

    public List<PassThroughBehaviour> getSupportedBehaviours() {
        // Gives an empty list without a factory, so callers need no null check.
        return factory == null ? Collections.<PassThroughBehaviour>emptyList() : factory.getSupportedBehaviours();
    }

    public void save( Config config ) {
        // Without a factory nothing is written and the config is left untouched.
        if (factory != null) {
            config.set(BEHAVIOUR_KEY, getBehaviour().name());
            config.set(COMPONENT_ID_KEY, getComponentId());
            config.set(COMPONENT_TYPE_KEY, componentType);
            config.set(TEMPLATE_TYPE_KEY, getTemplateType());
            BehaviourProperties properties = getBehaviourProperties();
            if (properties != null) {
                // Reuses a child named after the behaviour or creates one, so SIMULATE_ERROR
                // settings go under a child called SIMULATE_ERROR, the name load looks up.
                Config propsConfig = config.getChild(properties.getBehaviour().name(), config.createNew(properties.getBehaviour().name()));
                properties.save(propsConfig);
                config.addChild(propsConfig);
            }
        }
    }

    protected void load( Config config ) {
        // Behaviour is set before the child lookup because the child config is found by the
        // behaviour's name.
        setBehaviour(config.getEnum(PassThroughBehaviour.class, BEHAVIOUR_KEY, PassThroughBehaviour.DISCARD));
        setComponentId(config.getString(COMPONENT_ID_KEY));
        setComponentType(config.getEnum(ComponentType.class, COMPONENT_TYPE_KEY));

        Config behaviourConfig = config.getChild(behaviour.name());
        if (behaviourConfig != null) {
            BehaviourProperties behaviourProperties = getBehaviourProperties();
            if (behaviourProperties != null) {
                behaviourProperties.load(behaviourConfig);
                // The object was already cached by getBehaviourProperties, so this puts the same
                // entry back under its key.
                setBehaviourProperties(behaviourProperties);
            }
        }
    }

    protected PassThroughFactory makeFactory( String templateType ) {
        return PassThroughFactory.getFactory(templateType);
    }

    public String getComponentId() {
        return componentId;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public void setComponentType( ComponentType type ) {
        this.componentType = type;
    }

    public String getTemplateType() {
        if (this.templateType != null) {
            return templateType;
        }
        // With no stored template type, falls back to the first type the factory supports.
        return this.factory == null ? null : factory.getSupportedTemplateTypes()[0];
    }

    public void addChangeListener( PropertyChangeListener listener ) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public PassThroughProperties copy() {
        return copy(false);
    }

    public PassThroughProperties copy( boolean applyListeners ) {
        // Copies by round trip: saves into a fresh in-memory config, builds a new object from it,
        // then, when asked, registers every current listener on the copy.
        SimpleXMLConfig config = new SimpleXMLConfig();
        save(config);
        PassThroughProperties copy = new PassThroughProperties(config);
        if (applyListeners) {
            for (PropertyChangeListener listener : changeSupport.getPropertyChangeListeners()) {
                copy.changeSupport.addPropertyChangeListener(listener);
            }
        }
        return copy;
    }

    public boolean isValid() {
        // Valid means a factory was found for the template type.
        if (factory != null) {
            return true;
        }
        return false;
    }

    public static PassThroughProperties getPropertiesFor( String type ) {
        // Lookup order is a stored XML preference for the type, else that type's factory defaults,
        // else a copy of the shared default; a preference that fails to parse is logged as a
        // warning and takes the same fallback.
        String configXML = WorkspacePreferences.getInstance().getPreference(PREFERENCE_PREFIX + type);
        PassThroughFactory passThroughFactory = PassThroughFactory.getFactories().get(type);
        if (StringUtils.isBlank(configXML)) {
            if (passThroughFactory != null) {
                return passThroughFactory.createDefaultProperties(type);
            } else {
                return getDefault();
            }
        }

        SimpleXMLConfig config = new SimpleXMLConfig();
        try {
            config.loadFromString(configXML);
            return new PassThroughProperties(config);
        } catch (GHException e) {
            LoggerFactory.getLogger(PassThroughProperties.class.getName()).log(Level.WARNING, e, "Error loading pass-through preference for " + type);
            if (passThroughFactory != null) {
                return passThroughFactory.createDefaultProperties(type);
            } else {
                return getDefault();
            }
        }
    }

    public static PassThroughProperties getDefault() {
        // Returns a copy so changes never reach the shared DEFAULT.
        return DEFAULT.copy();
    }

    public boolean isNoop() {
        // No settings for the current behaviour counts as not a no-op.
        BehaviourProperties properties = getBehaviourProperties();
        return properties == null ? false : properties.isNoop();
    }
}
