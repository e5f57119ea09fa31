/*
 * Decides which message nodes a validation walk skips. The constructor turns each rule path into
 * an anchored regular expression. Rules that fail to compile are dropped and reported to the
 * handler. getActionPredicate then prunes any node whose path matches one of the patterns and lets
 * all other nodes through.
 */
package com.talnoro.fieldactions.validate.messageTag;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.lang.Provider;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class DisablePathsStrategy implements MessageActionProcessor.WalkController{
	/**
	 * Receives the original text of each rule whose pattern does not compile.
	 */
	interface InvalidPathHandler {
		void onInvalidPath(String path);
	}

	private final List<Pattern> patterns = new ArrayList<>();
	
	public DisablePathsStrategy(List<String> paths, InvalidPathHandler invalidPathHandler){
	    for (String originalPath : paths) {
	        try {
	            String path = originalPath;
	            // Rules are compared against paths rooted at /, so a relative rule like "a/b"
	            // becomes "/a/b".
	            if (!path.startsWith("/")) {
	                path = "/" + path;
	            }
	            path = processIndexes(path);
	            
	            // A double slash stands for one or more intermediate segments. For example "/a//b"
	            // becomes "/a(/[^/]+)+/b$", which matches "/a/x/b" and "/a/x/y/b" but not "/a/b".
	            path = path.replaceAll("//", "(/[^/]+)+/");
	            
	            //escape empty curly brace pairs
	            path = path.replaceAll("\\{\\}", "\\\\{\\\\}");
	            
	            path = path + "$";
	            
	            Pattern pat = Pattern.compile(path);
	            patterns.add(pat);
	        } catch (PatternSyntaxException pse) {
	            LoggerFactory.getLogger(getClass().getName()).log(Level.WARNING, pse, null);
	            if (invalidPathHandler != null) {
	                invalidPathHandler.onInvalidPath(originalPath);
	            }
	        }
		}
	}
	
	@Override
	public Predicate<FieldAction> getActionPredicate(Provider<String> path) {
		String cp = path.get();
		
		// Any match yields PRUNE, so the order of the patterns does not change the result.
		for (Pattern p : patterns) {
			Matcher m = p.matcher(cp);
			if (m.matches()) {
				return MessageActionProcessor.WalkController.DefaultActionPredicates.PRUNE;
			}
		}
		
		return MessageActionProcessor.WalkController.DefaultActionPredicates.TRUE;
	}
	
	/**
	 * Converts index references in the path from exact values to regular expressions.
	 * index 0 is removed entirely. index 0 is used as
	 * both the root node to refer to the topmost node, and as the first node in an array.
	 * @param path - the path
	 * @return modified path with indices replaced with regular expressions to support a wildcard
	 */
	private String processIndexes(String path){
		String ret = path;
		
		// The lazy match finds each bracket pair separately. For example "/a[1]/b[*]/c[0]" becomes
		// "/a\[1\]/b(\[.+\])?/c".
		Pattern p = Pattern.compile("\\[.+?\\]");
		Matcher m = p.matcher(path);
		StringBuilder sb = null;
		int lastEnd = 0;
		while (m.find()){
			if (sb == null){
				sb = new StringBuilder();
			}
			sb.append(path.substring(lastEnd, m.start()));
			String index = path.substring(m.start() + 1, m.end() - 1).trim(); //trim spaces
			// lastEnd moves past the bracket before the zero check, so a dropped index loses its
			// brackets too.
			lastEnd = m.end();
			if (index.equals("0")){
				//drop index 0
				continue;
			}
			if (index.equals("*")){
				//optionally match an array index
				sb.append("(\\[.+\\])?");
			} else {
				//keep index
				sb.append("\\[");
				// Any other index text is inserted unescaped, so it is read as regular expression
				// syntax.
				sb.append(index);
				sb.append("\\]");
			}
		}
		// With no brackets sb stays null and the path is returned unchanged.
		if (sb != null) {
			sb.append(path.substring(lastEnd));
			ret = sb.toString();
		}
		
		return ret;
	}

}
