/*
 * Represents one smb location as the raw URL string jcifs takes, tied to the TorreZo file system
 * that made it. The file system's getPath and the URI constructor build it. newSmbFile turns it
 * into a fresh jcifs SmbFile whenever an operation needs the server, and CIFSFileAttributes reads
 * the server through that method. toString hands back the stored string unchanged, which is how
 * listed entries show their full URL.
 */
package TorreZo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import jcifs.smb.SmbFile;

/**
 * A smb path. The URL is kept as the string jcifs takes, undecoded, so a name with a space
 * from a directory listing still works.
 */
public class CIFSFile implements Path {

	/**
	 * Returned by getFileSystem; every path built by the same TorreZo shares this one instance.
	 */
	private final TorreZo filesystem;
	/**
	 * Stored verbatim and never parsed here, so percent escapes, spaces and a trailing slash all
	 * reach jcifs exactly as given.
	 */
	private final String url;

	CIFSFile(TorreZo filesystem, String url) {
		this.filesystem = filesystem;
		this.url = url;
	}

	/**
	 * URI.toString gives the URI's original string form, so an escape such as %20 stays encoded
	 * rather than being turned back into a space.
	 */
	CIFSFile(TorreZo filesystem, URI uri) {
		this(filesystem, uri.toString());
	}

	/**
	 * Builds a new SmbFile on every call, so the path holds no jcifs object between operations; a
	 * string jcifs cannot parse fails here with MalformedURLException, not when the path is
	 * constructed.
	 */
	SmbFile newSmbFile() throws MalformedURLException {
		return new SmbFile(this.url);
	}

	@Override
	public FileSystem getFileSystem() {
		return this.filesystem;
	}

	@Override
	public String toString() {
		return this.url;
	}

	@Override
	public boolean isAbsolute() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Path getRoot() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Path getFileName() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Path getParent() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int getNameCount() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Path getName(int index) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Path subpath(int beginIndex, int endIndex) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean startsWith(Path other) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean endsWith(Path other) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Path normalize() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Path resolve(Path other) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Path relativize(Path other) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public URI toUri() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Path toAbsolutePath() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Path toRealPath(LinkOption... options) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public WatchKey register(WatchService watcher, WatchEvent.Kind<?>[] events,
			WatchEvent.Modifier... modifiers) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int compareTo(Path other) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
