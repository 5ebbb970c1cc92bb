package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Arguments the engine gets besides its data folder: none. */
public final class ArgumentsHolder {
    public static final List ARGUMENTS = CollectionsKt.emptyList();
}
