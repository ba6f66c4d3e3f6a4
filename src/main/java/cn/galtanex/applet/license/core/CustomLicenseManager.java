package cn.galtanex.applet.license.core;

import cn.galtanex.applet.common.utils.DateUtil;
import cn.galtanex.applet.license.LicenseUtil;
import cn.galtanex.applet.license.model.LicenseCheckModel;
import cn.galtanex.applet.license.model.LicenseVerifyParams;

import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseContentException;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseNotary;
import de.schlichtherle.license.NoLicenseInstalledException;
import de.schlichtherle.xml.GenericCertificate;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * License manager that signs and verifies through CustomLicenseNotary and checks the license's
 * extra hardware data against the server's.
 */
@SuppressWarnings("all")
public class CustomLicenseManager extends LicenseManager {

    /**
     * Shared by all instances; built by the first constructor call from that instance's key store
     * parameter and reused afterwards.
     */
    private static LicenseNotary licenseNotary;

    /**
     * Server hardware data compared with the license; created empty on first validation if still
     * null.
     */
    private static LicenseCheckModel licenseCheckModel;

    private static final Logger log = LoggerFactory.getLogger(CustomLicenseManager.class);

    public CustomLicenseManager(Class<?> clazz, LicenseVerifyParams params) {
        super(LicenseUtil.licenseParam(clazz, params));
        if (licenseNotary == null) {
            licenseNotary = new CustomLicenseNotary(getLicenseParam().getKeyStoreParam());
        }
    }

    /**
     * 从文件安装许可证密钥。
     * 任何未存储在许可证密钥文件中的优先级偏好都将丢失，
     * 即存储在{@link #getLicenseParam() licen Param}上相应首选项名称下的所有首选项。
     *
     * @param path 证书路径
     * @return LicenseContent
     * @throws Exception 异常
     */
    public synchronized LicenseContent install(final String path) throws Exception {
        LicenseNotary licenseNotary = getLicenseNotary();
        // 读取证书文件
        byte[] bytes = IOUtils.toByteArray(LicenseUtil.streamByPath(path));
        return install(bytes, licenseNotary);
    }


    /**
     * Creates and returns a new license key store from the given
     * {@code content} and stores it into the wrapped
     * {@link LicenseNotary}.
     * The encoded certificate is returned as a byte array.
     *
     * @see #install(byte[], LicenseNotary)
     */
    @Override
    protected synchronized byte[] create(LicenseContent content, LicenseNotary notary)
            throws Exception {
        // Content is initialized, then dates and consumer type are checked, before it is signed.
        initialize(content);
        this.validateCreate(content);
        final GenericCertificate certificate = licenseNotary.sign(content);
        return getPrivacyGuard().cert2key(certificate);
    }


    /**
     * Installs the license key from the given byte array.
     * Any preferences which have not been stored in the license key
     * will be lost, i.e. all preferences which have been
     * {@linkplain LicenseParam#getPreferences() stored} under the corresponding
     * preferences subject.
     *
     * @param encoded the license key as a byte array.
     * @param notary  the wrapped {@link LicenseNotary} to
     *                verify the license key.
     * @return The license content.
     * @throws LicenseContentException If the key store is invalid or if the
     *                                 {@code notary} is unable to verify the license key.
     */
    @Override
    protected synchronized LicenseContent install(
            final byte[] encoded,
            final LicenseNotary notary)
            throws Exception {
        // Order: decode, verify the signature, validate content and hardware, check the hardware
        // signature, and only then store the key and certificate; a failure at any step stores
        // nothing.
        final GenericCertificate certificate = getPrivacyGuard().key2cert(encoded);
        licenseNotary.verify(certificate);
        final LicenseContent content = (LicenseContent) certificate.getContent();
        validate(content);
        validateSign(content);
        setLicenseKey(encoded);
        setCertificate(certificate);
        return content;
    }

