/*
 * Shows a titled panel with an actor text field and a mustUnderstand checkbox, and converts
 * between those widgets and an ActorModel. A document listener enables mustUnderstand only while
 * the actor text is non-blank. setModel applies the same rule when a model is loaded, and getModel
 * returns the actor text trimmed.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.StringUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ActorPanel {
    
    private JPanel panel;
    private ScrollingTagAwareTextField actor;
    private final TagDataStore tagDataStore;
    private JCheckBox mustUnderstand;

    public ActorPanel(TagDataStore tagDataStore) {
        
        this.tagDataStore = tagDataStore;
        
        init();
        
    }
    
    private void init() {
        
        // Columns are label, 5-pixel gap, field; rows are the actor row, gap, and the checkbox
        // spanning all three columns ("0,2,2,2").
        double[][] aSizes = {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
        panel = new JPanel(new TableLayout(aSizes));
        
        Border aB1 = BorderFactory.createTitledBorder( GHMessages.SignatureTokenUI_actorInfo );
        Border aB2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        panel.setBorder(BorderFactory.createCompoundBorder(aB1, aB2));
        
        actor = new ScrollingTagAwareTextField(tagDataStore);
        // The listener reads mustUnderstand, which is assigned just below, so no text may be put
        // into the field before that assignment.
        actor.getDocument().addDocumentListener(new DocumentListener(){

            public void changedUpdate(DocumentEvent e) {X_updateMU();}
            public void insertUpdate(DocumentEvent e) {X_updateMU();}
            public void removeUpdate(DocumentEvent e) {X_updateMU();}
            
            // mustUnderstand is only available once an actor has been entered
            private void X_updateMU() {
                // Whitespace-only text such as "  " counts as empty. Disabling does not clear the
                // selection, so a box checked earlier still reports true from getModel.
                mustUnderstand.setEnabled(actor.getText().trim().length() > 0);
            }
        });
        mustUnderstand = new JCheckBox(GHMessages.SignatureTokenUI_mustUnderstand, false);
        mustUnderstand.setEnabled(false);
        
        panel.add(new JLabel(GHMessages.SignatureTokenUI_actor), "0,0");
        panel.add(actor, "2,0");
        panel.add(mustUnderstand, "0,2,2,2");
        
    }
    
    public ActorModel getModel() {
        ActorModel model = new ActorModel();
        // Surrounding spaces are dropped, e.g. " a " is stored as "a".
        model.setActor(actor.getText().trim());
        model.setMustUnderstand(mustUnderstand.isSelected());
        return model;
    }
    
    public void setModel(ActorModel model) {
        actor.setText(model.getActor());
        mustUnderstand.setSelected(model.isMustUnderstand());
        // Reapplies the enable rule from the model value itself; StringUtils.isBlankOrNull also
        // covers a null actor.
        mustUnderstand.setEnabled(!StringUtils.isBlankOrNull(model.getActor()));
    }

    public JPanel getComponent() {
        return panel;
    }
    
}
