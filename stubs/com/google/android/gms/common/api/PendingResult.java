// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services): here the
// result is already known when the call returns, so await() hands it over.
package com.google.android.gms.common.api;

public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
