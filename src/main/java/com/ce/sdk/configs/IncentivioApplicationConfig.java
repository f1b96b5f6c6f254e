package com.ce.sdk.configs;

/**
 * Settings for the SDK's HTTP connections.
 */
public class IncentivioApplicationConfig {

    private static final IncentivioApplicationConfig INSTANCE = new IncentivioApplicationConfig();

    /**
     * Connect, read and write timeout in milliseconds.
     */
    public int HTTP_CONNECTION_TIME_OUT = 30 * 1000;

    private IncentivioApplicationConfig () {
    }

    public static IncentivioApplicationConfig getInstance () {
        return INSTANCE;
    }
}
