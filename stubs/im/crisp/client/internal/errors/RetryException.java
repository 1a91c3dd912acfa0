// Stand-in for the chat SDK's retryable failure (im.crisp:crisp-sdk internals): carries the action to try again.
package im.crisp.client.internal.errors;

public final class RetryException extends Exception {
    public final Runnable retry;

    public RetryException(Runnable retry) {
        this.retry = retry;
    }
}
