package com.talnoro.records;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RecordLayoutManager {

	/**
	 * Lazy singleton without synchronization; concurrent first calls can each create an instance.
	 */
	private static RecordLayoutManager s_manager = null;
	
	public static RecordLayoutManager getInstance(){
		if (s_manager == null){
			s_manager = new RecordLayoutManager();
		}
		return s_manager;
	}
	
	private final Map<String, String> m_info = new Hashtable<String, String>();
	private final Map<String, RecordLayout> m_layouts = new Hashtable<String, RecordLayout>();
	private final Map<String, List<RecordLayout> > m_types = new Hashtable<String, List<RecordLayout> >();
	
	public void registerRecord(String type, RecordLayout layout) {
		// Layouts and fields share one info map keyed by id, so a field id equal to a layout id
		// overwrites that layout's info.
		m_layouts.put(layout.getId(), layout);
		m_info.put(layout.getId(), layout.getInfo());
		
		// A layout registered twice under one type appears twice in that type's list.
		if (m_types.containsKey(type)) {
			m_types.get(type).add(layout);
		}
		else {
			List<RecordLayout> list = new ArrayList<RecordLayout>();
			list.add(layout);
			
			m_types.put(type, list);
		}
		
		for(RecordField field : layout.getFields()) {
			m_info.put(field.getId(), field.getInfo());
		}
	}
	
	/**
	 * @return the info registered for the id, or the id itself if none is registered
	 */
	public String getInfo(final String id) {
		final String info = m_info.get(id);
		if (info == null){
			return id;
		}
		return info;
	}

	/**
	 * @param layoutID layout id 
	 * 
	 * @return record layout object for the layout id value
	 */
	public RecordLayout getRecordLayout(final String layoutID) {
		return m_layouts.get(layoutID);
	}
	
	/**
	 * @param type layout type
	 * 
	 * @return a list of the record layouts (of a particular type)
	 */
	public List<RecordLayout> getRecordLayouts(String type) {
		// Returns null for a type with no registered layouts, not an empty list.
		return m_types.get(type);
	}
	
	/**
	 * Return all the fields based on the contents and delimiter
	 * 
	 * @param contents field string contents
	 * @param delimeter delimiter string value
	 * 
	 * @return array of fields based on the contents and delimeter
	 */
	public static String[] getFields(String contents, String delimeter) {
		// String.split drops trailing empty strings, so a sentinel is appended and then blanked to
		// keep the final empty field: "a,b," with "," gives ["a","b",""].
		if (contents.endsWith(delimeter)) {
			contents += "__BLANK__";
			// The delimiter is matched as literal text, so characters such as "|" or "."
			// split on themselves.
			final String[] split = contents.split(Pattern.quote(delimeter));
			split[split.length - 1] = "";
			return split;
		}
		return contents.split(Pattern.quote(delimeter));
	}
}
