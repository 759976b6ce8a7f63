package com.ss.android.download.api.config;

/**
 * Interface for an option switch to be implemented by custom implementations.
 */
public interface OptionSwitch {
    /**
     * Checks whether the switch is on or off.
     *
     * @param on the input flag.
     * @return true if the switch is on and false if it is off.
     */
    boolean apply(boolean on);
}
