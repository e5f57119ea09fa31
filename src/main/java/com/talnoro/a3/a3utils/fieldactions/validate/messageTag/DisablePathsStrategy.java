/*
 * Decides, for each message path during validation, whether that path is skipped. Every exception
 * rule is turned into a regular expression once, when the strategy is built. getAction returns
 * ABORT for a path that any pattern matches, and FORCED for all other paths. Rules that do not
 * compile are logged and passed to an optional handler.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.messageTag;

import com.talnoro.a3.a3utils.fieldactions.MessageActionProcessor;
import com.talnoro.lang.Provider;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class DisablePathsStrategy implements MessageActionProcessor.PathValidationStrategy {

    /**
     * Holds one compiled pattern per valid rule; rules that fail to compile are left out.
     */
    private final List<Pattern> patterns = new ArrayList<Pattern>();

    public DisablePathsStrategy(List<String> paths, InvalidPathHandler invalidPathHandler) {

        for (String originalPath : paths) {
            try {
                String path = originalPath;

                // A leading slash is added, so "a/b" and "/a/b" give the same pattern.
                if (!path.startsWith("/")) {
                    path = "/" + path;
                }

                path = processIndexes(path);
                // A "//" stands for one or more intermediate elements; for example, "/a//b"
                // becomes "/a(/[^/]+)+/b".
                path = path.replaceAll("//", "(/[^/]+)+/");
                // A literal "{}" is escaped so the regex engine does not read the braces as a
                // quantifier.
                path = path.replaceAll("\\{\\}", "\\\\{\\\\}");
                path = path + "$";

                final Pattern pat = Pattern.compile(path);
                patterns.add(pat);

            } catch (final PatternSyntaxException pse) {
                // A bad rule is logged and reported, and the loop goes on to compile the remaining
                // rules.
                LoggerFactory.getLogger(this.getClass().getName()).log(Level.WARNING, pse, null);
                if (invalidPathHandler != null) {
                    invalidPathHandler.onInvalidPath(originalPath);
                }
            }
        }
    }

    @Override
    public Action getAction(Provider<String> pathProvider) {
        final String path = pathProvider.get();
        // The first matching pattern decides the result; an empty list forces every path.
        for (final Pattern p : patterns) {
            if (p.matcher(path).matches()) {
                return Action.ABORT;
            }
        }
        return Action.FORCED;
    }

    /**
     * Rewrites each bracketed index: "[0]" is dropped, "[*]" becomes an optional any-index group,
     * and any other index is kept as a literal; for example, "/a[*]/b[2]/c[0]" becomes
     * "/a(\[.+\])?/b\[2\]/c".
     */
    private String processIndexes(String path) {
        String ret = path;
        // The lazy quantifier makes each "[...]" match on its own, not span from the first "[" to
        // the last "]".
        final Pattern p = Pattern.compile("\\[.+?\\]");
        final Matcher m = p.matcher(path);
        StringBuilder sb = null;
        int lastEnd = 0;
        while (m.find()) {
            if (sb == null) {
                sb = new StringBuilder();
            }

            sb.append(path.substring(lastEnd, m.start()));
            String index = path.substring(m.start() + 1, m.end() - 1).trim();
            lastEnd = m.end();
            // an index of [0] is dropped, so the pattern matches the unindexed element
            if (index.equals("0")) {
                continue;
            }
            if (index.equals("*")) {
                sb.append("(\\[.+\\])?");
            } else {
                sb.append("\\[");
                sb.append(index);
                sb.append("\\]");
            }
        }

        // When a path has no brackets, it is returned unchanged.
        if (sb != null) {
            sb.append(path.substring(lastEnd));
            ret = sb.toString();
        }

        return ret;
    }

    /**
     * Receives the original text of each rule whose pattern failed to compile.
     */
    interface InvalidPathHandler {
        void onInvalidPath(String path);
    }
}
