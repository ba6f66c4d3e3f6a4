/*
 * Names the keys that select a storage backend through app.oss.type and the suffixes that build
 * bean names, plus shared upload limits.
 */
package cn.galtanex.applet.oss;

public interface OssConstants {
    /**
     * 模块配置文件头
     */
    String PREFIX = "app.oss.type";

    /**
     * prop key
     */
    String S3 = "s3";
    String ALI = "ali";
    String MINIO = "minio";
    String QN = "qn";
    String LOCAL = "local";

    /**
     * 关闭，不做任何处理
     */
    String DM_CLOSE = "close";

    /**
     * bean name
     */
    String ASYNC = "Async";
    /**
     * Bean names are a backend key plus a suffix, e.g. "s3" + "Client" gives "s3Client" and "ali"
     * + "StoreService" gives "aliStoreService".
     */
    String BN_CLIENT = "Client";
    String BN_SERVICE = "StoreService";

    String[] DEFAULT_EXTENSION = {"bmp", "gif", "jpg", "jpeg", "png", "pdf"};

    /**
     * 默认小文件大小：5M
     */
    long MAX_FILE_SIZE = 5 * 1024 * 1024;
    /**
     * 文件名称默认最大长度：100
     */
    int DEFAULT_FILE_NAME_LENGTH = 100;
}
