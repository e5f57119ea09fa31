/*
 * Stores rules in a Chain trie keyed by the qualified names of a schema node and its ancestors,
 * leaf name first, and looks a node's rules up by climbing its ancestors the same way. Every
 * insertion or removal goes through one private setRule. It first notifies Observable listeners
 * with a RuleIdentity-to-Rule entry, where a null rule means removal, and then updates the trie.
 * Tree walks keep a LinkedList of trie keys pushed at the front, so the list reads from the
 * top-level name down. That order is what isOrphan checks against the schema and what saveState
 * writes as a slash-joined path, which restoreState splits and injects back.
 */
package com.talnoro.rule.strategy;

import com.talnoro.a3.path.QNameUtils;
import com.talnoro.config.Config;
import com.talnoro.lang.Provider;
import com.talnoro.rule.MatchStrategy;
import com.talnoro.rule.QNode;
import com.talnoro.rule.QNodes;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleMatchingContext;
import com.talnoro.rule.RuleMatchingContexts;
import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class QPathMatchingStrategy
        extends Observable
        implements MatchStrategy {

    /**
     * Holds the token array ordered from the top-level name down to the node. equals and hashCode
     * compare the tokens exactly, case included.
     */
    public final static class Path implements com.talnoro.rule.Path {

        private final String[] path;

        Path(final String[] path) {
            this.path = path;
        }

        private Provider<String> asProvider(final String token) {
            return new Provider<String>() {
                @Override
                public String get() {
                    return token;
                }
            };
        }

        @Override
        public int compareTo(final com.talnoro.rule.Path o) {
            // Orders by the slash-joined tokens, ignoring case. A Path of another class fails this
            // cast with ClassCastException.
            final Path path = (Path) o;
            return getPath("/").compareToIgnoreCase(path.getPath("/"));
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Path other = (Path) obj;
            if (!Arrays.equals(path, other.path)) {
                return false;
            }
            return true;
        }

        private String getPath(final String delim) {
            final StringBuilder sb = new StringBuilder();
            for (final String token : path) {
                if (sb.length() != 0) {
                    sb.append(delim);
                }
                sb.append(token);
            }
            return sb.toString();
        }

        @Override
        public String getShortForm() {
            // A one-element array, so the anonymous providers can read the value it has after the
            // loop.
            final Boolean[] hasLocal = new Boolean[] {
                Boolean.FALSE
            };
            // Splits a token into the text before the first brace, the namespace up to the last
            // closing brace, and a non-empty rest. Tokens without that shape count as local names.
            final Pattern p = Pattern.compile("(.*?)\\{(.*)\\}(.+?)");
            final List<Provider<String>> tokens = new ArrayList<Provider<String>>();
            final Map<String, Integer> namespaces = new HashMap<String, Integer>();
            for (final String token : path) {
                final Matcher m = p.matcher(token);
                if (m.matches()) {
                    if (!namespaces.containsKey(m.group(2))) {
                        namespaces.put(m.group(2), namespaces.size());
                    }
                    // Rendering is deferred in a Provider because the prefix depends on every
                    // token. Namespaces are numbered by first appearance, and the prefix is
                    // dropped only when no token is local and only one namespace occurs. For
                    // example, {u}a, {u}b gives a/b; {u}a, {v}b gives ns0:a/ns1:b; {u}a, c gives
                    // ns0:a/c.
                    tokens.add(new Provider<String>() {
                        private String filter(final String namespace) {
                            if (!hasLocal[0] && namespaces.size() == 1) {
                                return "";
                            }
                            return "ns" + namespaces.get(namespace) + ":";
                        }

                        public String get() {
                            return m.group(1) + filter(m.group(2)) + m.group(3);
                        }
                    });
                } else {
                    tokens.add(asProvider(token));
                    hasLocal[0] = true;
                }
            }
            final StringBuilder sb = new StringBuilder();
            for (final Provider<String> token : tokens) {
                if (sb.length() != 0) {
                    sb.append("/");
                }
                sb.append(token.get());
            }
            return sb.toString();
        }

        @Override
        public String getToolTipText() {
            // Puts each token after the first on its own line and bolds namespaces. For example,
            // {u}a, b becomes <html><b>{u}</b>a<br>&nbsp;/b</html>.
            return "<html>"+getPath("<br>&nbsp;/").replace("{", "<b>{").replace("}", "}</b>")+"</html>";
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + Arrays.hashCode(path);
            return result;
        }

        @Override
        public boolean isMatchStrategy(final MatchStrategy strategy) {
            return strategy instanceof QPathMatchingStrategy;
        }
    }

    /**
     * Weakly immutable key for the store that contains both the rule path and the context.
     */
    public static final class RuleIdentity {

        private final com.talnoro.rule.Path m_path;
        private final Collection<RuleMatchingContext> m_context;

        public RuleIdentity(final com.talnoro.rule.Path path, final Collection<RuleMatchingContext> contexts) {
            m_path = path;
            // The wrapper is a read-only view, not a copy, so later changes to the passed
            // collection show through here.
            m_context = Collections.unmodifiableCollection(contexts);
        }

        public com.talnoro.rule.Path getPath() {
            return m_path;
        }

        public Collection<RuleMatchingContext> getContext() {
            return m_context;
        }

        @Override
        public int hashCode() {
            // Hashes the path only. equals also compares contexts by the equal-or-supertype
            // relation, which no hash can follow, and identities that are equal always have equal
            // paths, so this stays consistent with equals.
            final int prime = 31;
            int result = 1;
            result = prime * result + (m_path == null ? 0 : m_path.hashCode());
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            if (!m_path.equals(((RuleIdentity) obj).getPath())) {
                return false;
            }
            // Are the two sets equal according to the "is equal or super type"
            // rule?
            if (m_context.size() != ((RuleIdentity) obj).getContext().size()) {
                return false;
            }
            // Once the sizes match, each context here needs a counterpart in the other identity
            // that is equal to it or a supertype of it.
            for (final RuleMatchingContext ctx : m_context) {
                boolean exists = false;
                for (final RuleMatchingContext context : ((RuleIdentity) obj).getContext()) {
                    if (context.isEqualOrSupertype(ctx)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Inverse of ENCODE: the no-name() marker turns back into the empty name, and doubled slashes
     * turn into single ones.
     */
    private static final Function<String, String> DECODE = new Function<String, String>() {
        @Override
        public String apply(final String from) {
            return "no-name()".equals(from) ? "" : from.replace("//", "/");
        }
    };

    private static final String ELEMENT_NAME = "match";
    /**
     * Escapes one name for the slash-joined path: slashes are doubled, and an empty or null name
     * becomes no-name(). For example, a/b and the empty name join as a//b/no-name().
     */
    private static final Function<String, String> ENCODE = new Function<String, String>() {
        @Override
        public String apply(final String from) {
            return StringUtils.isNotEmpty(from) ? from.replace("/", "//") : "no-name()";
        }
    };

    private final static String ATTRIBUTE_MATCH = "path";

    /**
     * Climbs from the node through same-schema parents. Each name is injected one trie level
     * deeper and pushed onto the front of forwardPath, so the trie is keyed leaf first while
     * forwardPath ends up top-level first. Returns the trie node reached at the topmost ancestor,
     * which stands for the whole path.
     */
    private static Chain createChain(QNode node, Chain chain, Deque<? super String> forwardPath) {
        while (node != null) {
            final String name = getNonNullName(node);
            forwardPath.push(name);
            chain = chain.inject(name);
            node = node.getSameSchemaParent();
        }
        return chain;
    }

    /**
     * Descends the trie while climbing getParent, unlike createChain. It stops at a trie node
     * without children or when the node runs out. For example, with rules under c then b, a node c
     * whose parent is b returns b's rules even if b has further parents. A name missing from the
     * trie yields null. Running out of parents at a node that has children returns that node's
     * rules, which may be empty.
     */
    private static Collection<Rule> getRules(QNode node, Chain chain) {
        while (node != null && chain != null && chain.hasMoreLinks()) {
            final String name = getNonNullName(node);
            chain = chain.getChain(name);
            node = node.getParent();
        }

        if (chain != null) {
            return chain.getRules();
        }

        return null;
    }

    /**
     * Maps <code>null</code> names to an empty string so they can be used as {@link Chain} keys.
     */
    private static String getNonNullName(QNode node) {
        final String name = QNameUtils.getQName(node, QNodes.VALUE, null);
        return name != null ? name : "";
    }

    /**
     * volatile so that a trie swapped in by restoreState is visible to threads that read root
     * afterwards.
     */
    private volatile Chain root = new Chain();

    @Override
    public void deleteWhere(final Predicate<RuleMatchingContext> predicate) {
        deleteWhere(root, new LinkedList<String>(), predicate);
    }

    private void deleteWhere(final Chain node, final LinkedList<String> path, final Predicate<RuleMatchingContext> predicate) {
        // Contexts are copied into a separate set first, because setRule removes entries from this
        // node's rule map, and contexts from the rules, while the loop runs.
        final Set<RuleMatchingContext> types = new HashSet<RuleMatchingContext>();
        for (final Rule r : node.getRules()) {
            types.addAll(r.getContexts());
        }

        for (final RuleMatchingContext ctx : types) {
            if (predicate.apply(ctx)) {
                // Each matching context triggers its own removal notification with a null rule.
                setRule(node, null, path, RuleMatchingContexts.asSet(ctx));
            }
        }

        for (final Map.Entry<String, Chain> entry : node.getChildren()) {
            // Pushing keys at the front turns this leaf-first trie walk into a top-level-first
            // path, the order that createChain produces.
            path.push(entry.getKey());
            deleteWhere(entry.getValue(), path, predicate);
            path.pop();
        }
    }

    @Override
    public void deleteOrphans(final Iterable<QNode> schema) {
        deleteOrphans(schema, root, new LinkedList<String>());
    }

    private void deleteOrphans(final Iterable<QNode> schema, final Chain node, final LinkedList<String> path) {
        if (!node.getRules().isEmpty()) {
            if (isOrphan(schema, path)) {
                // Removes the rules keyed by a context equal to, or a supertype of, one in the
                // DEFAULT set, and listeners are notified of the removal.
                setRule(node, null, path, RuleMatchingContexts.DEFAULT.asSet());
            }
        }

        for (final Map.Entry<String, Chain> entry : node.getChildren()) {
            path.push(entry.getKey());
            deleteOrphans(schema, entry.getValue(), path);
            path.pop();
        }
    }

    @Override
    public Config saveState(Config factory) {
        // Writes one flat list of match entries under a qpath child, each holding its slash-joined
        // path and one rule's saved state. A trie node with several rules gives several entries
        // with the same path.
        final Config save = factory.createNew(getID());
        saveState(factory, save, root, new LinkedList<String>());
        return save;
    }

    private void saveState(Config factory, Config parent, Chain chain, LinkedList<String> path) {
        if (!chain.getRules().isEmpty()) {
            for (final Rule rule : chain.getRules()) {
                final Config match = factory.createNew(ELEMENT_NAME);
                match.set(ATTRIBUTE_MATCH, join(path));
                match.addChild(rule.saveState(factory));
                parent.addChild(match);
            }
        }

        for (final Map.Entry<String, Chain> entry : chain.getChildren()) {
            path.push(entry.getKey());
            saveState(factory, parent, entry.getValue(), path);
            path.pop();
        }
    }

    private String getID() {
        return "qpath";
    }

    @Override
    public Collection<Rule> getRules(final QNode node) {
        return getRules(node, root);
    }

    @Override
    public boolean hasOrphanRules(final Iterable<QNode> schema) {
        return hasOrphanRules(schema, root, new LinkedList<String>());
    }

    private boolean hasOrphanRules(final Iterable<QNode> schema, final Chain node, final LinkedList<String> path) {
        if (!node.getRules().isEmpty()) {
            if (isOrphan(schema, path)) {
                return true;
            }
        }

        for (final Map.Entry<String, Chain> entry : node.getChildren()) {
            path.push(entry.getKey());
            // The finally pop keeps the shared path balanced when the recursion returns true
            // early.
            try {
                if (hasOrphanRules(schema, entry.getValue(), path)) {
                    return true;
                }
            } finally {
                path.pop();
            }
        }
        return false;
    }

    @Override
    public boolean hasRules() {
        // size counts trie nodes that hold at least one rule, not the rules themselves, which is
        // enough for a non-empty check.
        if (size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * A path is orphaned when some name along it matches no node's qualified name at that schema
     * level, and only the first matching node is followed. The empty path, the root, is never
     * orphaned. For example, [a, b] survives only if a top-level node a has a child b.
     */
    private boolean isOrphan(final Iterable<QNode> nodes, final List<String> path) {
        if (path.isEmpty()) {
            return false;
        }
        for (final QNode node : nodes) {
            if (path.get(0).equals(QNameUtils.getQName(node, QNodes.VALUE, null))) {
                return isOrphan(node.getChildren(), path.subList(1, path.size()));
            }
        }
        return true;
    }

    private String join(final Iterable<String> path) {
        final StringBuilder sb = new StringBuilder();
        for (final String name : path) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(ENCODE.apply(name));
        }
        return sb.toString();
    }

    @Override
    public void restoreState(final Config config) {
        // The trie is reset first, so a config without a qpath child leaves no rules. The old
        // rules go without removal notifications, while each restored rule is announced through
        // setRule.
        root = new Chain();
        final Config load = config.getChild(getID());
        if (load != null) {
            setFromConfigChain(load);
        }
    }

    private void setFromConfigChain(final Config parent) {
        for (final Config config : parent.getChildrenCalled(ELEMENT_NAME)) {
            // Match entries without a rule child are skipped. The rule reads its state from the
            // match entry itself and is stored under its own contexts.
            if (config.getChild("rule") != null) {
                final Rule rule = new Rule();
                rule.restoreState(config);
                final List<String> path = split(config.getString(ATTRIBUTE_MATCH));
                setRule(root.inject(path), rule, path, rule.getContexts());
            }
        }
    }

    private void setRule(final Chain chain, final Rule rule, final Collection<String> path, final Collection<RuleMatchingContext> ctxs) {
        setRule(chain, rule, path.toArray(new String[path.size()]), ctxs);
    }

    private void setRule(final Chain chain, final Rule rule, final String[] path, final Collection<RuleMatchingContext> ctxs) {
        // Observers are notified before the trie is updated: the trie takes the contexts out of a
        // displaced rule, and listeners find that rule's entry by the contexts it still holds.
        setChanged();
        notifyObservers(new Map.Entry<RuleIdentity, Rule>() {

            RuleIdentity identity = new RuleIdentity(createPath(path), ctxs);

            @Override
            public RuleIdentity getKey() {
                return identity;
            }

            @Override
            public Rule getValue() {
                return rule;
            }

            @Override
            public Rule setValue(Rule value) {
                // The entry is read-only for listeners.
                throw new UnsupportedOperationException(QPathMatchingStrategy.class.getName());
            }

        });

        chain.setRule(ctxs, rule);
    }

    @Override
    public void setRule(final com.talnoro.rule.Path path, final Rule rule, final Collection<RuleMatchingContext> ctxs) {
        // Only this class's Path is accepted. Its tokens run top-level first, and inject reverses
        // them to reach the leaf-first trie node.
        final Path local = (Path) path;
        setRule(root.inject(Arrays.asList(local.path)), rule, local.path, ctxs);
    }

    @Override
    public void setRule(final QNode node, final Rule rule, final Collection<RuleMatchingContext> ctxs) {
        final LinkedList<String> path = new LinkedList<String>();
        // createChain fills path while it builds the chain, so the path is complete before the
        // notification is built from it.
        setRule(createChain(node, root, path), rule, path, ctxs);
    }

    private int size() {
        return size(root);
    }

    private int size(final Chain link) {
        int numOfRules = link.getRules().isEmpty() ? 0 : 1;
        for (Chain next : link.getChains()) {
            numOfRules += size(next);
        }
        return numOfRules;
    }

    /**
     * Cuts the string at each separator that indexOfSkippingDoubleEscapes reports and decodes
     * every piece; a trailing separator adds no empty piece. For example, a/b gives [a, b], a/
     * gives [a], and no-name() gives the empty name.
     */
    private List<String> split(String path) {
        final List<String> list = new LinkedList<String>();
        for (int index = 0; (index = com.talnoro.utils.StringUtils.indexOfSkippingDoubleEscapes(path, '/', 0)) != -1; path = path.substring(index)) {
            // index++ steps past the separator, so the update clause resumes right after it.
            list.add(DECODE.apply(path.substring(0, index++)));
            if (path.length() == index) {
                return list;
            }
        }
        list.add(DECODE.apply(path));
        return list;
    }

    @Override
    public String toString() {
        return String.format("%s:root=%s", getClass().getName(), root);
    }

    public static Path createPath(String[] path) {
        return new Path(path);
    }

}
