/*
 * Schema source for the Java Object schema type that builds a schema from the classes in a jar,
 * loading them through a loader built from that jar plus every other jar beside it. refreshSchema
 * returns the schema cached under this source's ID unless the source is stale, and otherwise
 * builds one with JavaObjectSchemaCreator and stores it. The classes to parse come from a .list
 * file next to the jar when one exists, else from iterating the archive. Members are read through
 * an accessor factory fixed at construction, and convertMetaType turns JVM class names into short
 * source-style names.
 */
package com.talnoro.a3.javaobject;

import com.talnoro.a3.javaobject.utils.BeanAccessorFactory;
import com.talnoro.a3.javaobject.utils.ClassLoaderFactoryException;
import com.talnoro.a3.javaobject.utils.CompositeAccessorFactory;
import com.talnoro.a3.javaobject.utils.ConditionalAccessorFactory;
import com.talnoro.a3.javaobject.utils.JarClassIterator;
import com.talnoro.a3.javaobject.utils.JavaObjectParseListener;
import com.talnoro.a3.javaobject.utils.JavaObjectSchemaCreator;
import com.talnoro.a3.javaobject.utils.ObjectMemberAccessor;
import com.talnoro.a3.javaobject.utils.ObjectMemberAccessorFactory;
import com.talnoro.a3.javaobject.utils.ObjectPrivateFieldAccessorFactory;
import com.talnoro.a3.javaobject.utils.ObjectPublicFieldAccessorFactory;
import com.talnoro.a3.javaobject.utils.URISchemaCreatorProvider;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSourceUtils;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class JavaObjectSchemaSource extends AbstractSchemaSource {

    /**
     * Read once when the class is loaded, from a JVM system property; when set, convertMetaType
     * returns null for every input.
     */
    private static boolean dontConvertMetaTypes = Boolean.getBoolean("greenhat.java.object.dontConvertMetaTypes");

    public static final SchemaType JAVA_OBJECT_SCHEMA = new SchemaType("Java Object", GHMessages.JavaObjectSchemaSource_schemaTypeDisplayName); //$NON-NLS-1$

    /**
     * Handed to the factory superclass by JavaObjectSchemaSourceTemplate.
     */
    public static final Collection<String> RESOURCE_EXTENSIONS = Collections.unmodifiableCollection(
            Arrays.asList(new String[]{"jar", "war", "zip"}));

    /**
     * Built once per instance during field initialisation, so the private-field system property is
     * read when the source is constructed.
     */
    private final ObjectMemberAccessorFactory m_accessorFactory = X_createAccessorFactory();

    /**
     * Created lazily and kept for the life of the source; access goes through the synchronized
     * X_getSchemaCreatorProvider.
     */
    private URISchemaCreatorProvider m_schemaCreatorProvider;

    private static final char JVM_ARRAY_IDENTIFIER = '[';

    private static final String JAVA_PACKAGE_SEPERATOR = "."; //$NON-NLS-1$

    /**
     * Constructs the source
     *
     * @param definition
     */
    public JavaObjectSchemaSource(final Config definition) {
        super(definition);
    }

    private ObjectMemberAccessorFactory X_createAccessorFactory(){
        // Bean accessors combined with public field accessors form the default; private field
        // access is added only when the system property below is set.
        ObjectMemberAccessorFactory baf = CompositeAccessorFactory.create(new BeanAccessorFactory(),new ObjectPublicFieldAccessorFactory());

        final String privateFieldClasses = System.getProperty("greenhat.schema.javaobject.privateFields");
        if(privateFieldClasses != null){
            final ConditionalAccessorFactory caf = ConditionalAccessorFactory.create(baf);
            baf = caf;

            final ObjectPrivateFieldAccessorFactory privateFieldFactory = new ObjectPrivateFieldAccessorFactory();
            // Each semicolon-separated entry is registered as a starts-with pattern for the one
            // shared private field factory, so a.b;c.d adds two patterns, while the conditional
            // factory wraps the default one.
            for (final String pattern : privateFieldClasses.split(";")) {
                caf.addStartsWith(pattern, privateFieldFactory);
            }
        }
        return baf;
    }

    @Override
    public SchemaType getType() {
        return JAVA_OBJECT_SCHEMA;
    }

    @Override
    public String convertMetaType(final String metaInfo) {
        if(dontConvertMetaTypes) {
            return null; // To use the node type in the schema
        } else {
            return getShortJavaClassRepresentation(metaInfo);
        }
    }

    /**
     * A Classloader based on this source.
     * @return the classloader or null
     */
    public ClassLoader getClassLoader(){
        // A failure to build the provider is logged and turned into null, so callers must cope
        // with a null loader.
        try {
            return X_getSchemaCreatorProvider().getClassLoader();
        } catch (final ClassLoaderFactoryException e) {
            LoggerFactory.getLogger(getClass().getName()).log(Level.ERROR, "Could not create a class loader for the schema " + e.getMessage());
            return null;
        }
    }

    public ObjectMemberAccessorFactory getAccessorFactory() {
        return m_accessorFactory;
    }

    /**
     * Warnings from the parse listener collect in a local list and reach the handler only after
     * parsing returns; if parse throws, none are reported.
     */
    private Schema X_buildSchema(final SchemaWarningHandler handler)  throws Exception{
        final List<String> warnings = new ArrayList<String>();
        final URISchemaCreatorProvider provider = X_getSchemaCreatorProvider();
        final JavaObjectSchemaCreator creator = new JavaObjectSchemaCreator();

        final JavaObjectParseListener parseListener = new JavaObjectParseListener() {

            @Override
            public void fieldIgnored(final Class<?> container, final ObjectMemberAccessor oma, final String reason) {
                warnings.add(MessageFormat.format(GHMessages.JavaObjectSchemaSource_beenIgnored, new Object[]{reason, container.getName(), oma.getName()}));
            }

            @Override
            public void classProblem(final String className, final String problem) {
                warnings.add(MessageFormat.format(GHMessages.JavaObjectSchemaSource_classNotInclude, new Object[]{className, problem}));
            }
        };
        creator.addJavaObjectParseListener(parseListener);

        // Parses the classes from X_getClassesToLoad with the provider's loader, which was built
        // from this jar and its sibling jars, using the accessor factory chosen at construction.
        final Schema schema = creator.parse(provider.getClassLoader(), X_getClassesToLoad(), getAccessorFactory());

        handler.addWarnings(this, warnings);
        // The schema is named after the source ID, the same key used for the cache.
        schema.setName(getID());
        return schema;
    }


    private Iterable<String> X_getClassesToLoad(){
        Iterable<String> ret = null;
        try{
            // Looks for a class list beside the jar: file:/lib/model.jar becomes
            // file:/lib/model.list. Only a trailing .jar is replaced, so war or zip URIs stay
            // unchanged and skip the list lookup.
            final String listUri = this.getURI().toString().replaceAll("\\.jar$", ".list");
            if (!listUri.equals(this.getURI().toString())) {
                final File f = new File(new URI(listUri));
                ret = X_createClassListIterable(f);
            }
        }catch(final URISyntaxException e){
            LoggerFactory.getLogger(getClass().getName()).log(Level.ERROR, e, "failed to create URI to check for class list", new Object[0]);
        }

        // A missing list file, a non-jar URI or a list that cannot be opened all fall back to
        // every class in the archive.
        return ret == null ? JarClassIterator.create(this.getURI()) : ret;
    }

    /**
     * create an iterable of classnames to load
     *
     * @param file
     *        file containing list of classnames
     *
     * @return iterable of classnames or null if not found
     */
    private Set<String> X_createClassListIterable(final File file) {
        // Null here means fall back to the archive; an empty file instead gives an empty set, so
        // no classes are parsed.
        if (!file.exists()) {
            return null;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            final Set<String> ret = new HashSet<String>();
            String line;
            try {
                while((line = br.readLine()) != null) {
                    line = line.trim();
                    // Blank lines and lines starting with # are skipped after trimming, and the
                    // set drops duplicate class names.
                    if (!(line.equals("") || line.startsWith("#"))) {
                        ret.add(line);
                    }
                }
            } catch (final IOException ioe) {
                // A read error mid-file keeps the names read so far rather than falling back to
                // the archive.
                LoggerFactory.getLogger(getClass().getName()).log(Level.WARNING, ioe, "failed to read all of file: " + file.toString(), new Object[0]);
            }

            return ret;
        } catch (final FileNotFoundException fnfe) {
            LoggerFactory.getLogger(getClass().getName()).log(Level.ERROR, fnfe, "failed to open file: " + file.toString(), new Object[0]);
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (final IOException ex) {}//finalize: ignore
            }
        }
    }

    @Override
    public Schema refreshSchema(final SchemaWarningHandler handler) throws Exception {
        // The cached copy is used only when one exists and the source is not stale; otherwise a
        // fresh build replaces it in the cache.
        final Schema cachedSchema = SchemaSourceUtils.loadSchema(getID());
        if(cachedSchema != null && !isStale()){
            return cachedSchema;
        }
        return X_buildAndCacheSchema(handler);
    }

    private Schema X_buildAndCacheSchema(final SchemaWarningHandler handler) throws Exception{
        final Schema schema = X_buildSchema(handler);
        SchemaSourceUtils.storeSchema(getID(), schema);
        return schema;
    }

    /**
     * Synchronized so concurrent callers share one provider. The loader URIs are this jar first,
     * then every other .jar file in the same directory.
     */
    private synchronized URISchemaCreatorProvider X_getSchemaCreatorProvider(){
        if(m_schemaCreatorProvider ==null){
            final File jarFile = new File(getURI());
            final File jarDirectory = jarFile.getParentFile();

            final File[] files = jarDirectory.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(final File dir, final String name) {
                    if(name.endsWith(".jar") && !new File(dir, name).equals(jarFile)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // E.g. a directory holding a.jar (the source), b.jar and c.jar gives a.jar, then b.jar
            // and c.jar in whatever order listFiles returned them.
            final URI[] uris = new URI[files.length + 1];
            uris[0] = getURI();
            for (int i = 0; i < files.length; i++) {
                uris[i+1] = files[i].toURI();
            }

            m_schemaCreatorProvider = URISchemaCreatorProvider.create(uris);
        }
        return m_schemaCreatorProvider;
    }


    /**
     * Builds a short hand javaclass representation from a source name
     * @param className
     * @return
     */
    private static String getShortJavaClassRepresentation(String className){
        if (className == null) {
            return null;
        }

        // Array names are rewritten first so the package is stripped from the element type:
        // [Ljava.lang.String; becomes java.lang.String[] and then String[].
        className = getJavaSourceArrayName(className);

        final int lastIndex = className.lastIndexOf(JAVA_PACKAGE_SEPERATOR);

        // There is no package to remove, just leave the class name as is
        if(lastIndex == -1){
            return className;
        }

        // java.util.List gives List; a nested name such as a.Outer$Inner keeps Outer$Inner, since
        // only dots split.
        return className.substring(lastIndex + JAVA_PACKAGE_SEPERATOR.length());
    }

    /**
     * Resolves jvm internal names to java source representations
     * of their arrays if necessary
     *
     * e.g. [[D to double[][]
     */
    private static String getJavaSourceArrayName(String className) {

        int depth = 0;

        // Counts leading '[' characters, stopping at the end of the string: [[D gives depth 2.
        while (className.length() > depth && (className.charAt(depth) == JVM_ARRAY_IDENTIFIER)) {
            depth++;
        }

        if (depth > 0) {
            className = className.substring(depth);

            // An object element type written LName; loses its L and ;, and a one-letter primitive
            // code maps to its keyword; anything else is kept as is.
            if (className.endsWith(";") && className.startsWith("L")) { //$NON-NLS-1$ //$NON-NLS-2$
                className = className.substring("L".length(), className.length() - ";".length()); //$NON-NLS-1$
            } else if ("Z".equals(className)) { //$NON-NLS-1$
                className = boolean.class.getName();
            } else if ("B".equals(className)) { //$NON-NLS-1$
                className = byte.class.getName();
            } else if ("C".equals(className)) { //$NON-NLS-1$
                className = char.class.getName();
            } else if ("D".equals(className)) { //$NON-NLS-1$
                className = double.class.getName();
            } else if ("F".equals(className)) { //$NON-NLS-1$
                className = float.class.getName();
            } else if ("I".equals(className)) { //$NON-NLS-1$
                className = int.class.getName();
            } else if ("J".equals(className)) { //$NON-NLS-1$
                className = long.class.getName();
            } else if ("S".equals(className)) { //$NON-NLS-1$
                className = short.class.getName();
            }
            // Appends one [] per level of depth: D at depth 2 becomes double[][].
            className = className + StringUtils.join(Collections.nCopies(depth, "[]"), ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return className;
    }

    /**
     * Checks if the given node type is as array
     *
     * @param type - the node type, may be null
     * @return
     */
    static boolean isArray(final String type) {

        if(type != null) {
            if(type.startsWith(String.valueOf(JVM_ARRAY_IDENTIFIER))) {
                return true;
            }
        }

        return false;
    }


}
