/*
 * A password entry that can also hold a tag reference. The text is normally shown masked in a
 * password field. When it is exactly a reference to an existing tag ("%%name%%") it is shown
 * plainly in a tag-aware field instead, since it is then a tag name and not a secret. A right
 * click on the password field opens the tag-aware field's tag menu; while that menu is used the
 * tag-aware field is shown (showPasswordField(false)) and afterwards the password field again
 * (showPasswordField(true)). Both fields always hold the same text.
 */
package com.talnoro.utils.genericGUI;

import java.awt.CardLayout;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import com.talnoro.lang.ProviderWithParam;

public class PasswordWithTagAwarePanel extends JPanel {

    /** Says whether a tag of the given name exists. */
    public interface TagNameValidator {
        /** Whether a tag of this name exists. */
        boolean tagExists(String tagName);
    }

    private static final String PASSWORD_CARD = "password"; //$NON-NLS-1$
    private static final String TAG_CARD = "tag"; //$NON-NLS-1$
    /** A text that is a single tag reference, e.g. "%%dbPassword%%". */
    private static final Pattern TAG_REFERENCE = Pattern.compile("%%([^%]+)%%"); //$NON-NLS-1$

    private final CardLayout m_cards = new CardLayout();
    private final JPasswordField m_passwordField = new JPasswordField();
    private final GHTextComponent m_tagField;
    private final TagNameValidator m_validator;
    private boolean m_showPassword = true;
    private boolean m_mirroring;

    /**
     * @param provider makes the tag-aware field: it is asked for a password component with this
     *        panel as parameter
     * @param validator says which tag names exist
     */
    public PasswordWithTagAwarePanel(ProviderWithParam<GHTextComponent> provider, TagNameValidator validator) {
        m_validator = validator;
        m_tagField = provider.get(true, this);
        setLayout(m_cards);
        add(m_passwordField, PASSWORD_CARD);
        add(m_tagField.asComponent(), TAG_CARD);

        X_mirror(m_passwordField, m_tagField.getTextComponent());
        X_mirror(m_tagField.getTextComponent(), m_passwordField);
        m_passwordField.addMouseListener(new PopupAdapter() {
            @Override
            protected void popupPressed(MouseEvent e) {
                showPasswordField(false);
                JTextComponent target = m_tagField.getTextComponent();
                target.dispatchEvent(SwingUtilities.convertMouseEvent(m_passwordField, e, target));
            }
        });
        X_showCard();
    }

    /** Sets the text of both fields. */
    public void setText(String text) {
        m_passwordField.setText(text);
        X_showCard();
    }

    /** The text entered. */
    public char[] getPassword() {
        return m_passwordField.getPassword();
    }

    /** The password field, for listening to edits. */
    public JPasswordField getPasswordField() {
        return m_passwordField;
    }

    /**
     * Shows the masked password field, unless the text is a reference to an existing tag; false
     * shows the tag-aware field.
     */
    public void showPasswordField(boolean show) {
        m_showPassword = show;
        X_showCard();
    }

    /** Whether the text is exactly a reference to a tag that exists. */
    boolean isTagReference(String text) {
        Matcher m = TAG_REFERENCE.matcher(text);
        return m.matches() && m_validator.tagExists(m.group(1));
    }

    private void X_showCard() {
        boolean password = m_showPassword && !isTagReference(new String(m_passwordField.getPassword()));
        m_cards.show(this, password ? PASSWORD_CARD : TAG_CARD);
    }

    /** Copies every edit of from into to. */
    private void X_mirror(final JTextComponent from, final JTextComponent to) {
        from.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                X_copy();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                X_copy();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // attributes only
            }

            private void X_copy() {
                if (m_mirroring) {
                    return;
                }
                m_mirroring = true;
                try {
                    to.setText(from.getText());
                } finally {
                    m_mirroring = false;
                }
            }
        });
    }
}
