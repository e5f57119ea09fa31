package com.talnoro.tags;

import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextFields;
import com.talnoro.tags.gui.components.TagAwareTextPane;

import javax.swing.text.JTextComponent;

/**
 * Serves for creation of tag-aware components in the form of constructable
 * widgets and utility methods for operating on data stores.
 * <p>
 * This is the main point of access to UI components for the Tag set. Widgets
 * should be provided through this point when they have specific relationship to
 * Tags such as Text Fields that sppecifically designed to cope with Tag strings
 * inline.
 * 
 */
public class TagSupport {

    /**
     * @see TagDataStore
     */
    private final TagDataStore m_tagDataStore;

    /**
     * Construct.
     * 
     * @param tagDataStore
     *            The data store to use when interacting with values.
     */
    public TagSupport(final TagDataStore tagDataStore) {
        // The store is kept as given; a null store is not checked here and would only fail when a
        // widget uses it.
        m_tagDataStore = tagDataStore;
    }

    /**
     * @return See above.
     */
    public TagDataStore getTagDataStore() {
        return m_tagDataStore;
    }

    /**
     * Create a text field that is aware of supplied tags. Works in a similar
     * fashion to the long text field factory with the exception that result
     * types can be returned as ints.
     * 
     * @return The text field object.
     */
    public ScrollingTagAwareTextField createTagAwareIntegerTextField() {
        // Delegates to a shared factory so every integer field built here binds to the same data
        // store this instance was constructed with.
        return ScrollingTagAwareTextFields.createIntegerTextField(getTagDataStore());
    }

    /**
     * Create a text field that is aware of supplied tags. Result types can be
     * returned as longs.
     * 
     * @return The text field object.
     */
    public ScrollingTagAwareTextField createTagAwareLongTextField() {
        return ScrollingTagAwareTextFields.createLongTextField(getTagDataStore());
    }

    /**
     * Create a tag aware text field which cannot contain a decimal value less
     * than or equal to 0
     * 
     * @return The text field object.
     */
    public ScrollingTagAwareTextField createTagAwareDoubleTextField() {
        // Despite the method name, the factory used allows an empty value and rejects zero and
        // negatives, so callers must handle an empty result.
        return ScrollingTagAwareTextFields.createUnsignedNonZeroAndAllowEmptyDoubleTextField(getTagDataStore());
    }

    /**
     * Create a unsigned text field that is aware of supplied tags. Works in a
     * similar fashion to the integer text field factory with the exception that
     * result types can be returned as short.
     * 
     * @return The text field object.
     */
    public ScrollingTagAwareTextField createTagAwareUnsignedShortTextField() {
        // The boolean selects the unsigned variant; passing true here and false in the signed
        // factory below is the only difference between the two methods.
        return ScrollingTagAwareTextFields.createShortTextField(getTagDataStore(), true);
    }

    /**
     * Create a text field that is aware of supplied tags. Works in a similar
     * fashion to the integer text field factory with the exception that result
     * types can be returned as short.
     * 
     * @return The text field object.
     */
    public ScrollingTagAwareTextField createTagAwareShortTextField() {
        return ScrollingTagAwareTextFields.createShortTextField(getTagDataStore(), false);
    }

    /**
     * Create a light-weight aware text field. Results from this field should be
     * tags within strings. It is left to the caller of the method to process
     * these strings.
     * 
     * @return The text field object.
     */
    public ScrollingTagAwareTextField createTagAwareTextField() {
        // Returns the raw field without a numeric factory, so the text may mix literals and tag
        // references and no conversion is applied.
        return new ScrollingTagAwareTextField(getTagDataStore());
    }

    /**
     * Create a light-weight aware text area. Results from this text area should
     * be tags within strings. It is left to the caller of the method to process
     * these strings. The component allows us to embed the tag optionally inline
     * within strings.
     */
    public JTextComponent createTagAwareTextArea() {
        // Declared as JTextComponent so callers depend only on the Swing text API, not on the pane
        // type.
        return new TagAwareTextPane(getTagDataStore());
    }
}
