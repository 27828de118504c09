package com.norsato.beautymain.data;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Purchase state reported with an apply: 0 unlocked, 1 not bought with a trial left, 2 no trial.
 */
public class PurchaseControl {
    @IntDef({0, 1, 2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ControlType {
    }
}
