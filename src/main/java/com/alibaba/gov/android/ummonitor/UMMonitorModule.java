/*
 * Module hook that, when loaded lazily, registers a UMConsumer with the IZWMonitor service under
 * the key "3", so monitoring data reaches Umeng. Eager loading and unloading do nothing.
 */
package com.alibaba.gov.android.ummonitor;

import com.alibaba.gov.android.api.moduleservice.IModuleService;
import com.alibaba.gov.android.api.zwmonitor.IZWMonitor;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;

public class UMMonitorModule implements IModuleService {

  private static final String TAG = UMMonitorModule.class.getName();

  /**
   * Key under which the Umeng consumer is registered with the monitor.
   */
  private static final String UM_KEY = "3";

  @Override
  public void loadModule() {

  }

  @Override
  public void loadModuleLazy() {
    IZWMonitor monitor = (IZWMonitor) ServiceManager.getInstance()
        .getService(IZWMonitor.class.getName());
    // When no monitor service is registered, no consumer is added and no data reaches Umeng.
    if (null != monitor) {
      monitor.registerMonitorConsumer(UM_KEY, new UMConsumer());
    }
  }

  @Override
  public void unloadModule() {

  }

}
