package unnamed;

import java.util.ArrayList;

public final class OffsetIndex {
  public final ArrayList items;
  public final int startIndex;
  public int position;
  public final ArrayList mapping;
  public final LongMap offsetMap;
  public final LazyValue rangeTracker;

  public OffsetIndex(int startIndex, ArrayList data) {
    this.items = data;
    this.startIndex = startIndex;

    // A negative start index is reported but does not stop construction here.
    if (this.startIndex < 0) {
      Log.fail("Invalid start index");
    }

    // Initialize the mapping
    ArrayList mapping = new ArrayList();
    this.mapping = mapping;

    LongMap longTable = new LongMap();

    // Offsets are running sums of the chunk lengths in list order. For example, lengths 3, 5 and 2
    // give offsets 0, 3 and 8.
    int currentOffset = 0;
    int currentItemPosition = 0;
    int size = data.size();
    while (currentItemPosition < size) {
      Chunk chunk = (Chunk) this.items.get(currentItemPosition);
      longTable.set(
        chunk.key,
        new Offset(
          currentItemPosition,
          currentOffset,
          chunk.length
        )
      );
      currentOffset += chunk.length;
      ++currentItemPosition;
    }
    this.offsetMap = longTable;
    this.rangeTracker = new LazyValue(new OffsetIndexInitializer(this));
  }

  /**
   * Sets the length of the entry stored under [key] to [newLength] and moves the offset of every
   * other entry at or after its offset by the change, as long as the result is not negative.
   *
   * @param key The key of the entry to resize.
   * @param newLength The new length of the entry.
   * @return true if an entry is stored under [key], false otherwise.
   */
  public final boolean shiftOffsets(int key, int newLength) {
    Offset track = (Offset) this.offsetMap.get(key);
    if (track == null) return false;

    int startIndex = track.offset;
    // This is the change in length. For example, going from 3 to 7 shifts later offsets by +4.
    int size = newLength - track.length;
    track.length = newLength;

    if (size == 0) {
      return true;
    }

    // Walks the table's control words directly. Each long holds eight control bytes, one per slot.
    Table table = this.offsetMap;
    long[] metadata = table.metadata;
    // This is the index of the last group scanned. When it is negative, no group is scanned.
    int capacityMask = metadata.length - 2;
    if (capacityMask < 0) {
      return true;
    }

    for (int index = 0; index <= capacityMask; index++) {
      long controlWord = metadata[index];
      // Skip groups of eight slots that hold no entry
      if ((~controlWord << 7 & controlWord & 0x8080808080808080L) != 0x8080808080808080L) {
        // Each group has 8 slots, but only 7 are scanned in the last group, where index equals
        // capacityMask.
        int slotCount = 8 - ((~(index - capacityMask)) >>> 31);
        for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
          // A control byte below 0x80 marks a full slot
          if ((0xFFL & controlWord) < 128L) {
            // Slot values are laid out eight per group, so the value index is group * 8 + slot.
            Offset range = (Offset) table.values[(index << 3) + slotIndex];
            int entryOffset = range.offset;
            // Entries that share the resized entry's offset move as well, while the resized entry
            // itself keeps its offset.
            if (entryOffset >= startIndex && range != track) {
              int newStartIndex = entryOffset + size;
              // A shift that would go below zero leaves that entry's offset unchanged.
              if (newStartIndex >= 0) {
                range.offset = newStartIndex;
              }
            }
          }
          // Moves the next slot's control byte into the low eight bits.
          controlWord >>= 8;
        }
        // The 7-slot last group ends the scan.
        if (slotCount != 8) return true;
      }
      if (index == capacityMask) return true;
    }
    return true;
  }
}
