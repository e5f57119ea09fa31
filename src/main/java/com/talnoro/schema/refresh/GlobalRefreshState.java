package com.talnoro.schema.refresh;

import com.talnoro.schema.SchemaProvider;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A mechanism for maintaining some state for a refresh. This final marker is here to indicate some thread safety.
 * <p>
 * This class is internal the schema api. Try not to use it.
 *
 */
public final class GlobalRefreshState{
	/**
	 * Copy-on-write sets let jobs on different threads read and update these ids without extra
	 * locking.
	 */
	private final Set<String> m_failedSources = new CopyOnWriteArraySet<String>();
	private final Set<String> m_refreshSources = new CopyOnWriteArraySet<String>();
	private final SchemaProvider m_provider;
	public GlobalRefreshState(SchemaProvider provider){
		m_provider = provider;
	}
	
	public SchemaProvider getProvider(){
		return m_provider;
	}

	void addFailedSource(String id){
		m_failedSources.add(id);
	}
	
	void removeFailedSource(String id){
		m_failedSources.remove(id);
	}
	
	boolean isFailedSource(String id){
		return m_failedSources.contains(id);
	}
	
	/**
	 * Returns false when the id is already being refreshed, which lets a caller skip a concurrent
	 * duplicate refresh.
	 */
	boolean addRefreshingSource(String id){
		return m_refreshSources.add(id);
	}
	
	void removeRefreshingSource(String id){
		m_refreshSources.remove(id);
	}
}
