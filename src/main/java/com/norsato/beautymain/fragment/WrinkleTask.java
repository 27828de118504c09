package com.norsato.beautymain.fragment;

import com.norsato.util.ThreadUtils;

/** Engine work of the wrinkle screen, off the main thread. */
abstract class WrinkleTask extends ThreadUtils.NamedRunnable {
    final RemoveWrinkleFragment fragment;

    WrinkleTask(RemoveWrinkleFragment fragment, String name) {
        super(name);
        this.fragment = fragment;
    }
}
