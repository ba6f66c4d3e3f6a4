/*
 * Thin SM2Engine subclass that only forwards the digest and ciphertext mode to the BouncyCastle
 * constructor, adding no behavior of its own.
 */
package cn.galtanex.applet.common.core.model;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.engines.SM2Engine;

/**
 * 国密 SM2 加解密引擎（BouncyCastle SM2Engine，指定摘要和密文排列方式）
 *
 */
public class StandardSm2Engine extends SM2Engine {

    public StandardSm2Engine(Digest digest, Mode mode) {
        super(digest, mode);
    }
}
