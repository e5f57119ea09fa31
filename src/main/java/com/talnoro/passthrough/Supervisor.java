/*
 * Contract for passing a message through according to a component's pass-through settings,
 * reporting failure as GHException.
 */
package com.talnoro.passthrough;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.utils.throwable.GHException;

public interface Supervisor {

    void passThrough( CallingContext context, A3Message message, MessageFormatter formatter, PassThroughProperties properties ) throws GHException;

}
