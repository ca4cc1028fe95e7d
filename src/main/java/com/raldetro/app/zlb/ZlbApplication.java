/*
 * Starts the app process: onCreate first initialises the framework singletons with the
 * application, then registers each service implementation in the process-wide ServiceManager under
 * its interface's fully qualified name, and finally loads the privacy and UM monitor modules.
 * Order matters because a later registration under the same key takes the place of an earlier one.
 * That is how MyPermissionService, registered after PrivacyModule has loaded, takes over the
 * permission key. Other code reaches these services only by looking up the same names.
 * SplashActivity, for example, asks for the task dispatcher to move on to the main tab page.
 */
package com.raldetro.app.zlb;

import android.app.Application;

import com.alibaba.gov.android.account.UserManagerServiceImpl;
import com.alibaba.gov.android.api.account.IUserManagerService;
import com.alibaba.gov.android.api.moduleservice.IModuleService;
import com.alibaba.gov.android.api.network.IZWHttpService;
import com.alibaba.gov.android.api.picLoader.IPictureLoaderService;
import com.alibaba.gov.android.api.privacy.IPermissionService;
import com.alibaba.gov.android.api.router.IRouterService;
import com.alibaba.gov.android.api.tab.IMainTabService;
import com.alibaba.gov.android.api.task.ITask;
import com.alibaba.gov.android.api.task.ITaskDispatchService;
import com.alibaba.gov.android.common.config.AppConfig;
import com.alibaba.gov.android.foundation.ApplicationAgent;
import com.alibaba.gov.android.foundation.manager.ActivityManager;
import com.alibaba.gov.android.network.ZWHttpServiceImpl;
import com.alibaba.gov.android.picloader.PictureLoaderServiceImpl;
import com.alibaba.gov.android.privacy.module.PrivacyModule;
import com.alibaba.gov.android.router.RouterServiceImpl;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.gov.android.skeleton.entry.launch.MainTabServiceImpl;
import com.alibaba.gov.android.skeleton.entry.launch.TabLaunchHelper;
import com.alibaba.gov.android.skeleton.task.LaunchMainTabTask;
import com.alibaba.gov.android.task.TaskDispatchServiceImpl;
import com.alibaba.gov.android.ummonitor.UMMonitorModule;
import com.alibaba.jupiter.extension.sso.ISSOService;
import com.alibaba.jupiter.extension.sso.SSOServiceManager;
import com.raldetro.zlb.moudlezlb.MyPermissionService;

import java.util.Collections;

/**
 * The app's start: sets up the framework, registers the services and loads the modules.
 */
public class ZlbApplication extends Application {

    /**
     * Runs once per process, before any activity is created, so every service that SplashActivity
     * and the main tab page look up is already registered when they start.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // These run ahead of every registration below; AppConfig is where later code reads values
        // such as appId and baseHost.
        ApplicationAgent.init(this);
        AppConfig.init(this);
        ActivityManager.getInstance().init(this);

        ServiceManager serviceManager = ServiceManager.getInstance();
        serviceManager.registerService(IZWHttpService.class.getName(), new ZWHttpServiceImpl());
        serviceManager.registerService(IRouterService.class.getName(), new RouterServiceImpl());
        serviceManager.registerService(IPictureLoaderService.class.getName(), new PictureLoaderServiceImpl());
        serviceManager.registerService(IUserManagerService.class.getName(), new UserManagerServiceImpl());
        // The dispatcher gets a one-element list, so LaunchMainTabTask is the only task and each
        // startNextTask from the splash leads to the main tab page.
        serviceManager.registerService(ITaskDispatchService.class.getName(),
                new TaskDispatchServiceImpl(Collections.<ITask>singletonList(new LaunchMainTabTask())));

        // Each module is loaded eagerly and then lazily at once, in array order. PrivacyModule's
        // load registers its own permission and privacy services, and the UM module's lazy step
        // hooks its consumer into the monitor service.
        for (IModuleService module : new IModuleService[]{new PrivacyModule(), new UMMonitorModule()}) {
            module.loadModule();
            module.loadModuleLazy();
        }
        // The app's own permission screen replaces the privacy module's.
        serviceManager.registerService(IPermissionService.class.getName(), new MyPermissionService());

        // The SSO manager singleton is both the registered service and the object initialised with
        // the application.
        serviceManager.registerService(ISSOService.class.getName(), SSOServiceManager.getInstance());
        SSOServiceManager.getInstance().init(this);

        // LaunchMainTabTask needs this service to open MainTabActivity. sTabAdapter supplies the
        // tabs that MainTabActivity builds, and without it the activity opens with no tabs.
        serviceManager.registerService(IMainTabService.class.getName(), new MainTabServiceImpl());
        TabLaunchHelper.sTabAdapter = new AppTabAdapter();
    }
}
