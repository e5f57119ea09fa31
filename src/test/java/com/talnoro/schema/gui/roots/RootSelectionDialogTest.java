package com.talnoro.schema.gui.roots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.roots.RootsModels;

import java.awt.GraphicsEnvironment;
import java.util.Collections;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The root selection dialog lists a schema's roots as a tree split on the root delimiter, starts
 * on the current root, and lets only a root (not a folder) be chosen. Needs a display (CI runs it
 * under xvfb-run); skipped when headless.
 */
class RootSelectionDialogTest {

    private Schema schema;

    @BeforeEach
    void schemaWithRoots() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        schema = SchemaElementFactory.createSchema();
        schema.getRoots().setRootDelimiter("/");
        for (String id : new String[] {"orders/new", "orders/cancel", "status"}) {
            schema.getRoots().addChild(SchemaElementFactory.createRoot(id));
        }
    }

    @Test
    void startsOnTheCurrentRootAndOnlyRootsCanBeChosen() {
        DefaultRootSelectionDialog dialog = new DefaultRootSelectionDialog(null, "orders/cancel", RootsModels.all(schema), "Roots", "Select a root", "All");
        assertEquals("orders/cancel", dialog.getSelectedRoot());
        assertTrue(dialog.getOKButton().isEnabled());

        // the folder "orders" holds two roots and cannot itself be chosen
        TreeModel model = dialog.getJtRoots().getModel();
        RootSelectionNode top = (RootSelectionNode) model.getRoot();
        assertEquals(2, model.getChildCount(top));
        RootSelectionNode orders = (RootSelectionNode) model.getChild(top, 0);
        assertEquals("orders", orders.getName());
        assertEquals(2, model.getChildCount(orders));
        dialog.getJtRoots().setSelectionPath(new TreePath(orders.getPath()));
        assertNull(dialog.getSelectedRoot());
        assertFalse(dialog.getOKButton().isEnabled());
    }

    @Test
    void aModelOfSomeRootsShowsOnlyThoseAndAnUnknownCurrentRootSelectsNothing() {
        Root status = schema.getRoots().getChild("status");
        DefaultRootSelectionDialog dialog = new DefaultRootSelectionDialog(null, "gone", RootsModels.just(schema, Collections.singleton(status)), "Roots", "Select a root", "All");
        assertNull(dialog.getSelectedRoot());
        assertFalse(dialog.getOKButton().isEnabled());
        TreeModel model = dialog.getJtRoots().getModel();
        assertEquals(1, model.getChildCount(model.getRoot()));
    }
}
