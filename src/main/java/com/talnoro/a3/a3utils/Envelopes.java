package com.talnoro.a3.a3utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *  Provides static methods for creating and manipulating Envelopes.
 */
public class Envelopes {

	private Envelopes(){}

	/**
	 * The shared empty envelope; both parts are null.
	 */
	private static final Envelope NONE = createEnvelope(null, null);

	/**
	 * Create Envelope.
	 */
	public static <T> Envelope<T> create(T header, T body) {
		if(header == null && body == null) {
			return create();
		}

		return createEnvelope(header, body);
	}

	private static <T> Envelope<T> createEnvelope(final T header, final T body) {
		return new Envelope<T>() {
			@Override
			public T getHeader() {
				return header;
			}

			@Override
			public T getBody() {
				return body;
			}
		};
	}

	/**
	 * Reuse the same constant for empty envelopes.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Envelope<T> create() {
		return NONE;
	}


	/**
	 * Returns a List consisting of bodies of passed in envelopes.
	 */
	public static <T> List<T> getBodies(Collection<? extends Envelope<T>> envelopes) {
		// Keeps null bodies; a null collection throws.
		List<T> bodies = new ArrayList<T>(envelopes.size());
		for(Envelope<T> envelope: envelopes) {
			bodies.add(envelope.getBody());
		}
		return bodies;
	}

	/**
	 * Return the same envelope if not nil. Otherwise return an Empty envelope.
	 */
	public static <T> Envelope<T> nilOr(Envelope<T> envelope) {
		return envelope != null? envelope : create();
	}

}
