package com.alibaba.gov.android.api.zwmonitor;

/**
 * Stand-in for the gov mobile framework's monitor interface: consumers register under a key.
 */
public interface IZWMonitor {

    void registerMonitorConsumer(String key, IMonitorConsumer consumer);
}
