/*
 * Full-screen activity that hosts a Compose touch layout screen. onCreate enables edge-to-edge
 * drawing, hides the system bars through an insets controller chosen for the API level, and
 * installs the composable content. The composition field, when non-null, is paused along with the
 * activity and disposed and cleared on destroy.
 */
package io.github.talronor.opencmr2;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import unnamed.ActivityContentKt;
import unnamed.ComposableLambda;
import unnamed.ComposeBaseActivity;
import unnamed.DecorViewHelper;
import unnamed.IndexedAction;
import unnamed.IndexedLambda;
import unnamed.InsetsControllerApi30;
import unnamed.InsetsControllerApi35;
import unnamed.KeyUtils;
import unnamed.MutableValue;
import unnamed.Request;
import unnamed.TouchLayoutContent;
import unnamed.TouchPadOverlay;
import unnamed.WindowSetupKt;

public final class TouchLayoutActivity extends ComposeBaseActivity {
    /**
     * Built once when the class loads and shared by every instance.
     */
    public static final Request themeConfig;
    public TouchPadOverlay composition;

    static {
        IndexedLambda first = new IndexedLambda((byte) 22);
        IndexedAction second = new IndexedAction((byte) 18);
        themeConfig = new Request(first, second, (byte) 23);
    }

    /**
     * Unboxes the held value. A value that is not a Boolean fails with ClassCastException, and a
     * null value fails with NullPointerException on unboxing.
     */
    public static final boolean readBoolean(MutableValue value) {
        return (Boolean) value.getValue();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowSetupKt.enableEdgeToEdge(this);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        DecorViewHelper helper = new DecorViewHelper(decorView);
        int sdk = Build.VERSION.SDK_INT;
        // Pick the insets controller implementation for the running API level
        KeyUtils controller;
        // API 35 and up get their own controller class. API 30 to 34 and older releases share one
        // class and differ only in the byte argument.
        if (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            controller = new InsetsControllerApi35(window, helper, (byte) 1);
        } else if (sdk >= Build.VERSION_CODES.R) {
            controller = new InsetsControllerApi30(window, helper, (byte) 1);
        } else {
            controller = new InsetsControllerApi30(window, helper, (byte) 0);
        }
        // System bars are hidden and their swipe behavior is set before the content is installed.
        controller.hideSystemBars();
        controller.setSwipeBehavior();
        TouchLayoutContent content = new TouchLayoutContent(this, (byte) 1);
        ActivityContentKt.setContent(this, new ComposableLambda(-360695992, true, content));
    }

    @Override
    public final void onDestroy() {
        // Disposed before super.onDestroy and then set to null, so any later pause or destroy sees
        // null and leaves the released object alone.
        TouchPadOverlay composition = this.composition;
        if (composition != null) {
            composition.dispose();
        }
        this.composition = null;
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        TouchPadOverlay composition = this.composition;
        // Paused before the activity's own pause handling runs.
        if (composition != null) {
            composition.releaseTouches();
        }
        super.onPause();
    }
}
