/*
 * Source decorator that builds the wrapped source's Response and wraps it in an OffsetResponse
 * carrying offsetUs. Equality and hashCode use both the source and the offset, so wrappers of
 * equal sources with different offsets are not equal.
 */
package unnamed;

public final class OffsetSource implements Source {
  public final Source source;
  public final long offsetUs;

  public OffsetSource(AnimationSpec source, long offsetUs) {
    this.source = source;
    this.offsetUs = offsetUs;
  }

  @Override
  public Response create(Request params) {
    Response response = source.create(params);
    return new OffsetResponse(response, offsetUs);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof OffsetSource)) return false;
    OffsetSource other = (OffsetSource) obj;
    return other.offsetUs == offsetUs && Objects2.areEqual(other.source, source);
  }

  @Override
  public int hashCode() {
    return source.hashCode() * 31 + Long.hashCode(offsetUs);
  }
}
