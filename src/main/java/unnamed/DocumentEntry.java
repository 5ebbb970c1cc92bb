/*
 * Immutable value describing one document: its id, display name, whether it is a directory, and
 * its size. Two entries are equal only when all four fields match, and hashCode combines the same
 * four fields, so equal entries hash alike. documentId and name must not be null, or equals and
 * hashCode throw.
 */
package unnamed;

public final class DocumentEntry {
  public final String documentId;
  public final String name;
  public final boolean isDirectory;
  public final long size;

  public DocumentEntry(String documentId, String name, boolean isDirectory, long size) {
    this.documentId = documentId;
    this.name = name;
    this.isDirectory = isDirectory;
    this.size = size;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DocumentEntry)) return false;
    DocumentEntry other = (DocumentEntry) o;
    return documentId.equals(other.documentId)
      && name.equals(other.name)
      && isDirectory == other.isDirectory
      && size == other.size;
  }

  @Override
  public int hashCode() {
    int result = documentId.hashCode();
    result = 31 * result + name.hashCode();
    result = HashCodes.mixBoolean(31 * result, 31, isDirectory);
    result = result + Long.hashCode(size);
    return result;
  }

  @Override
  public String toString() {
    return "Entry(documentId=" + documentId + ", name=" + name + ", isDirectory=" + isDirectory + ", size=" + size + ")";
  }
}
