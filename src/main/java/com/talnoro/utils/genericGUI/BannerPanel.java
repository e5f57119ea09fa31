/*
 * The header strip at the top of a dialog: a bold title, a line of explanation below it and an
 * optional icon on the right.
 */
package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class BannerPanel extends JPanel {

    private final JLabel m_title = new JLabel();
    private final JLabel m_subtitle = new JLabel();
    private final JLabel m_icon = new JLabel();

    public BannerPanel() {
        super(new BorderLayout(5, 5));
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Separator.foreground")), //$NON-NLS-1$
                BorderFactory.createEmptyBorder(8, 10, 8, 10)));
        Font font = m_title.getFont();
        if (font != null) {
            m_title.setFont(font.deriveFont(Font.BOLD));
        }
        JPanel text = new JPanel(new BorderLayout(0, 4));
        text.setOpaque(false);
        text.add(m_title, BorderLayout.NORTH);
        text.add(m_subtitle, BorderLayout.CENTER);
        add(text, BorderLayout.CENTER);
        add(m_icon, BorderLayout.EAST);
    }

    /** Sets the bold title. */
    public void setTitle(String title) {
        m_title.setText(title);
    }

    /**
     * Sets the explanation shown below the title. Text spanning several lines is wrapped in HTML
     * so each line shows.
     */
    public void setSubtitle(String subtitle) {
        if (subtitle != null && subtitle.indexOf('\n') >= 0 && !subtitle.startsWith("<html>")) { //$NON-NLS-1$
            subtitle = "<html>" + subtitle.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        }
        m_subtitle.setText(subtitle);
    }

    /** Shows or hides the explanation line. */
    public void setSubtitleVisible(boolean visible) {
        m_subtitle.setVisible(visible);
    }

    /** Sets the icon on the right; null removes it. */
    public void setIcon(Icon icon) {
        m_icon.setIcon(icon);
    }

    /**
     * Collects a banner's title, text and icon so the same banner can be built for each dialog
     * that shows it.
     */
    public static class BannerBuilder {

        private String m_title;
        private String m_text;
        private Icon m_icon;

        /** Sets the title. */
        public BannerBuilder title(String title) {
            m_title = title;
            return this;
        }

        /** Sets the explanation text. */
        public BannerBuilder text(String text) {
            m_text = text;
            return this;
        }

        /** Sets the icon. */
        public BannerBuilder icon(Icon icon) {
            m_icon = icon;
            return this;
        }

        /** Sets the icon from its classpath path. */
        public BannerBuilder iconPath(String path) {
            return icon(GeneralGUIUtils.getIcon(path));
        }

        /** A new banner panel showing what was set; a banner without title shows only its text. */
        public BannerPanel build() {
            BannerPanel panel = new BannerPanel();
            panel.setTitle(m_title);
            panel.setSubtitle(m_text);
            panel.setIcon(m_icon);
            if (m_title == null) {
                panel.m_title.setVisible(false);
            }
            return panel;
        }
    }
}
