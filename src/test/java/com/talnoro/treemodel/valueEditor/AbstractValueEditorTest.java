/*
 * Checks that AbstractValueEditor wraps in a scroll pane the text pane a subclass returns from
 * getTextArea, and that check-box listeners see only real state changes. LazyEditor creates its
 * pane on first call and records each check-box event as true or false.
 */
package com.talnoro.treemodel.valueEditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.swing.ui.GHTextPane;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

class AbstractValueEditorTest {

    /** Creates its pane lazily behind a field initialiser, as the tag-aware editor does. */
    private static class LazyEditor extends AbstractValueEditor {
        /**
         * An explicit null initialiser runs after the superclass constructor, so a pane created
         * during super() would be dropped here; the constructor's getTextArea() call then creates
         * the one that is kept.
         */
        private GHTextPane m_pane = null;
        final List<Boolean> m_ticks = new ArrayList<>();

        LazyEditor() {
            getTextArea();
            addValueCheckBoxListener(e -> m_ticks.add(e.getStateChange() == ItemEvent.SELECTED));
        }

        @Override
        public GHTextPane getTextArea() {
            if (m_pane == null) {
                m_pane = new GHTextPane();
            }
            return m_pane;
        }
    }

    @Test
    void panelShowsThePaneTheSubclassKeepsAndReportsTheCheckBox() {
        LazyEditor editor = new LazyEditor();
        editor.setValue("a%%tag%%b");
        editor.setCheckBoxValue(true);
        // Setting true twice records a single event, as the expected [true, false] shows.
        editor.setCheckBoxValue(true);
        editor.setCheckBoxValue(false);

        // The editor's first component is the scroll pane, whose view must be the pane getTextArea
        // returns.
        JScrollPane scroll = (JScrollPane) editor.getComponent().getComponent(0);
        assertSame(editor.getTextArea(), scroll.getViewport().getView());
        assertEquals("a%%tag%%b", editor.getSampleValue());
        assertEquals(List.of(true, false), editor.m_ticks);
    }
}
