/*
 * Creates a new DotNetObjectFieldExpander for every set of properties, so each expander works on
 * its own properties, including the schema name it may set.
 */
package com.talnoro.a3.dotnetobject.expander;

import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;

/**
 * <p>
 * The field expander factory that creates .Net object field expanders.
 * </p>
 */
public class DotNetObjectFieldExpanderFactory extends AbstractFieldExpanderFactory
{
    @Override
    public IFieldExpander createFieldExpanderInstance( final FieldExpanderProperties properties )
    {
        return new DotNetObjectFieldExpander(properties);
    }
}
