// Stand-in for the Google sign-in SDK (a sign-in service that is not rebuilt here): done when a result is at hand at once.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> {
    private final boolean done;

    public OptionalPendingResult(boolean done) { this.done = done; }

    public boolean isDone() { return done; }
}
