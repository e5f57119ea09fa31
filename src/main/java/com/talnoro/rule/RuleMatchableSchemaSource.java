/*
 * Wraps a schema source and reports it matchable only when the wrapped delegate is itself a
 * RuleMatchable that says so; any other delegate gives false.
 */
package com.talnoro.rule;

import com.talnoro.schema.ForwardingSchemaSource;

public abstract class RuleMatchableSchemaSource extends ForwardingSchemaSource implements RuleMatchable{

	@Override
	public boolean isMatchable(){
		if( delegate() instanceof RuleMatchable ) {
			return ((RuleMatchable) delegate()).isMatchable();
		}

		return false;
}


}
