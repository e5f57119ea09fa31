/*
 * Builds a Swing panel that arranges the inherited option controls (two radio buttons, three
 * checkboxes, and two label and text field pairs) on a TableLayout grid. The constructor passes
 * the action and tag store to the superclass, lays out the controls, and only then calls setValue
 * with the action and setListeners.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.message;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.border.CompoundBorder;

public class MessageValidateComponent extends AbstractContainerValidateComponent {

    /**
     * Create one of these fellows
     * 
     * @param fieldAction a <code>FieldAction</code> value
     * @param tds a <code>TagDataStore</code> value
     */
    public MessageValidateComponent(final FieldAction fieldAction, final TagDataStore tds) {
        super(fieldAction, tds);

        X_buildPanel();

        setValue(fieldAction);
        setListeners();
    }

    private void X_buildPanel() {
        setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createEtchedBorder()));

        // Column 0 is a 20 pixel indent, column 1 takes its preferred width, and column 3 fills
        // the remaining width between 5 pixel gaps. Controls sit on even rows, separated by 0 or 5
        // pixel spacer rows.
        double[][] size = { { 20, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
                            { TableLayout.PREFERRED, 0,
                              TableLayout.PREFERRED, 0,
                              TableLayout.PREFERRED, 0,
                              TableLayout.PREFERRED, 5,
                              TableLayout.PREFERRED, 5,
                              TableLayout.PREFERRED, 5,
                              TableLayout.PREFERRED, 5 } };

        setLayout(new TableLayout(size));

        // A constraint such as "1,2,3,2" spans columns 1 to 3 on row 2. The radio buttons start at
        // column 0, while the checkboxes and labels start at column 1, so they appear indented by
        // 20 pixels beneath them.
        add(m_jrbGeneral, "0,0,3,0");
        add( m_jcbAnyOrder, "1,2,3,2" );
        add(m_jcbIgnoreNonPresent, "1,4,3,4");
        add(m_jcbIgnoreExtra, "1,6,3,6");
        add(m_jrbIgnoreAfter, "0,8,3,8");
        add(m_jlbNamespaceURI, "1,10");
        add(m_ttfNamespaceURI, "3,10");
        add(m_jlbName, "1,12");
        add(m_ttfName, "3,12");

    }
}
