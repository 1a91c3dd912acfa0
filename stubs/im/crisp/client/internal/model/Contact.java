// Stand-in for the chat SDK's contact (im.crisp:crisp-sdk internals): the ways a visitor can be reached.
package im.crisp.client.internal.model;

public final class Contact {
    public enum Field {
        EMAIL, PHONE
    }
}
