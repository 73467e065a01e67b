// Stand-in for the consent SDK's "not ready" exception (the SDK is not served here).
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {
    public DidomiNotReadyException() {
        super("Consent SDK not ready");
    }
}
