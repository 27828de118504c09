package com.norsato.beautymain.data;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Purchase state reported with an apply: 0 VIP or purchased, 1 not bought with a trial left, 2 not
 * bought and no trial.
 */
public class PurchaseState {
    @IntDef({0, 1, 2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }
}
