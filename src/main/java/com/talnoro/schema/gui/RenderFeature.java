package com.talnoro.schema.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.google.common.base.Predicate;

/**
 * Contract for added render features to the a schema tree model
 *
 */
public interface RenderFeature extends Predicate<MessageFieldNode>{


	
}
