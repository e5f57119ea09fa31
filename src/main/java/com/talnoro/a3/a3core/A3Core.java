/*
 * Holds one RunnableTaskQueue shared across the process. The queue is created and started on the
 * first request, and the synchronized getter makes concurrent first callers receive that same
 * started queue.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Registry;
import com.talnoro.utils.RunnableTaskQueue;

/**
 * This class act as a generic help class used by many components
 * of the testing tool.
 */
public class A3Core
{

	private static RunnableTaskQueue m_runnableTaskQueue = null;

	/**
	 * Retrieves the shared runnable task queue, creating and starting it on
	 * first use.
	 *
	 * @return the shared task queue
	 */
	public static synchronized RunnableTaskQueue getRunnableTaskQueue()
	{
		if (m_runnableTaskQueue == null)
		{
			m_runnableTaskQueue = new RunnableTaskQueue("A3TaskQueue");
			m_runnableTaskQueue.startProcessing();
		}

		return m_runnableTaskQueue;
	}

	/**
	 * Returns the extensions registered for the named extension point.
	 *
	 * @param extensionPointID the extension point ID
	 * @return the extensions, empty when there are none
	 */
	public static Iterable<A3Extension> getExtensions(String extensionPointID)
	{
		return A3Registry.getExtensions(extensionPointID);
	}

	/**
	 * Creates the object of the extension with the given unique ID.
	 *
	 * @param extensionID the unique ID of the extension
	 * @return the instance, or null for an unknown ID
	 */
	public static Object getInstance(String extensionID)
	{
		return A3Registry.getInstance(extensionID);
	}

}
