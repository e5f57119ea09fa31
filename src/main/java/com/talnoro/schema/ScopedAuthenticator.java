/*
 * Supplies credentials to Java's networking layer only for requests whose URI matches a registered
 * scope, so a password is not sent to a different host. registerIdentityProvider adds scope and
 * provider pairs in order. On each request, getPasswordAuthentication looks for the first pair
 * whose scheme, host and port match, then asks its provider for the identity selected at that
 * moment. Only USER identities with a password produce a PasswordAuthentication. In every other
 * case, a proxy's request included, the result is null, and no credentials are supplied.
 */
package com.talnoro.schema;

import com.talnoro.identity.IdentityProvider;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.IdentityType;
import com.talnoro.utils.StringUtils;
import com.google.common.base.Preconditions;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * This Authenticator only returns a credential if that credential matches with a scope(URI).
 * In this way, it can prevent wrong credential submit to wrong host.
 */
public class ScopedAuthenticator extends Authenticator {

	/**
	 * The list is searched in registration order, so when scopes overlap the earlier registration
	 * wins.
	 */
	private final List<RegisteredIdentity> registeredIdentities = new ArrayList<>();

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// The requesting URL is the target's even when a proxy asks, so a proxy gets nothing.
		if (getRequestorType() != RequestorType.SERVER) {
			return null;
		}
		URI uri;
		try {
			uri = getRequestingURL().toURI();
		} catch( URISyntaxException e) {
			// A requesting URL that cannot be turned into a URI gets no credentials.
			return null;
		}

		IdentityResource identity = getIdentityInScope(uri);

		if (identity != null && identity.getType() == IdentityType.USER) {
			final String name = identity.getUserSettings().getUsername();
			final String pass = identity.getUserSettings().getPassword();
			// A user identity without a password gives no credentials, while a null username is
			// passed through as it is.
			if (pass != null) {
				return new PasswordAuthentication(name, pass.toCharArray());
			}
		}

		return null;
	}

	/**
	 * Register any identityProvider which only can be provided in a specific scope(URI)
	 */
	public void registerIdentityProvider(URI scope, IdentityProvider identityProvider){
		// Null arguments are silently ignored, so the checkNotNull calls in RegisteredIdentity are
		// never reached from here.
		if (scope!=null && identityProvider!=null){
			registeredIdentities.add(new RegisteredIdentity(scope, identityProvider));
		}
	}

	/**
	 * @return the registered IdentityResource that is in the scope of uri
	 */
	private IdentityResource getIdentityInScope(URI uri){
		for(RegisteredIdentity registeredIdentity : registeredIdentities){
			if(registeredIdentity.isInScope(uri)){
				return registeredIdentity.getIdentity();
			}
		}

		return null;
	}

    /**
     * A tuple of a scope and an {@linkplain IdentityProvider} object. This is used
     * to contain a scoped relationship between an identity and a {@code URI}.
     */
    private static final class RegisteredIdentity {
        private final URI scope;
        private final IdentityProvider identityProvider;

        /**
         * @param scope
         *        the {@code URI} scope to register with {@code identity}.<br>
         *        Must not be {@code null}.
         */
        public RegisteredIdentity(final URI scope, final IdentityProvider identityProvider) {
        	this.scope = Preconditions.checkNotNull(scope);
            this.identityProvider = Preconditions.checkNotNull(identityProvider);

        }

        /**
         * @return The {@linkplain IdentityProvider} object that can be used to
         * provide authentication details for the scope.
         */
        public IdentityResource getIdentity() {
        	// Resolved on every lookup, so a change to the provider's selected identity applies to
        	// later requests.
        	return identityProvider.getSelectedIdentity();
        }

		/**
		 * Check if the scheme/auth/port of selected uri match with those of scope
         *
		 * @return true if in scope, false otherwise
		 */
		public boolean isInScope(URI uri){
			if (
	            (StringUtils.equals(uri.getScheme(), scope.getScheme()) || isHTTPSUpgrade(uri))
			 && StringUtils.equals(uri.getHost(), scope.getHost())
			 && uri.getPort() == scope.getPort()){
				return true;
			}
			return false;
		}

		/**
		 * Allows a HTTP scope to match a HTTPS request to that same scheme.
		 */
		private boolean isHTTPSUpgrade(URI uri){
			// This only works in one direction: an https scope never matches an http request.
			if ("https".equalsIgnoreCase(uri.getScheme()) && "http".equalsIgnoreCase(scope.getScheme())){
				return true;
			}
			else{
				return false;
			}
		}
    }
}
