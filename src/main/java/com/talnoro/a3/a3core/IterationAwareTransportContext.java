/*
 * A transport context that can be given a supplier of the current iteration status as an int.
 */
package com.talnoro.a3.a3core;

import java.util.function.IntSupplier;

public interface IterationAwareTransportContext extends TransportContext {

	void setIterationStatusSupplier(IntSupplier iterationStatusSupplier);

}
