/*
 * Lazily creates the single CustomLicenseManager shared by install and verify, using
 * double-checked locking on a volatile field.
 */
package cn.galtanex.applet.license.core;

import cn.galtanex.applet.license.model.LicenseVerifyParams;

class LicenseManagerHolder {

    private static volatile CustomLicenseManager licenseManager;

    public static CustomLicenseManager getInstance(Class<?> clazz, LicenseVerifyParams params) {
        if (licenseManager == null) {
            synchronized (LicenseManagerHolder.class) {
                if (licenseManager == null) {
                    licenseManager = new CustomLicenseManager(clazz, params);
                }
            }
        }
        // Arguments given on later calls are ignored, so null arguments only work once an instance
        // exists.
        return licenseManager;
    }
}
