/*
 * Stand-in for Compose's mutable state (renamed library code): holds one value and tells its
 * listeners of each change, on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Consumer;

public final class MutableValue {
    private volatile Object value;
    private final ArrayList<Consumer<Object>> listeners = new ArrayList<>();

    public MutableValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object newValue) {
        if (Objects.equals(value, newValue)) {
            return;
        }
        value = newValue;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (Consumer<Object> listener : new ArrayList<>(listeners)) {
                listener.accept(newValue);
            }
        } else {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Consumer<Object> listener : new ArrayList<>(listeners)) {
                    listener.accept(value);
                }
            });
        }
    }

    /** Calls the listener now with the current value, and again after each change. */
    public void observe(Consumer<Object> listener) {
        listeners.add(listener);
        listener.accept(value);
    }
}
