/*
 * Checks the privacy module's register-and-remove cycle against the shared ServiceManager. Loading
 * must put the concrete permission and privacy implementations under their interface names, and
 * unloading must remove both keys so later lookups return null.
 */
package com.alibaba.gov.android.privacy.module;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.gov.android.api.privacy.IPermissionService;
import com.alibaba.gov.android.api.privacy.IPrivacyService;
import com.alibaba.gov.android.privacy.service.permission.PermissionServiceImpl;
import com.alibaba.gov.android.privacy.service.tip.PrivacyServiceImpl;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyModuleTest {

    @Test
    public void loadRegistersBothServicesAndUnloadRemovesThem() {
        ServiceManager services = ServiceManager.getInstance();
        PrivacyModule module = new PrivacyModule();
        module.loadModule();
        // The instanceof checks name the concrete classes, so any other object registered under
        // either key fails here.
        assertTrue(services.getService(IPermissionService.class.getName()) instanceof PermissionServiceImpl);
        assertTrue(services.getService(IPrivacyService.class.getName()) instanceof PrivacyServiceImpl);
        module.unloadModule();
        assertNull(services.getService(IPermissionService.class.getName()));
        assertNull(services.getService(IPrivacyService.class.getName()));
    }
}
