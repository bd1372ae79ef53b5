/*
 * Lifecycle steps that WelviTo forwards to every manager and on to each provider.
 */
package co.welvito.common;

public enum ProviderUpdateAction {
    RESUME, PAUSE, DESTROY
}
