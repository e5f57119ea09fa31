/*
 * Compiles a small serialisable Order class at test time, packs it into a jar, and loads the jar
 * as a Java object schema source. The source is added to the static schema provider so that the
 * byte array expander, given the source's ID, can resolve Order. A serialised Order is expanded
 * into fields, one field is edited, and the field is collapsed and deserialised through the
 * source's class loader to check the edit. A second test builds a node tree for two objects that
 * point at each other.
 */
package com.talnoro.a3.javaobject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.javaobject.utils.JavaObjectMessageBuilder;
import com.talnoro.a3.javaobject.utils.ObjectPublicFieldAccessorFactory;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A jar's classes become a Java object schema, and the byte array expander registered in plugin.xml
 * turns a serialised object into fields and back.
 */
class JavaObjectExpanderTest {

    /**
     * Both fields are private and reached through getters and setters. Serializable is required
     * for the ObjectOutputStream below.
     */
    private static final String ORDER = "package demo; public class Order implements java.io.Serializable {"
            + " private String item; private int qty;"
            + " public String getItem() { return item; } public void setItem(String v) { item = v; }"
            + " public int getQty() { return qty; } public void setQty(int v) { qty = v; } }";

    @BeforeAll
    static void registry() throws Exception {
        PluginXmlRegistry.load();
    }

    /**
     * Writes the source, compiles it into classes with the JDK compiler, and packs only
     * Order.class into lib/orders.jar. run returns 0 on success, and getSystemJavaCompiler returns
     * null on a runtime without a compiler.
     */
    private static File jar(Path dir) throws Exception {
        Path src = Files.createDirectories(dir.resolve("src/demo")).resolve("Order.java");
        Files.write(src, ORDER.getBytes(StandardCharsets.UTF_8));
        Path classes = Files.createDirectories(dir.resolve("classes"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), src.toString()));
        File jar = dir.resolve("lib/orders.jar").toFile();
        // The lib directory must exist before the jar stream opens.
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
            // The entry name follows the package path, which is how a class loader finds
            // demo.Order inside the jar.
            out.putNextEntry(new JarEntry("demo/Order.class"));
            out.write(Files.readAllBytes(classes.resolve("demo/Order.class")));
        }
        return jar;
    }

    @Test
    void aJarBecomesASchemaAndAnObjectExpandsIntoFieldsAndBack(@TempDir Path dir) throws Exception {
        File jar = jar(dir);
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("id", "orders.jar");
        config.set("uri", jar.toURI().toString());
        SchemaSource source = new JavaObjectSchemaSourceTemplate().create(config, null, null);
        Schema schema = source.refresh(new SchemaWarningHandler());

        Definition order = schema.getDefinitions().getChild("demo.Order");
        // On failure the message lists the definitions that were found.
        assertNotNull(order, String.valueOf(schema.getDefinitions().getChildrenRO()));
        Set<String> fields = new HashSet<>();
        for (AssocDef ad : order.getChildrenRO()) {
            fields.add(ad.getName());
        }
        assertEquals(Set.of("item", "qty"), fields);

        SchemaProvider sp = StaticSchemaProvider.getSchemaProvider();
        // The properties created next resolve schemas through this provider, so the source has to
        // be added first.
        sp.addSource(source);
        FieldExpanderProperties props = FieldExpanderManager.getInstance().createProperties(sp, "javaobject.bytearray.fieldexpander");
        // Points the expander at this source's schema by its ID.
        props.setSchemaName(source.getID());

        // The class comes from the source's loader, since the test's own class path has no
        // demo.Order.
        ClassLoader loader = ((JavaObjectSchemaSource) source).getClassLoader();
        Object o = loader.loadClass("demo.Order").getConstructor().newInstance();
        o.getClass().getMethod("setItem", String.class).invoke(o, "pen");
        o.getClass().getMethod("setQty", int.class).invoke(o, 3);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        // The serialised bytes go into the field as hex, the form its expression takes for a byte
        // array.
        String hex = GeneralUtils.toHex(bytes.toByteArray());
        MessageFieldNode node = MessageFieldNodes.create("payload", hex, NativeTypes.BYTE_ARRAY.getInstance());
        node.setExpression(hex, NativeTypes.BYTE_ARRAY.getInstance());
        IFieldExpander expander = FieldExpanderManager.getInstance().createFieldExpander(props);
        expander.expandField(node, new ExpandSettings(false));

        MessageFieldNode root = node.getChild(0);
        // The root node under the field is named with the simple class name.
        assertEquals("Order", root.getName());
        MessageFieldNode qty = MessageFieldNodes.getNodeAtPath(root, "qty");
        // String.valueOf lets a non-string expression compare as text.
        assertEquals("3", String.valueOf(qty.getExpression()));
        assertEquals("pen", String.valueOf(MessageFieldNodes.getNodeAtPath(root, "item").getExpression()));

        // The new expression keeps qty's own type.
        qty.setExpression("5", qty.getType());
        assertTrue(expander.collapseField(node, new DefaultCollapseSettings(false)));
        byte[] written = GeneralUtils.fromHex(node.getExpression());
        Object back;
        // resolveClass is overridden so deserialisation finds demo.Order through the jar's loader;
        // false skips static initialisation.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(written)) {
            @Override
            protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws java.io.IOException, ClassNotFoundException {
                return Class.forName(desc.getName(), false, loader);
            }
        }) {
            back = in.readObject();
        }
        assertEquals(5, back.getClass().getMethod("getQty").invoke(back));
        assertEquals("pen", back.getClass().getMethod("getItem").invoke(back));
    }

    /**
     * Public fields only, with each class referring to the other, so the objects form a cycle.
     */
    public static class Parent { public Child child; }
    public static class Child { public Parent parent; }

    @Test
    void aChildPointingBackToItsParentGivesANullParentNode() {
        Parent parent = new Parent();
        parent.child = new Child();
        parent.child.parent = parent;

        MessageFieldNode root = JavaObjectMessageBuilder.create(new ObjectPublicFieldAccessorFactory())
                .createObjectNode(MessageFieldNodes.create(), parent, true);

        // The back reference child.parent becomes a null node instead of nesting parent again.
        assertTrue(MessageFieldNodes.getNodeAtPath(root, "child", "parent").isNull());
    }
}
