package com.talnoro.interactiveguides.guideaccessibles;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The top of a screen for interactive guides: the paths of the guide accessibles inside it begin
 * with its name.
 */
public class RegistrationContextRootPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final String m_name;

    public RegistrationContextRootPanel(String name) {
        super(new BorderLayout());
        m_name = name;
    }

    /**
     * @return a root panel of the given name that shows the component
     */
    public static RegistrationContextRootPanel wrap(JComponent component, String name) {
        RegistrationContextRootPanel root = new RegistrationContextRootPanel(name);
        root.add(component, BorderLayout.CENTER);
        return root;
    }

    /**
     * @return the guide accessibles inside the panel now, by path
     */
    public Map<String, GuideAccessible> getGuideAccessibles() {
        RegistrationContext context = new RegistrationContext(m_name);
        for (Component child : getComponents()) {
            GuideAccessibles.registerAll(child, context);
        }
        return context.getRegistered();
    }
}
