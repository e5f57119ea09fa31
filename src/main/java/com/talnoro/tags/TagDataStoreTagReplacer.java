/*
 * Replaces tag references in a string with values looked up in a TagDataStore. Each match is
 * resolved, optionally through an index such as name[2] or name[otherTag], and the substituted
 * text is processed again, so tags inside values are expanded too. When the whole input is a
 * single reference, the raw value is returned, so lists, byte arrays, message nodes and booleans
 * survive. The static substituteTags can limit replacement to tags of given types.
 */
package com.talnoro.tags;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PairValue;
import com.google.common.base.Predicate;

import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;

/**
 * A <code>TagReplacer</code> that uses a <code>TagDataStore</code> to replace
 * tags within strings
 */
public class TagDataStoreTagReplacer implements TagReplacer {
	
	/**
	 * May be null, in which case replaceTags returns its input unchanged.
	 */
	private final TagDataStore store;


	/**
	 * Creates a <code>TagReplacer</code> to replace tags existing within a particular <code>TagDataStore</code>.
	 * @param store the data store which tags must exists in.
	 */
	public TagDataStoreTagReplacer(final TagDataStore store){
		this.store = store;
	}
	
	@Override
	public Object processTaggedString(final String in) throws TagNotFoundException {
		return replaceTags(in, null, null, null);
	}

	@Override
	public Object processTaggedString(final String str, FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceObject) throws TagNotFoundException {
		return replaceTags(str, context, result, sourceObject);
	}


	/**
	 * Replaces the tags in the given string that are contained in the TagDataStore.
	 * @param in the string containing the tags.
	 * @param context - may be null
	 * @param result - may be null
	 * @param sourceObject - may be null
	 * @return the given string with tags replaced.
	 * @throws TagNotFoundException if a tag with the given name is not found in the data store.
	 */
	public Object replaceTags(final String in, FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceObject) throws TagNotFoundException {
		if (store ==  null || in == null)
		{
			return in;
		}
		
		final Matcher tagMatcher = TagUtils.TAG_REFERENCE_PATTERN.matcher(in);
		
		// Matcher.appendReplacement here takes a StringBuffer.
		StringBuffer out = new StringBuffer();

		while (tagMatcher.find())
		{
			// Strips the two-character delimiters from each end, e.g. "%%host%%" gives "host".
			final String tagContents = in.substring(tagMatcher.start() + 2, tagMatcher.end() - 2);
			Object value = resolveTagContents(context, result, sourceObject, tagContents);
			
			// A one-element list is unwrapped, so it substitutes as its element and not as the
			// list's text.
			if(value instanceof List<?>) {
				List<?> list = (List<?>) value;
				if(list.size() == 1) {
					value = list.get(0);
				}
			}
			
			// The input is exactly one reference, so the value itself is returned. Types that are
			// not kept as they are become strings, and null stays null.
			if (in.equals(tagMatcher.group())){
				if (value instanceof List || value instanceof byte[] || value instanceof MessageFieldNode || value instanceof Boolean){
					return value;
				}else {
					return value == null ? null : value.toString();
				}
			}
			// Inside longer text, a null value substitutes as an empty string.
			if (value == null) {
				value = "";
			}
			
			// The value can be a string or a byte[]
			String substituteText;
			if (value instanceof byte[]){
				substituteText = GeneralUtils.toHex((byte[]) value);
			}else{
				// The substituted text is run through replacement again, so a value of "%%b%%" is
				// itself resolved.
				Object processed = processTaggedString(value.toString());
				substituteText = processed == null ? "" : processed.toString();
			}
			
			// Quoting makes any $ or \ in the value literal text rather than group references.
			tagMatcher.appendReplacement(out, Matcher.quoteReplacement(substituteText));
		}
		tagMatcher.appendTail(out);
		
		// The returned value is a String.
		return out.toString();
	}

