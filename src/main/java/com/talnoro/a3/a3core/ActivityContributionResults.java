/*
 * Builds ActivityContributionResult instances, either from a fixed activity and optional reason or
 * lazily from providers. Whether a proxy is required is never stored; it is worked out on each
 * call from whether the reason is non-null. The deferred path wraps a throwing provider in a
 * DeferredActivity, which runs it at most once, on the first read of either the activity or the
 * reason. It then caches the result, or the exception it threw, for both readers.
 */
package com.talnoro.a3.a3core;

import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.lang.ThrowingProvider;
import com.greenhat.vie.comms.proxy.Proxy;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ActivityContributionResults {

	private ActivityContributionResults() {
		// not to be initialised
	}

	/**
	 * Returns a static {@link ActivityContributionResult} that signals that
	 * a proxy is not required and provides the supplied {@code activity}.
	 *
	 * @param activity the {@link Proxy.Activity} to use
	 * @return the {@link ActivityContributionResult}
	 */
	public static ActivityContributionResult of(Proxy.Activity activity) {
		return of(activity, null);
	}

	/**
	 * <p>
	 * Returns a static {@link ActivityContributionResult} that provides the supplied {@code activity}
	 * and, when the supplied {@code reasonRequired} is null, signals that a proxy is not required.
	 * </p><p>
	 * If {@code reasonRequired} is not null, the {@link ActivityContributionResult} signals that a proxy is required,
	 * and uses {@code reasonRequired} as the value to optionally be reported to the user.
	 * </p>
	 *
	 * @param activity the {@link Proxy.Activity} to use
	 * @param reasonRequired when not null, uses it as the value to optionally be reported to the user
	 * @return the {@link ActivityContributionResult}
	 */
	public static ActivityContributionResult of(Proxy.Activity activity, String reasonRequired) {
		// A null reason becomes a null provider, so getReasonRequired returns null and the result
		// reports that no proxy is required.
		return of(Providers.of(activity), reasonRequired == null ? null : Providers.of(reasonRequired));
	}

	public static ActivityContributionResult of(Provider<Proxy.Activity> activityProvider, Provider<String> requiredProvider) {
		return new ActivityContributionResult() {
			
			@Override
			public Proxy.Activity getActivity() {
				return activityProvider.get();
			}
			
			@Override
			public boolean isProxyRequired() {
				// Reads the reason on every call, so for a deferred result this may be the call
				// that first runs the wrapped provider.
				if (getReasonRequired() != null) {
					return true;
				} else {
					return false;
				}
			}
			
			@Override
			public String getReasonRequired() {
				// A null provider stands for "no reason", which is how the single-argument factory
				// marks a proxy as not required.
				return requiredProvider == null ? null : requiredProvider.get();
			}
		};
	}

	public static ActivityContributionResult deferredContribution(ThrowingProvider<ActivityContributionResult, ProxyRoutingRuleTransportContributor.ContributionException> activityProvider) {
		DeferredActivity da = new DeferredActivity(activityProvider);
		// Both providers read from the same DeferredActivity, so one evaluation of the wrapped
		// provider serves the activity, the reason and isProxyRequired alike.
		return of(da.getActivityProvider(), da.getReasonRequiredProvider());
	}

	static class DeferredActivity {
		private final ThrowingProvider<ActivityContributionResult, ProxyRoutingRuleTransportContributor.ContributionException> activityProvider;
		/**
		 * Set before the wrapped provider runs, so a provider that throws is never retried and
		 * later calls return the cached null result.
		 */
		private boolean initialised;
		ProxyRoutingRuleTransportContributor.ContributionException exception;
		private ActivityContributionResult result;

		private DeferredActivity(ThrowingProvider<ActivityContributionResult, ProxyRoutingRuleTransportContributor.ContributionException> activityProvider) {
			this.activityProvider = activityProvider;
		}
		
		private Provider<Proxy.Activity> getActivityProvider() {
			return new Provider<Proxy.Activity>() {
				@Override
				public Proxy.Activity get() {
					ActivityContributionResult acr = getResult();
					if (acr != null) {
						return acr.getActivity();
					} else {
						return null;
					}
				}
			};
		}

		private Provider<String> getReasonRequiredProvider() {
			return new Provider<String>() {
				@Override
				public String get() {
					ActivityContributionResult acr = getResult();
					if (acr != null) {
						return acr.getReasonRequired();
					} else {
						// The wrapped provider failed, so the result is null: its exception
						// message becomes the reason and the proxy is reported as required, while
						// getActivity returns null.
						if (exception != null) {
							return exception.getLocalizedMessage();
						} else {
							return null;
						}
					}
				}
			};
		}

		/**
		 * Synchronized so that concurrent first reads from the two providers cannot both run the
		 * wrapped provider.
		 */
		final synchronized ActivityContributionResult getResult() {
			if (!initialised) {
				initialised = true;
				try {
					result = activityProvider.get();
				} catch (ProxyRoutingRuleTransportContributor.ContributionException e) {
					exception = e;
					Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
				}
			}
			return result;
		}
	}

}
