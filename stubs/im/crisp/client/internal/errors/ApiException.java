// Stand-in for the chat SDK's server error (im.crisp:crisp-sdk internals); the message is the server's error code.
package im.crisp.client.internal.errors;

public final class ApiException extends Exception {
    public ApiException(String code) {
        super(code);
    }
}
