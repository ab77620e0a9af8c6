package com.mivorio.dev680484.app751904;

/**
 * Stand-in for the ad service's settings (see AdHelper): where a banner goes.
 */
public final class AdConfig {

    private AdConfig() {

    }

    public enum Position {
        CONTENT
    }
}
