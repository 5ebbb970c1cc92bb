/*
 * A Comparator whose ordering depends on kind. Kind 7 sorts by axis number; any other kind sorts
 * files.
 */
package unnamed;

import android.view.InputDevice;

import java.io.File;
import java.util.Comparator;

/** Kind 7 orders motion ranges by axis; kind 10 orders files folders first, then by name ignoring case. */
public final class MotionRangeSelector implements Comparator<Object> {
    public final byte kind;

    public MotionRangeSelector(byte kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        // Every kind other than 7 falls through to the file ordering below.
        if (kind == 7) {
            return Integer.compare(((InputDevice.MotionRange) first).getAxis(), ((InputDevice.MotionRange) second).getAxis());
        }
        File firstFile = (File) first;
        File secondFile = (File) second;
        // Directories sort first: a folder "b" comes before a file "a.txt". Within each group,
        // "Alpha" comes before "beta" because case is ignored.
        if (firstFile.isDirectory() != secondFile.isDirectory()) {
            return firstFile.isDirectory() ? -1 : 1;
        }
        return firstFile.getName().compareToIgnoreCase(secondFile.getName());
    }
}
