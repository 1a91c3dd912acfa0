// Stand-in for the chat SDK's weak reference (im.crisp:crisp-sdk internals): equal when the referents are the same.
package im.crisp.client.internal.display;

import java.lang.ref.WeakReference;

public final class WeakRef<T> extends WeakReference<T> {
    public WeakRef(T referent) {
        super(referent);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WeakRef && ((WeakRef<?>) other).get() == get();
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(get());
    }
}
