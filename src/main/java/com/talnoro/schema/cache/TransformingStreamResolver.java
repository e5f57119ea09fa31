/*
 * Applies the first matching transformer to the root URI's content and passes every other URI
 * straight to the wrapped resolver. Transformers are first asked to recognise the URI. A definite
 * yes transforms at once, a definite no skips that transformer, and an undecided answer defers it
 * to a content check on the fully read bytes.
 */
package com.talnoro.schema.cache;

import com.talnoro.schema.SchemaSourceTransformerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.IOUtils;

public final class TransformingStreamResolver implements StreamResolver {
	private final StreamResolver resolver;
	private final List<SchemaSourceTransformerFactory> transformers;
	private final URI rootUri;

	public TransformingStreamResolver(StreamResolver resolver, List<SchemaSourceTransformerFactory> transformers, URI rootUri) {
		this.resolver = resolver;
        this.transformers = transformers;
        this.rootUri = rootUri;
    }

	@Override
	public InputStream open(URI uri) throws IOException {
        if (!rootUri.equals(uri)) {
            return resolver.open(uri);
        }

		// Order matters: a URI-based match from any transformer wins before any content is read,
		// even over an earlier undecided one.
		List<SchemaSourceTransformerFactory> contentCheckCandidates = new ArrayList<>();
        for (SchemaSourceTransformerFactory transformer : transformers) {
			Optional<Boolean> result = transformer.getSourceRecogniser().checkURI(uri);
            if (result.isPresent()) {
                if (result.get()) {
                    return transformer.transform(uri, resolver);
                }
            } else {
                contentCheckCandidates.add(transformer);
            }
        }

        if (contentCheckCandidates.isEmpty()) {
            return resolver.open(uri);
        }

        // The root content is read fully into memory once and the stream is closed; a matching
        // transformer then reopens it through the resolver.
        byte[] content;
        try (InputStream contentStream = resolver.open(uri)) {
            content = IOUtils.toByteArray(contentStream);
        }

        for (SchemaSourceTransformerFactory transformer : contentCheckCandidates) {
            if (checkContent(transformer, content)) {
                return transformer.transform(uri, resolver);
            }
        }
        return resolver.open(uri);
    }

    private boolean checkContent(SchemaSourceTransformerFactory transformer, byte[] contents) {
		return transformer.getSourceRecogniser().checkContent(contents);
    }
}
