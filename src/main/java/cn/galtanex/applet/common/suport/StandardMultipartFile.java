/*
 * Adapts a commons-fileupload DiskFileItem to Spring's MultipartFile: field name, content type,
 * size and streams come from the wrapped item, while the original filename is the one given to the
 * constructor.
 */
package cn.galtanex.applet.common.suport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.fileupload2.core.DiskFileItem;
import org.jetbrains.annotations.NotNull;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 *  标准的分片文件
 */
public class StandardMultipartFile implements MultipartFile, Serializable {
	private final DiskFileItem fileItem;
	private final String filename;

	public StandardMultipartFile(DiskFileItem fileItem, String filename) {
		this.fileItem = fileItem;
		this.filename = filename;
	}
	
	@NotNull
	public String getName() {
		return this.fileItem.getFieldName();
	}
	
	@Override
	public String getOriginalFilename() {
		return this.filename;
	}
	
	public String getContentType() {
		return this.fileItem.getContentType();
	}
	
	public boolean isEmpty() {
		return this.fileItem.getSize() == 0L;
	}
	
	public long getSize() {
		return this.fileItem.getSize();
	}
	
	@Override
	public byte @NotNull [] getBytes() throws IOException {
		// Reads a fresh stream from the item fully into memory on each call; FileCopyUtils closes
		// that stream.
		return FileCopyUtils.copyToByteArray(this.fileItem.getInputStream());
	}
	
	@NotNull
	public InputStream getInputStream() throws IOException {
		return this.fileItem.getInputStream();
	}

	public void transferTo(File dest) throws IOException, IllegalStateException {
		this.fileItem.write(Paths.get(dest.getPath()));
		// If the item's write left no file at an absolute destination, the content is streamed
		// there again; FileCopyUtils closes both streams.
		if (dest.isAbsolute() && !dest.exists()) {
			FileCopyUtils.copy(this.fileItem.getInputStream(), Files.newOutputStream(dest.toPath()));
		}
	}

	@Override
	public void transferTo(@NotNull Path dest) throws IOException, IllegalStateException {
		// Skips DiskFileItem.write and streams directly, creating or truncating the target.
		FileCopyUtils.copy(this.fileItem.getInputStream(), Files.newOutputStream(dest));
	}
}
