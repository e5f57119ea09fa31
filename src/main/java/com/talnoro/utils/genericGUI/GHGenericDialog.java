/*
 * The standard dialog of the screens: a content pane above a row of buttons. With the OK_CANCEL
 * style (0) the row holds OK and Cancel; with the CLOSE style (1) only OK, which closes it. Closing
 * the window or pressing Escape cancels, Enter presses OK. Subclasses override onOK to check or
 * apply the input before calling super.onOK(), which closes the dialog.
 */
package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class GHGenericDialog extends JDialog {

    /** Button style with OK and Cancel. */
    public static final int OK_CANCEL = 0;
    /** Button style with only an OK button that closes the dialog. */
    public static final int CLOSE = 1;

    private static final String CANCEL_ACTION = "GHGenericDialog.cancel"; //$NON-NLS-1$

    private final JPanel m_contentPanel = new JPanel(new BorderLayout());
    private final LeftAndRightSidePanel m_buttonPanel = new LeftAndRightSidePanel();
    private final JButton m_okButton = new JButton(UIManager.getString("OptionPane.okButtonText")); //$NON-NLS-1$
    private final JButton m_cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText")); //$NON-NLS-1$
    private boolean m_cancelled = true;

    /**
     * A modal dialog.
     * @param parent component the dialog is opened from; its window owns the dialog
     * @param title the title
     * @param buttons OK_CANCEL or CLOSE
     */
    public GHGenericDialog(Component parent, String title, int buttons) {
        this(parent, title, buttons, true);
    }

    /**
     * @param parent component the dialog is opened from; its window owns the dialog
     * @param title the title
     * @param buttons OK_CANCEL or CLOSE
     * @param modal whether the dialog blocks its owner while shown
     */
    public GHGenericDialog(Component parent, String title, int buttons, boolean modal) {
        super(GeneralGUIUtils.getWindowForParent(parent), title,
                modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        Container root = super.getContentPane();
        root.setLayout(new BorderLayout());
        root.add(m_contentPanel, BorderLayout.CENTER);
        root.add(m_buttonPanel, BorderLayout.SOUTH);

        m_okButton.addActionListener(e -> onOK());
        m_cancelButton.addActionListener(e -> onCancel());
        m_buttonPanel.addToRightSide(m_okButton);
        if (buttons != CLOSE) {
            m_buttonPanel.addToRightSide(m_cancelButton);
        }
        getRootPane().setDefaultButton(m_okButton);

        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CANCEL_ACTION);
        getRootPane().getActionMap().put(CANCEL_ACTION, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });
    }

    /**
     * Creates a modal dialog showing the component, with an optional banner above it, sized to
     * fit and centred on the parent.
     */
    public static GHGenericDialog createDialog(Component parent, JComponent content, String title, BannerPanel.BannerBuilder banner, int buttons) {
        GHGenericDialog dialog = new GHGenericDialog(parent, title, buttons, true);
        if (banner != null) {
            dialog.getContentPane().add(banner.build(), BorderLayout.NORTH);
        }
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        dialog.pack();
        GeneralGUIUtils.centreOnParent(dialog, parent);
        return dialog;
    }

    /** The pane above the buttons that holds the dialog's own content (a BorderLayout). */
    @Override
    public Container getContentPane() {
        return m_contentPanel;
    }

    /** The row holding the buttons; more controls may be added to its left side. */
    public LeftAndRightSidePanel getDialogButtonPanel() {
        return m_buttonPanel;
    }

    /** The OK button. */
    public JButton getOKButton() {
        return m_okButton;
    }

    /** The Cancel button (not shown in the CLOSE style). */
    public JButton getCancelButton() {
        return m_cancelButton;
    }

    /** Sets the text of the OK button. */
    public void setOKButtonString(String text) {
        m_okButton.setText(text);
    }

    /** Sets the mnemonic of the OK button. */
    public void setOKButtonMnemonic(char mnemonic) {
        m_okButton.setMnemonic(mnemonic);
    }

    /**
     * Shows or hides the Help button. The host's help system is not part of this build, so the
     * dialogs carry no Help button and there is nothing to show or hide.
     */
    public void showHelpButton(boolean show) {
    }

    /** Whether the dialog was closed other than by OK; true until OK is pressed. */
    public boolean wasCancelled() {
        return m_cancelled;
    }

    /** Called when OK is pressed: records the OK and closes the dialog. */
    protected void onOK() {
        m_cancelled = false;
        dispose();
    }

    /** Called on Cancel, Escape or closing the window: records the cancel and closes the dialog. */
    protected void onCancel() {
        m_cancelled = true;
        dispose();
    }
}
