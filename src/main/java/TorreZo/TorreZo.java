/*
 * Implements the java.nio FileSystem that every smb CIFSFile belongs to, holding nothing but its
 * TorreZoProvider. Paths come from getPath, which joins names into one jcifs URL string. The file
 * system stays open for its whole life and reports itself as writable.
 */
package TorreZo;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.WatchService;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.nio.file.spi.FileSystemProvider;
import java.util.Set;

/**
 * The one file system of a {@link TorreZoProvider}, shared by every smb URI: it is always
 * open and close has nothing to release.
 */
public class TorreZo extends FileSystem {

	/**
	 * Handed back by provider(), which the JDK Files methods reach through a path's file system to
	 * route each operation on these paths.
	 */
	private final TorreZoProvider provider;

	TorreZo(TorreZoProvider provider) {
		this.provider = provider;
	}

	@Override
	public FileSystemProvider provider() {
		return this.provider;
	}

	@Override
	public void close() throws IOException {
		// nop close
	}

	@Override
	public boolean isOpen() {
		return true;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public String getSeparator() {
		// The separator that getPath puts between names.
		return "/";
	}

	@Override
	public Iterable<Path> getRootDirectories() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Iterable<FileStore> getFileStores() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Set<String> supportedFileAttributeViews() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @param first a smb URL as jcifs takes it, such as SmbFile.getCanonicalPath gives
	 * @param more names joined to it with the separator
	 */
	@Override
	public CIFSFile getPath(String first, String... more) {
		// Names are joined as given, with no check or normalising: first "dir" with more "a" and
		// "b.txt" gives "dir/a/b.txt". No separator is added at the end, so a directory URL keeps
		// its trailing slash only if the last name has one. With no more names, first is used
		// unchanged.
		StringBuilder url = new StringBuilder(first);
		for (String name : more) {
			url.append(getSeparator()).append(name);
		}
		return new CIFSFile(this, url.toString());
	}

	@Override
	public PathMatcher getPathMatcher(String syntaxAndPattern) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public UserPrincipalLookupService getUserPrincipalLookupService() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public WatchService newWatchService() throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
