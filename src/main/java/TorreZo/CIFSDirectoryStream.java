/*
 * Lists an smb directory once, while the stream is being built, and keeps the resulting paths in a
 * list that the iterator walks. The caller's filter runs inside the jcifs listing, on each entry's
 * canonical path turned into a path of the shared file system. Because everything is read up
 * front, close has nothing to release and later changes to the directory are not seen.
 */
package TorreZo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.nio.file.ProviderMismatchException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;

public class CIFSDirectoryStream implements DirectoryStream<Path> {

	/**
	 * Filled only by the constructor; the iterator hands out this list's own iterator.
	 */
	private final List<Path> content;

	CIFSDirectoryStream(final TorreZo filesystem, Path dir, final Filter<? super Path> filter) {
		this.content = new ArrayList<Path>();
		// Any path from another provider is rejected before the server is contacted.
		if (!(dir instanceof CIFSFile)) {
			throw new ProviderMismatchException();
		}
		SmbFile smbDirectory = this.toSmbDirectory((CIFSFile) dir);

		try {
			// SmbFileFilter.accept may only throw SmbException, so an IOException from the
			// filter is wrapped and passes the SmbException catch below.
			SmbFile[] files = smbDirectory.listFiles(new SmbFileFilter() {
				public boolean accept(SmbFile file) throws SmbException {
					try {
						return filter.accept(filesystem.getPath(file.getCanonicalPath()));
					} catch (IOException ex) {
						throw new RuntimeException(ex);
					}
				}
			});
			// Only entries the filter accepted reach this loop, and each is rebuilt from its
			// canonical path rather than reusing the filter's path.
			for (SmbFile f : files) {
				content.add(filesystem.getPath(f.getCanonicalPath()));
			}

		} catch (SmbException ex) {
			// A listing failure is logged at INFO and rethrown unchecked, so callers get a
			// RuntimeException rather than an IOException.
			Logger.getAnonymousLogger().log(Level.INFO,
					"error while listing the content of {0}",
					dir);
			throw new RuntimeException(ex);
		}
	}

	private SmbFile toSmbDirectory(CIFSFile dir) {
		try {
			SmbFile path = dir.newSmbFile();
			if (path.toString().endsWith("/")) {
				return path;
			} else {
				return new SmbFile(path.toString() + "/");
			}
		} catch (MalformedURLException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public Iterator<Path> iterator() {
		return content.iterator();
	}

	@Override
	public void close() throws IOException {
		// nop close
	}
}
