/*
 * Immutable pair of the state an animation ended in and the reason it ended; toString prints both
 * for debugging.
 */
package unnamed;

public final class AnimationResult {
   public final AnimState state;
   public final EndReason endReason;

   public AnimationResult(AnimState state, EndReason endReason) {
      this.state = state;
      this.endReason = endReason;
   }

   @Override
   public final String toString() {
      return "AnimationResult(endReason=" + this.endReason + ", endState=" + this.state + ")";
   }
}
