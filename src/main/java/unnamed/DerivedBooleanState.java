/*
 * Produces a value for its TransitionModel, chosen by mode: mode 0 yields true while the target
 * differs from the current state, startTimeState holds anything other than Long.MIN_VALUE, or
 * runningState holds true; any other mode returns owner.evaluate().
 */
package unnamed;

public final class DerivedBooleanState implements ValueProducer {
   public final byte mode;
   public final TransitionModel owner;

   public DerivedBooleanState(TransitionModel owner, byte mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final Object produce() {
      byte mode = this.mode;
      TransitionModel owner = this.owner;
      switch (mode) {
         case 0:
            return !Objects2.areEqual(owner.targetState.getValue(), owner.currentState())
                  || owner.startTimeState.getLongValue() != Long.MIN_VALUE
                  || (Boolean) owner.runningState.getValue();
         default:
            return owner.evaluate();
      }
   }
}