	/**
	 * Splits the contents into a name and an optional index. For "items[1]" with items = [a, b],
	 * this returns b. An index outside the list gives null. If the base lookup fails or is not a
	 * list, the whole contents are looked up as a plain name.
	 */
	private Object resolveTagContents(FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceObject, String tagContents) throws TagNotFoundException {
		
		PairValue<String, String> nameAndIndex = TagUtils.getNameAndIndex(tagContents);
		String tagName = nameAndIndex.getFirst();
		String indexValue = nameAndIndex.getSecond();
		
		if(indexValue != null) {
			// Called outside the try, so a TagNotFoundException for an unresolvable index
			// propagates rather than falling back.
			int index = parseIndexString(indexValue, tagName, context, result, sourceObject);

			try{
				Object value = getListTagsValue(tagName, context, result, sourceObject);
				if(value instanceof List<?>) {
					if(index < 0 || index >= ((List<?>) value).size()) {
						return null;
					}
					
					return ((List<?>) value).get(index);
				}
			} catch (TagNotFoundException e) {
				// carry on
			}
		}
		
		return store.getValue(tagContents, context, result, sourceObject);
	}

	
	/**
	 * Tries the index as a literal integer first, then resolves it as tag contents and parses that
	 * value. For example, pos = "2" makes items[pos] use index 2. If both fail, a
	 * TagNotFoundException naming "tag[value]" is thrown.
	 */
	private int parseIndexString(String indexValue, String tagName,			FieldActionProcessingContext context,
			final ActionResultCollection result,
			final FieldActionObject sourceObject) {
		try{
			return Integer.parseInt(indexValue);
		} catch (NumberFormatException e1){
			// carry on - it might be a tag
		}
		
		String valueOf = String.valueOf(resolveTagContents(context, result, sourceObject, indexValue));
		try {
			return  Integer.parseInt(valueOf);
		} catch (NumberFormatException e2){
		}
		
		throw new TagNotFoundException(tagName + "[" + valueOf + "]");
	}

	private Object getListTagsValue(String tagName, FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceObject) {
		// For an IndexedTagDataStore, the list is read from its delegate rather than from the
		// indexed store itself.
		if(store instanceof IndexedTagDataStore) {
			TagDataStore nonIndexedTDS = ((IndexedTagDataStore)store).delegate();
			return nonIndexedTDS.getValue(tagName, context, result, sourceObject);
		}
		
		return store.getValue(tagName, context, result, sourceObject);
	}

	
	/**
	 * Replaces the tags in the given string that are contained in the TagDataStore.
	 * @param store  the data store which tags must exists in.
	 * @param taggedString the string containing the tags.
	 * @return the given string with tags replaced.
	 * @throws TagNotFoundException if a tag with the given name is not found in the data store.
	 */
	public static Object processTaggedString(final TagDataStore store, final String taggedString){

		// Unlike the constructor, this helper rejects a null store.
		if (store == null) {
			throw new IllegalArgumentException("store cannot be null");
		}
		TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(store);
		return replacer.processTaggedString(taggedString);
	}
	
	private static final class TypePredicate implements Predicate<Tag> {
		
		private final TagType[] types;

		private TypePredicate(TagType... types) {
			this.types = types;
		}

		@Override
		public boolean apply(Tag t) {
			TagType type = t.getType();
			
			// Enum identity check: the tag matches if its type is any one of the given types.
			for (TagType tt : types) {
				if (tt == type){
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * With no types, every tag is replaced, and String.valueOf turns a null result into "null".
	 * With types, only matching names are replaced, by plain text substitution without recursion.
	 * Non-string values stay as references, and blank values stay unless resolveEmpty is set.
	 */
	public static String substituteTags(final TagDataStore store, String value, boolean resolveEmpty, final TagType... types) {
		if (types.length == 0) {
			// no type filter: replace all tags
			return String.valueOf(new TagDataStoreTagReplacer(store).processTaggedString(value));
		}

		TypePredicate predicate = new TypePredicate(types);
		for (String name : TagUtils.extractTagNames(value, store, predicate)) {
			Object tagValue = store.getValue(name);
			if (tagValue instanceof String) {
				if (resolveEmpty || StringUtils.isNotBlank((String) tagValue)) {
					value = value.replace("%%" + name + "%%", (String) tagValue);
				}
			}
		}
		return value;
	}
}
