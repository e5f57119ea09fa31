/*
 * Tag store that tracks separate input and output interface modes and lists the user tags taking
 * part as inputs, as outputs, or at all.
 */
package com.talnoro.tags.user;

import com.talnoro.tags.TagDataStore;

import java.util.List;

public interface UserTagDataStore extends TagDataStore {
	InterfaceMode getInputMode();
	InterfaceMode getOutputMode();
	
	void setInputMode( InterfaceMode mode );
	void setOutputMode( InterfaceMode mode );
	
	List<UserTag> getInputTags();
	List<UserTag> getOutputTags();
	
	List<UserTag> getInputTags( InterfaceMode mode );
	List<UserTag> getOutputTags( InterfaceMode mode );
	
	List<UserTag> getAllUserTags();
}