    /**
     * Verifies the license content from the current key store,
     * which must have been successfully
     * {@linkplain #install(byte[], LicenseNotary) installed} before.
     *
     * @param notary the wrapped {@link LicenseNotary} to
     *               verify the license key.
     * @return The license content.
     * @throws NoLicenseInstalledException If no license is currently installed.
     * @throws LicenseContentException     If there is no current key store or
     *                                     if it is invalid or if the {@code notary} is unable to verify the
     *                                     license key.
     */
    @Override
    protected synchronized LicenseContent verify(LicenseNotary notary) throws Exception {
        // Load license key from preferences,
        final byte[] key = getLicenseKey();
        // No stored key means nothing has been installed.
        if (null == key) throw new NoLicenseInstalledException(getLicenseParam().getSubject());
        // 解码证书文件
        final GenericCertificate certificate = getPrivacyGuard().key2cert(key);
        licenseNotary.verify(certificate);
        final LicenseContent content = (LicenseContent)certificate.getContent();
        // Unlike install, this path does not call validateSign.
        validate(content);
        setCertificate(certificate);
        return content;
    }

    /**
     * for check server properties
     */
    @Override
    protected synchronized void validate(final LicenseContent content) throws LicenseContentException {
        //执行父类验证
        super.validate(content);
        // A license without extra data skips the hardware checks.
        Object extra = content.getExtra();
        if (extra == null) {
            return;
        }
        // Extra data must be a LicenseCheckModel, otherwise ClassCastException is thrown.
        LicenseCheckModel model = (LicenseCheckModel) extra;
        if (licenseCheckModel == null) {
            licenseCheckModel = new LicenseCheckModel();
        }
        LicenseCheckModel serverModel = licenseCheckModel;
        // A blank server main board serial fails validation before any comparison.
        if (StringUtils.isBlank(serverModel.getMainBoardSerial())) {
            throw new LicenseContentException("不能获取服务器硬件信息");
        }
        //校验IP地址
        if (checkIpAddress(model.getIpAddress(), serverModel.getIpAddress())) {
            throw new LicenseContentException("当前服务器的IP没在授权范围内");
        }
        //校验Mac地址
        if (checkIpAddress(model.getMacAddress(), serverModel.getMacAddress())) {
            throw new LicenseContentException("当前服务器的Mac地址没在授权范围内");
        }
        //校验主板序列号
        if (checkSerial(model.getMainBoardSerial(), serverModel.getMainBoardSerial())) {
            throw new LicenseContentException("当前服务器的主板序列号没在授权范围内");
        }
        //校验CPU序列号
        if (checkSerial(model.getCpuSerial(), serverModel.getCpuSerial())) {
            throw new LicenseContentException("当前服务器的CPU序列号没在授权范围内");
        }
    }

    /**
     * 校验证书签名
     */
    private void validateSign(LicenseContent content) throws LicenseContentException{
        if (content != null) {
            // Extra is not null-checked here; a null extra goes straight to sing.
            LicenseCheckModel model = (LicenseCheckModel) content.getExtra();
            boolean success = LicenseUtil.sing(model);
            if (!success) {
                throw new LicenseContentException("非法证书！");
            }
        }
    }

    /**
     * 校验生成证书的参数
     */
    protected synchronized void validateCreate(final LicenseContent content) throws LicenseContentException {
        // Compared in local time; a notAfter already in the past is rejected.
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime notBefore = DateUtil.ldt(content.getNotBefore().getTime());
        LocalDateTime notAfter = DateUtil.ldt(content.getNotAfter().getTime());
        // 证书失效时间不能早于当前时间（应该不大于..）
        if (null != notAfter && now.isAfter(notAfter)) {
            throw new LicenseContentException("证书失效时间不能早于当前时间");
        }
        // 证书生效时间不能大于证书失效时间
        if (null != notBefore && null != notAfter && notAfter.isBefore(notBefore)) {
            throw new LicenseContentException("证书生效时间不能晚于证书失效时间");
        }
        // Consumer type must not be blank.
        if (StringUtils.isBlank(content.getConsumerType())) {
            throw new LicenseContentException("用户类型不能为空");
        }
    }

    /**
     * 校验集合 交集
     *
     * @param expectedList 期望list
     * @param serverList   实际list
     * @return 前期list是否有不合法数据
     */
    private boolean checkIpAddress(List<String> expectedList, List<String> serverList) {
        if (CollectionUtils.isNotEmpty(expectedList)) {
            return expectedList.stream().map(String::trim).noneMatch(serverList::contains);
        }
        return false;
    }

    /**
     * 校验字符串,不相等
     *
     * @param expectedSerial 期望值
     * @param serverSerial   实际值
     * @return 是否为法定值
     */
    private boolean checkSerial(String expectedSerial, String serverSerial) {
        // Exact, case-sensitive comparison.
        return StringUtils.isNotBlank(expectedSerial) && !expectedSerial.equals(serverSerial);
    }
}
