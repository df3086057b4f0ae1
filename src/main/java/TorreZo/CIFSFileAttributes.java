/*
 * Takes a snapshot of a CIFSFile's basic attributes from jcifs when constructed; every getter then
 * returns that stored value without going back to the server.
 */
package TorreZo;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.ProviderMismatchException;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

import jcifs.smb.SmbFile;

/**
 * The attributes of a smb file, read from jcifs when built. jcifs has no last access time, so
 * the last modified one stands for it.
 */
public class CIFSFileAttributes implements BasicFileAttributes {

	private final long size;
	private final boolean directory;
	private final boolean regularFile;
	private final FileTime lastModifiedTime;
	private final FileTime creationTime;

	/**
	 * A Path from any other provider is refused with ProviderMismatchException before any server
	 * call, and an IOException from jcifs leaves no object built.
	 */
	CIFSFileAttributes(Path path) throws IOException {
		if (!(path instanceof CIFSFile)) {
			throw new ProviderMismatchException();
		}
		SmbFile f = ((CIFSFile) path).newSmbFile();
		this.size = f.length();
		this.directory = f.isDirectory();
		this.regularFile = f.isFile();
		// jcifs reports times as milliseconds since the epoch, which FileTime.fromMillis takes
		// directly.
		this.lastModifiedTime = FileTime.fromMillis(f.lastModified());
		this.creationTime = FileTime.fromMillis(f.createTime());
	}

	@Override
	public FileTime lastModifiedTime() {
		return this.lastModifiedTime;
	}

	@Override
	public FileTime lastAccessTime() {
		return this.lastModifiedTime;
	}

	@Override
	public FileTime creationTime() {
		return this.creationTime;
	}

	@Override
	public boolean isRegularFile() {
		return this.regularFile;
	}

	@Override
	public boolean isDirectory() {
		return this.directory;
	}

	@Override
	public boolean isSymbolicLink() {
		// Neither a link nor another kind of file is ever reported, whatever the server holds.
		return false;
	}

	@Override
	public boolean isOther() {
		return false;
	}

	@Override
	public long size() {
		return this.size;
	}

	@Override
	public Object fileKey() {
		// BasicFileAttributes allows null here to mean that no file key is available.
		return null;
	}
}
