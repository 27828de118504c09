package com.norsato.billing;

import com.meitu.library.application.BaseApplication;
import com.norsato.util.ThreadUtils;

/**
 * Restores all purchases once a purchase made outside a flow is acknowledged.
 */
class RestoreAfterAcknowledgeTask extends ThreadUtils.NamedRunnable {
    private final IabManager manager;

    RestoreAfterAcknowledgeTask(IabManager manager, String name) {
        super(name);
        this.manager = manager;
    }

    @Override
    protected void execute() {
        manager.restorePurchases(BaseApplication.getApplication());
    }
}
