package unnamed;

import org.libsdl.app.SDLActivity;

/** Kind 1: releases the Escape key (111) that Back pressed. */
public final class DelayedKeyRunnable implements Runnable {
    public final byte kind;

    public DelayedKeyRunnable(byte kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        SDLActivity.onNativeKeyUp(111);
    }
}
