/*
 * Shows the setup screen built by SetupContent in an edge-to-edge Compose window, after first
 * passing the activity to Entry.show. DEFAULT_FLAGS is a constant 0.
 */
package io.github.talronor.opencmr2;

import android.os.Bundle;

import org.apkvision.port135506.Entry;

import unnamed.SetupContent;
import unnamed.ComposableLambda;
import unnamed.WindowSetupKt;
import unnamed.ComposeBaseActivity;
import unnamed.ActivityContentKt;

public final class SetupActivity extends ComposeBaseActivity {
    public static final int DEFAULT_FLAGS;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry.show runs before enableEdgeToEdge and before the content is set.
        Entry.show(this);
        WindowSetupKt.enableEdgeToEdge(this);
        ActivityContentKt.setContent(this, new ComposableLambda(775390816, true, new SetupContent(this, (byte) 0)));
    }

    static {
        DEFAULT_FLAGS = 0;
    }
}
