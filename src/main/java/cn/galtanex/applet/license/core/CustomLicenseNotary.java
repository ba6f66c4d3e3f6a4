/*
 * License notary whose signatures are created and checked with SHA256withRSA rather than the base
 * class's engine.
 */
package cn.galtanex.applet.license.core;

import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseNotary;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;

class CustomLicenseNotary extends LicenseNotary {

    /**
     * Sole constructor.
     */
    public CustomLicenseNotary(final KeyStoreParam param) {
        super(param);
    }

    @Override
    protected java.security.Signature getSignatureEngine() {
        try {
            return Signature.getInstance("SHA256withRSA");
        } catch (NoSuchAlgorithmException ex) {
            // Every Java SE platform is required to support SHA256withRSA, so this exception is
            // treated as impossible.
            throw new AssertionError(ex);
        }
    }
}
