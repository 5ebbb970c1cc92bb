/*
 * Implements a mutable Set in two parallel arrays: hashes[i] holds the hash code of values[i],
 * null is stored under hash 0, and only the first count slots are live. Lookups, insertions and
 * removals all go through SharedUtils.indexOfKey, which yields the slot of a present element or
 * the bitwise complement of the slot where a new one belongs; add opens a gap at that slot and
 * removeAt closes one. Mutators compare count before and after their work and throw
 * ConcurrentModificationException if it changed.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.markers.KMutableSet;

public final class HashArraySet implements Collection, Set, KMappedMarker, KMutableSet {
    /**
     * Number of live entries; slots at and beyond it are spare capacity.
     */
    public int count;
    /**
     * Shares SharedUtils's empty arrays until the first add, and again after clear, so an empty
     * set owns no arrays of its own.
     */
    public int[] hashes = SharedUtils.EMPTY_INTS;
    public Object[] values = SharedUtils.EMPTY_OBJECTS;

    /**
     * Removes and returns the element at index, which must be below count; removing the only
     * element resets the set through clear.
     */
    public final Object removeAt(int index) {
        int oldSize = this.count;
        Object[] oldValues = this.values;
        Object removed = oldValues[index];
        if (oldSize <= 1) {
            this.clear();
            return removed;
        }
        int newSize = oldSize - 1;
        int[] oldHashes = this.hashes;
        // The shrunk capacity is 8, or one and a half times the old size once that is above 8:
        // capacity 30 holding 9 entries shrinks, since 9 < 10, to 9 + 4 = 13 slots.
        int newCapacity = 8;
        // Shrink the backing arrays once they are mostly empty
        if (oldHashes.length > 8 && oldSize < oldHashes.length / 3) {
            if (oldSize > 8) {
                newCapacity = oldSize + (oldSize >> 1);
            }
            int[] newHashes = this.hashes = new int[newCapacity];
            this.values = new Object[newCapacity];
            // Entries before index are copied unchanged, then those after it are copied one slot
            // to the left into the smaller arrays.
            if (index > 0) {
                ArrayCopy.copyInts(oldHashes, newHashes, 0, index, 6);
                ArrayCopy.copyObjects(oldValues, this.values, 0, index, 6);
            }
            if (index < newSize) {
                int[] currentHashes = this.hashes;
                int next = index + 1;
                ArraysKt.copyInto(oldHashes, currentHashes, index, next, oldSize);
                ArraysKt.copyInto(oldValues, this.values, index, next, oldSize);
            }
        } else {
            // Without shrinking, the tail after index slides left in place, and the freed last
            // value slot is nulled so the array keeps no reference beyond count.
            if (index < newSize) {
                int next = index + 1;
                ArraysKt.copyInto(oldHashes, oldHashes, index, next, oldSize);
                Object[] currentValues = this.values;
                ArraysKt.copyInto(currentValues, currentValues, index, next, oldSize);
            }
            this.values[newSize] = null;
        }
        if (oldSize != this.count) {
            throw new ConcurrentModificationException();
        }
        this.count = newSize;
        return removed;
    }

    @Override
    public final boolean add(Object object) {
        int oldSize = this.count;
        int index;
        int hash;
        if (object == null) {
            index = SharedUtils.indexOfKey(this, null, 0);
            hash = 0;
        } else {
            hash = object.hashCode();
            index = SharedUtils.indexOfKey(this, object, hash);
        }
        if (index >= 0) {
            return false;
        }
        int insertAt = ~index;
        int[] oldHashes = this.hashes;
        // Grows only when full: sizes below 4 get 4 slots, sizes 4 to 7 get 8, and from 8 on
        // capacity grows by half, so a full set of 8 becomes 12.
        if (oldSize >= oldHashes.length) {
            int newCapacity = 8;
            if (oldSize >= 8) {
                newCapacity = (oldSize >> 1) + oldSize;
            } else if (oldSize < 4) {
                newCapacity = 4;
            }
            Object[] oldValues = this.values;
            int[] newHashes = new int[newCapacity];
            this.hashes = newHashes;
            this.values = new Object[newCapacity];
            if (oldSize != this.count) {
                throw new ConcurrentModificationException();
            }
            if (newHashes.length != 0) {
                // Because the old arrays were full, copying their whole length copies exactly the
                // live entries.
                ArrayCopy.copyInts(oldHashes, newHashes, 0, oldHashes.length, 6);
                ArrayCopy.copyObjects(oldValues, this.values, 0, oldValues.length, 6);
            }
        }
        // Shifts entries from insertAt onward one slot right to open the gap; appending at the end
        // needs no shift.
        if (insertAt < oldSize) {
            int[] currentHashes = this.hashes;
            int next = insertAt + 1;
            ArraysKt.copyInto(currentHashes, currentHashes, next, insertAt, oldSize);
            Object[] currentValues = this.values;
            ArraysKt.copyInto(currentValues, currentValues, next, insertAt, oldSize);
        }
        // The element is written only if count is still the value read at the start.
        int currentSize = this.count;
        if (oldSize == currentSize) {
            int[] currentHashes = this.hashes;
            if (insertAt < currentHashes.length) {
                currentHashes[insertAt] = hash;
                this.values[insertAt] = object;
                this.count = currentSize + 1;
                return true;
            }
        }
        throw new ConcurrentModificationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        int oldSize = this.count;
        int required = collection.size() + oldSize;
        int currentSize = this.count;
        int[] oldHashes = this.hashes;
        boolean changed = false;
        if (oldHashes.length < required) {
            Object[] oldValues = this.values;
            int[] newHashes = this.hashes = new int[required];
            this.values = new Object[required];
            if (currentSize > 0) {
                ArrayCopy.copyInts(oldHashes, newHashes, 0, currentSize, 6);
                ArrayCopy.copyObjects(oldValues, this.values, 0, this.count, 6);
            }
        }
        if (this.count != currentSize) {
            throw new ConcurrentModificationException();
        }
        for (Object object : collection) {
            changed |= this.add(object);
        }
        return changed;
    }

    @Override
    public final void clear() {
        int size = this.count;
        if (size != 0) {
            this.hashes = SharedUtils.EMPTY_INTS;
            this.values = SharedUtils.EMPTY_OBJECTS;
            size = 0;
            this.count = 0;
        }
        if (size != 0) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final boolean contains(Object object) {
        return (object == null ? SharedUtils.indexOfKey(this, null, 0) : SharedUtils.indexOfKey(this, object, object.hashCode())) >= 0;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        for (Object object : collection) {
            if (!this.contains(object)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof Set) {
            if (this.count != ((Set) object).size()) {
                return false;
            }
            try {
                int size = this.count;
                for (int i = 0; i < size; ++i) {
                    Object element = this.values[i];
                    if (!((Set) object).contains(element)) {
                        return false;
                    }
                }
                return true;
            } catch (NullPointerException | ClassCastException exception) {
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int[] hashArray = this.hashes;
        int n = this.count;
        int hash = 0;
        for (int i = 0; i < n; ++i) {
            hash += hashArray[i];
        }
        return hash;
    }

    @Override
    public final boolean isEmpty() {
        return this.count <= 0;
    }

    @Override
    public final Iterator iterator() {
        return new HashArraySetIterator(this);
    }

    @Override
    public final boolean remove(Object object) {
        int index;
        if (object == null) {
            index = SharedUtils.indexOfKey(this, null, 0);
        } else {
            index = SharedUtils.indexOfKey(this, object, object.hashCode());
        }
        if (index >= 0) {
            this.removeAt(index);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        boolean changed = false;
        for (Object object : collection) {
            changed |= this.remove(object);
        }
        return changed;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        boolean changed = false;
        for (int i = this.count - 1; -1 < i; --i) {
            if (!CollectionsKt.contains(collection, this.values[i])) {
                this.removeAt(i);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public final int size() {
        return this.count;
    }

    @Override
    public final Object[] toArray(Object[] objectArray) {
        int size = this.count;
        if (objectArray.length < size) {
            objectArray = (Object[]) Array.newInstance(objectArray.getClass().getComponentType(), size);
        } else if (objectArray.length > size) {
            objectArray[size] = null;
        }
        ArraysKt.copyInto(this.values, objectArray, 0, 0, this.count);
        return objectArray;
    }

    @Override
    public final String toString() {
        if (this.isEmpty()) {
            return "{}";
        }
        StringBuilder stringBuilder = new StringBuilder(this.count * 14);
        stringBuilder.append('{');
        int n = this.count;
        for (int i = 0; i < n; ++i) {
            if (i > 0) {
                stringBuilder.append(", ");
            }
            Object element = this.values[i];
            if (element != this) {
                stringBuilder.append(element);
            } else {
                stringBuilder.append("(this Set)");
            }
        }
        return stringBuilder.append('}').toString();
    }

    @Override
    public final Object[] toArray() {
        return ArraysKt.copyOfRange(this.values, 0, this.count);
    }
}
