package com.alibaba.gov.android.api.moduleservice;

/**
 * Stand-in for the gov mobile framework's module interface.
 */
public interface IModuleService {

    void loadModule();

    void loadModuleLazy();

    void unloadModule();
}
