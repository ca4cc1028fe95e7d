/*
 * Registers the permission-request service and the privacy-policy service with ServiceManager when
 * the module loads, each keyed by its interface's class name. Other modules then look each service
 * up by that name. Unloading removes both entries under the same keys, and lazy loading does
 * nothing.
 */
package com.alibaba.gov.android.privacy.module;

import com.alibaba.gov.android.api.moduleservice.IModuleService;
import com.alibaba.gov.android.api.privacy.IPermissionService;
import com.alibaba.gov.android.api.privacy.IPrivacyService;
import com.alibaba.gov.android.privacy.service.permission.PermissionServiceImpl;
import com.alibaba.gov.android.privacy.service.tip.PrivacyServiceImpl;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;

/**
 * 隐私合规插件初始化类
 *
 */
public class PrivacyModule implements IModuleService {

    @Override
    public void loadModule() {
        //注册权限索取服务
        ServiceManager.getInstance().registerService(IPermissionService.class.getName(), new PermissionServiceImpl());
        //注册隐私政策服务
        ServiceManager.getInstance().registerService(IPrivacyService.class.getName(), new PrivacyServiceImpl());

    }

    @Override
    public void loadModuleLazy() {
    }

    @Override
    public void unloadModule() {
        ServiceManager.getInstance().unRegisterService(IPrivacyService.class.getName());
        ServiceManager.getInstance().unRegisterService(IPermissionService.class.getName());
    }

}
