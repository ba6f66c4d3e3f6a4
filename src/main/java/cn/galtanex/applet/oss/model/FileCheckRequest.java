/*
 * Carries a client's request to check a file before uploading it. The hash, name and size are
 * validated as required, and chunking and size matching are optional flags. Two fields are marked
 * @JsonIgnore, so Jackson neither reads nor writes them, and only server code can set them through
 * their setters; one of these is a key-prefix supplier.
 */
package cn.galtanex.applet.oss.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.function.Supplier;

/**
 * @description 文件hash值比对
 **/
public class FileCheckRequest {

	@NotBlank(message = "{Applet.Oss.md5}")
	@Schema(description = "hash值检测")
	private String md5;

	@NotBlank(message = "{Applet.Oss.fileName}")
	@Schema(description = "文件名称")
	private String fileName;

	@NotNull(message = "{Applet.Oss.fileSize}")
	@Schema(description = "文件大小")
	private Long fileSize;

	/**
	 * A nullable Boolean, so readers must handle null as well as true and false.
	 */
	@Schema(description = "是否使用分片，默认不使用")
	private Boolean useChunk;

	/**
	 * Asks for a match on size as well as hash, so two different files whose hashes collide are
	 * not taken as one.
	 */
	@JsonIgnore
	@Schema(description = "用文件大小加hash双重判断是否为为同一文件，避免碰撞")
	private Boolean useSize;

	@JsonIgnore
	@Schema(description = "key的前缀生成函数 本地存储的时候后端设置")
	private Supplier<String> keyPrefixGenerator;

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public Boolean getUseChunk() {
		return useChunk;
	}

	public void setUseChunk(Boolean useChunk) {
		this.useChunk = useChunk;
	}

	public Boolean getUseSize() {
		return useSize;
	}

	public void setUseSize(Boolean useSize) {
		this.useSize = useSize;
	}

	public Supplier<String> getKeyPrefixGenerator() {
		return keyPrefixGenerator;
	}

	public void setKeyPrefixGenerator(Supplier<String> keyPrefixGenerator) {
		this.keyPrefixGenerator = keyPrefixGenerator;
	}

}
