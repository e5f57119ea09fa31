/*
 * Records which shared ids one session has referenced. removeAllRefs hands back a copy, then
 * empties the set for reuse.
 */
package com.talnoro.tags.shard;

import java.util.HashSet;
import java.util.Set;

class ShardSessionDataImpl implements ShardSessionData {

	private final Set<Object> refs = new HashSet<Object>();
	
	@Override
	public boolean addRef( Object shard) {
		return refs.add( shard );
	}

	@Override
	public Set<Object> removeAllRefs() {	
		final Set<Object> before = new HashSet<>(refs);
		refs.clear();
		return before;
	}

}
