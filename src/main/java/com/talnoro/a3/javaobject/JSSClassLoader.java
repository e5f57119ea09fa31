/*
 * Class loader that, once the usual parent-first lookup in ClassLoader.loadClass fails, tries the
 * class loaders of the Java object schema sources held by the static schema provider in turn and
 * returns the first class found.
 */
package com.talnoro.a3.javaobject;

import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;

import java.io.IOException;
import java.util.Collection;

/*
 * Finds classes through the class loaders of the known Java object schema sources
 */
public class JSSClassLoader extends ClassLoader {

    public JSSClassLoader(ClassLoader parent) throws IOException {
        super(parent);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        final Collection<SchemaSource> sources = StaticSchemaProvider.getSchemaProvider().getSources();

        for (final SchemaSource source : sources) {
            if (source instanceof JavaObjectSchemaSource) {
                try {
                    return ((JavaObjectSchemaSource)source).getClassLoader().loadClass(name);
                } catch (final ClassNotFoundException e) {
                    // maybe the next source?
                }
            }
        }

        // Reached when no source is a Java object source or none of their loaders has the class;
        // the exception carries no message.
        throw new ClassNotFoundException();
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        return super.loadClass(name);
    }
}
