/*
 * Builds a small Swing tree with a named toolbar holding a guide-enabled button and a named
 * container that registers its own field. The tree is then wrapped under a root name, and the test
 * checks the paths that were collected. Each path joins the root name, the names of the enclosing
 * named containers and the registered name. The paths come out in the order the components were
 * added.
 */
package com.talnoro.interactiveguides.guideaccessibles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The paths under which a screen's guide accessibles are found.
 */
class GuideAccessiblesTest {

    /** A panel registering a part of its own, as the editor panels do. */
    private static class Container extends JPanel implements GuideAccessibleContainer {
        final JTextField field = new JTextField();

        @Override
        public void registerGuideAccessibles(RegistrationContext context) {
            // The field is registered under a bare name, and the container's name is expected to
            // be added in front of it.
            context.register("location", new GuideAccessible(field));
        }
    }

    @Test
    void pathsFollowNamedContainers() {
        JPanel toolbar = new JPanel();
        GuideAccessibles.setGuideAccessibleContainerName(toolbar, "toolbar");
        JButton add = (JButton) GuideAccessibles.guideEnable(new JButton("Add"), "addTag");
        toolbar.add(add);

        Container container = new Container();
        GuideAccessibles.setGuideAccessibleContainerName(container, "details");
        JPanel content = new JPanel();
        content.add(toolbar);
        content.add(container);

        Map<String, GuideAccessible> found = RegistrationContextRootPanel.wrap(content, "tagEditor").getGuideAccessibles();
        // The key order follows the order in which the components were added: toolbar first, then
        // details.
        assertEquals("[tagEditor/toolbar/addTag, tagEditor/details/location]", found.keySet().toString());
        // assertSame checks that the map holds the original component objects.
        assertSame(add, found.get("tagEditor/toolbar/addTag").getComponent());
        assertSame(container.field, found.get("tagEditor/details/location").getComponent());
    }
}
