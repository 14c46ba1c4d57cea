package com.draberen.updater;

/**
 * Progress of an update check: checkContinue while it runs, checkComplete when it ends.
 */
public interface UpdateUI {
    void checkComplete();

    void checkContinue();
}
