/*
 * Shared storage constants: the property key and the values that choose which provider
 * configuration turns on, destroy-method names for client beans, and default limits on extensions,
 * file size and file-name length.
 */
package cn.galtanex.applet.oss;

/**
 * OssConstants 常量。
 *
 */
public interface OssConstants {

    String PREFIX = "app.oss.type";

    String S3 = "s3";
    String ALI = "ali";
    String MINIO = "minio";
    String QN = "qn";

    String DM_CLOSE = "close";
    String DM_SHUTDOWN = "shutdown";

    // bean name
    String BN_CLIENT = "Client";
    // bean name
    String BN_SERVICE = "StoreService";

    String[] DEFAULT_EXTENSION = {"bmp", "gif", "jpg", "jpeg", "png", "pdf"};

    /**
     * 1024 * 1024 * 5 = 5,242,880 bytes, which is 5 MiB.
     */
    long MAX_FILE_SIZE = 1024 * 1024 * 5L;
    /**
     * 默认文件名称最大长度
     */
    int DEFAULT_FILE_NAME_LENGTH = 100;
}
