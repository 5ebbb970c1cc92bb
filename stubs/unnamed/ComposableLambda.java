/* Stand-in for Compose's composable lambda (renamed library code): builds the content view. */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ComposableLambda implements Function0<Object> {
    public final int key;
    public final boolean tracked;
    public final Function0<?> block;

    public ComposableLambda(int key, boolean tracked, Function0<?> block) {
        this.key = key;
        this.tracked = tracked;
        this.block = block;
    }

    @Override
    public Object invoke() {
        return block.invoke();
    }
}
