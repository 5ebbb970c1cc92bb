package unnamed;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/** Kinds 27 and 28: a mapping entry as "name:binding", as SDL's mapping strings and the saved mappings write it. */
public final class EntryFormatter implements Function1<Object, CharSequence> {
    public final byte kind;

    public EntryFormatter(byte kind) {
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(Object entry) {
        Map.Entry mapping = (Map.Entry) entry;
        return mapping.getKey() + ":" + mapping.getValue();
    }
}
