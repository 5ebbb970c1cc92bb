package io.github.talronor.opencmr2;

import android.os.Bundle;

import org.apkvision.port135506.Entry;

import unnamed.SetupContent;
import unnamed.ch;
import unnamed.wp;
import unnamed.yg;
import unnamed.zg;

public final class SetupActivity extends yg {
    public static final int DEFAULT_FLAGS;

    @Override
    public final void onCreate(Bundle var1) {
        super.onCreate(var1);
        // Entry.show runs before wp.a and before the content is set.
        Entry.show(this);
        wp.a(this);
        zg.a(this, new ch(775390816, true, new SetupContent(this, (byte) 0)));
    }

    static {
        DEFAULT_FLAGS = 0;
    }
}
