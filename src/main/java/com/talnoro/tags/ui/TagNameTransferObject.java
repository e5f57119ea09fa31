/*
 * Serializable object handed out as the drag payload by TagNameTransferable.
 */
package com.talnoro.tags.ui;

import java.io.Serializable;

public class TagNameTransferObject implements Serializable
{

	public TagNameTransferObject(String tagName, String str)
	{

	}
}
