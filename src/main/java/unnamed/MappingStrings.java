package unnamed;

/** The parts of a controller binding: "+a2", "-a2", "a1" or "a1~". */
public final class MappingStrings {
    public static String joinIndex(int index, String prefix) {
        return prefix + index;
    }

    public static String joinWithIndex(String prefix, String suffix, int index) {
        return prefix + index + suffix;
    }
}
