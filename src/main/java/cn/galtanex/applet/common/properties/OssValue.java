/*
 * Holds object storage settings: connection address and region, credentials, bucket names, public
 * URLs, signed-URL lifetime and a local directory. Each field has a plain getter and setter, with
 * no defaults and no validation. The boxed Boolean and Integer fields stay null when unset, so
 * readers must tell an unset value apart from false or zero.
 */
package cn.galtanex.applet.common.properties;

/**
 * 文件存储配置，前缀 app.oss
 *
 */
public class OssValue {
    /**
     * 存储类型：s3、ali、minio、qn、local
     */
    private String type;
    /**
     * 服务地址
     */
    private String endpoint;
    /**
     * 区域
     */
    private String region;
    /**
     * 访问 key
     */
    private String accessKey;
    /**
     * 访问密钥
     */
    private String secretKey;
    /**
     * 是否路径方式访问 bucket
     */
    private Boolean pathStyle;
    /**
     * 代理地址
     */
    private String proxyUrl;
    /**
     * 存储桶
     */
    private String bucketName;
    /**
     * 大文件（分片）存储桶
     */
    private String largeBucket;
    /**
     * 文件访问地址
     */
    private String url;
    /**
     * 大文件访问地址
     */
    private String largeUrl;
    /**
     * 签名地址有效时间【单位：分钟】
     */
    private Integer signedExp;
    /**
     * 本地存储目录
     */
    private String localDir;

    /**
     * Free-form string; nothing here checks it against the listed storage types, and it is null
     * when unset.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    /**
     * Returned as stored, with no masking or decoding.
     */
    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Boxed Boolean, so null means not configured rather than false; unboxing it without a check
     * throws NullPointerException.
     */
    public Boolean getPathStyle() {
        return pathStyle;
    }

    public void setPathStyle(Boolean pathStyle) {
        this.pathStyle = pathStyle;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    /**
     * bucketName and largeBucket are separate fields, so configuring one does not fill in the
     * other.
     */
    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getLargeBucket() {
        return largeBucket;
    }

    public void setLargeBucket(String largeBucket) {
        this.largeBucket = largeBucket;
    }

    /**
     * url pairs with bucketName, and largeUrl with largeBucket.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public void setLargeUrl(String largeUrl) {
        this.largeUrl = largeUrl;
    }

    /**
     * Null when unset; the value is in minutes, so 30 means 1800 seconds once converted for an API
     * that takes seconds.
     */
    public Integer getSignedExp() {
        return signedExp;
    }

    public void setSignedExp(Integer signedExp) {
        this.signedExp = signedExp;
    }

    /**
     * Plain directory string with no check that the path exists.
     */
    public String getLocalDir() {
        return localDir;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }
}
