/*
 * Static helpers used while installing and checking a license. licenseParam supplies the
 * parameters a license manager is built from, and streamByPath opens the license file that manager
 * reads. sing checks the hardware fields carried inside a license against their signature, and
 * errorMessage turns a failure into text for the log. The class keeps no state apart from the
 * signing seed.
 */
package cn.galtanex.applet.license;

import cn.galtanex.applet.common.utils.CypherUtil;
import cn.galtanex.applet.common.utils.DateUtil;
import cn.galtanex.applet.common.utils.StringUtil;
import cn.galtanex.applet.license.model.CustomKeyStoreParam;
import cn.galtanex.applet.license.model.LicenseCheckModel;
import cn.galtanex.applet.license.model.LicenseVerifyParams;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.DefaultCipherParam;
import de.schlichtherle.license.DefaultLicenseParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseContentException;
import de.schlichtherle.license.LicenseNotaryException;
import de.schlichtherle.license.LicenseParam;
import de.schlichtherle.license.NoLicenseInstalledException;
import de.schlichtherle.util.ObfuscatedString;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

@SuppressWarnings("all")
public class LicenseUtil {
    private static final String SIGN_SEED = new ObfuscatedString(new long[]{
            5169219316992127029L, 4388583503819972773L, -4993129809183285509L, -4161106043945402605L,
            -1127721099684436933L, 5209999802060679502L, 7137738139453654624L, 863850526866531015L,
            -2729560261826027937L, -5964236127309761856L, -7942665976186621307L, 857611772304303580L,
            -5269336192730602315L, -8036760472895127283L, 64502694572040173L, 4736691709942628612L,
            -8058738850739401751L, 8092520492041562325L, -4069660239427234318L, -6231839935726727405L,
            -8861625179141599064L, 1707429252702505069L, -6661895788814551444L, -8487444736278127059L,
            1477011093063522368L, -6474683425098696705L, 1065507054846573976L, 7091495226300292241L}).toString();

    /**
     * date转换localDateTime
     * @param date 时间
     * @return LocalDateTime
     */
    public static LocalDateTime toLdt(Date date) {
        // A null date throws NullPointerException here; the time zone applied comes from
        // DateUtil.ldt.
        return DateUtil.ldt(date.getTime());
    }

    /**
     * localDateTime转换data
     * @param ldt 时间
     * @return data
     */
    public static Date toDate(LocalDateTime ldt) {
        // Reads the value in the JVM's default time zone, so the same LocalDateTime gives
        // different instants on hosts set to different zones.
        return Date.from(ldt.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * 检测签名的合法性
     * @param model 检测对象
     * @return 是否有效
     */
    public static boolean sing(LicenseCheckModel model){
        // Passes the license's sign together with the seed, CPU serial, main board serial and the
        // joined IP and MAC lists; the result of CypherUtil.signature is returned unchanged as the
        // validity flag.
        return CypherUtil.signature(true, model.getSign(), SIGN_SEED, model.getCpuSerial(),	model.getMainBoardSerial(), join(model.getIpAddress()), join(model.getMacAddress()));
    }

    /**
     * 将list转换成字符串
     * @param list 列表
     * @return 列表
     */
    public static String join(List<String> list) {
        // Whenever StringUtil.join yields null, empty or only whitespace, "@" is used instead, so
        // an absent address list still adds a non-blank value to the signature input.
        return StringUtils.defaultIfBlank(StringUtil.join(list), "@");
    }

    /**
     * 设置错误消息
     * @param e 例外
     * @return error消息
     */
    public static String errorMessage(Exception e) {
        String error = e.getMessage();
        // Only a non-blank message starting with a lowercase letter is swapped for the localized
        // one; any other message, including null, is returned as it is.
        if (StringUtils.isNotBlank(error) && Character.isLowerCase(error.charAt(0))) {
            if (e instanceof LicenseContentException licenseContentException) {
                error = licenseContentException.getLocalizedMessage();
            } else if (e instanceof LicenseNotaryException licenseNotaryException) {
                error = licenseNotaryException.getLocalizedMessage();
            } else if (e instanceof NoLicenseInstalledException noLicenseInstalledException) {
                error = noLicenseInstalledException.getLocalizedMessage();
            }
        }
        return error;
    }

    /**
     * 通过路径获取流
     *
     * @param path 证书路径
     * @return 流水
     * @throws IOException 异常
     */
    public static InputStream streamByPath(String path) throws IOException  {
        String prefix = "classpath:";
        // The prefix is matched anywhere in the path and every occurrence is removed, e.g.
        // "classpath:license/app.lic" is read from the classpath as "license/app.lic".
        if(Strings.CS.contains(path, prefix)) {
            Resource resource = new ClassPathResource(Strings.CS.replace(path, prefix, ""));
            return resource.getInputStream();
        }
        // Any other value is opened as a file path; the caller owns the stream and must close it.
        return new FileInputStream(path);
    }

    /**
     * 构造参数 许可证提供
     * @param clazz 消费者类型
     * @param params 参数model
     * @return 证书参数对象
     */
    public static LicenseParam licenseParam(Class<?> clazz, LicenseVerifyParams params) {
        // 获取当前系统的首选项节点
        Preferences preferences = Preferences.userNodeForPackage(clazz);

        // 密码加密
        CipherParam param = new DefaultCipherParam(params.getPass());
        // 密钥知识库
        KeyStoreParam storeParam = new CustomKeyStoreParam(clazz, params);
        return new DefaultLicenseParam(params.getSubject(), preferences, storeParam, param);
    }
}
