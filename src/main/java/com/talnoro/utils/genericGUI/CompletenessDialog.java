/*
 * An OK/Cancel dialog whose OK button is enabled only while every contribution registered as
 * controlling it is complete. Pressing OK asks every contribution for a veto; the first veto
 * message is shown and the dialog stays open.
 */
package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class CompletenessDialog extends GHGenericDialog {

    private final List<CompletenessContribution> m_contributions = new ArrayList<>();
    private final List<CompletenessContribution> m_controllingOK = new ArrayList<>();
    private int m_width = -1;

    /** A modal dialog opened from the given component. */
    public CompletenessDialog(Component parent, String title) {
        super(parent, title, OK_CANCEL, true);
    }

    /** Shows the banner the builder makes above the content. */
    public void setBannerBuilder(BannerPanel.BannerBuilder builder) {
        getContentPane().add(builder.build(), BorderLayout.NORTH);
    }

    /** Sets the component holding the input. */
    public void setContentComponent(JComponent content) {
        getContentPane().add(content, BorderLayout.CENTER);
    }

    /** Sets the width the dialog is shown with; its height fits the content. */
    public void setWidth(int width) {
        m_width = width;
    }

    /**
     * Adds a contribution; every one is asked for a veto on OK.
     * @param controlsOK whether OK is enabled only while this contribution is complete
     */
    public void registerCompleteableComponent(CompletenessContribution contribution, boolean controlsOK) {
        m_contributions.add(contribution);
        if (controlsOK) {
            m_controllingOK.add(contribution);
            contribution.addChangeListener(e -> X_updateOKState());
        }
        X_updateOKState();
    }

    /** Whether every contribution controlling OK is complete. */
    public boolean isComplete() {
        for (CompletenessContribution c : m_controllingOK) {
            if (!c.isComplete()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            pack();
            if (m_width > 0) {
                setSize(m_width, getHeight());
            }
            GeneralGUIUtils.centreOnParent(this, getOwner());
            X_updateOKState();
        }
        super.setVisible(visible);
    }

    @Override
    protected void onOK() {
        for (CompletenessContribution c : m_contributions) {
            String veto = c.vetoComplete();
            if (veto != null) {
                GeneralGUIUtils.showErrorWithTitle(veto, getTitle(), this);
                return;
            }
        }
        super.onOK();
    }

    private void X_updateOKState() {
        getOKButton().setEnabled(isComplete());
    }
}
