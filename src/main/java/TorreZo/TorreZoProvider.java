/*
 * Maps java.nio file operations for the smb scheme onto jcifs SmbFile calls. Most operations first
 * check that the path is a CIFSFile, throwing ProviderMismatchException otherwise, then build a
 * fresh SmbFile with newSmbFile and delegate to it, so no SmbFile is kept between calls. The
 * single TorreZo made in the constructor is returned for every URI, and newFileSystem only pushes
 * settings into the global jcifs Config. Byte channels, file stores, attribute views, attribute
 * maps and setAttribute throw UnsupportedOperationException.
 */
package TorreZo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.AccessDeniedException;
import java.nio.file.AccessMode;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.ProviderMismatchException;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.spi.FileSystemProvider;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import jcifs.Config;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

/**
 * One TorreZo is created per provider and handed out for every URI, so all smb paths share
 * it.
 */
public class TorreZoProvider extends FileSystemProvider {

	/**
	 * Created once with a reference to this provider, and shared by every path and directory
	 * stream it makes.
	 */
	private final TorreZo filesystem;

	public TorreZoProvider() {
		this.filesystem = new TorreZo(this);
	}

	@Override
	public String getScheme() {
		return "smb";
	}

	/**
	 * The uri is not examined and the same instance comes back on each call. env may be null; only
	 * keys starting with "jcifs." are copied into the jcifs Config, which is global and so affects
	 * every later connection. Other keys are ignored, and a null value for a jcifs key throws
	 * NullPointerException at toString.
	 */
	@Override
	public FileSystem newFileSystem(URI uri, Map<String, ?> env)
			throws IOException {
		if (env != null) {
			for (Map.Entry<String, ?> e : env.entrySet()) {
				if (e.getKey().startsWith("jcifs.")) {
					Config.setProperty(e.getKey(), e.getValue().toString());
				}
			}

		}
		return this.filesystem;
	}

	@Override
	public FileSystem getFileSystem(URI uri) {
		return this.filesystem;
	}

	/**
	 * Builds a new CIFSFile on the shared file system for each call, with no check of the URI
	 * here.
	 */
	@Override
	public CIFSFile getPath(URI uri) {
		return new CIFSFile(this.filesystem, uri);
	}

	@Override
	public SeekableByteChannel newByteChannel(Path path,
			Set<? extends OpenOption> options,
			FileAttribute<?>... attrs) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Open options are ignored; the stream comes straight from the SmbFile.
	 */
	@Override
	public InputStream newInputStream(Path path,
			OpenOption... options) throws IOException {
		if (!(path instanceof CIFSFile)) {
			throw new ProviderMismatchException();
		}
		return ((CIFSFile) path).newSmbFile().getInputStream();
	}

	@Override
	public OutputStream newOutputStream(Path path,
			OpenOption... options) throws IOException {
		if (!(path instanceof CIFSFile)) {
			throw new ProviderMismatchException();
		}

		// Only CREATE_NEW and APPEND are examined. CREATE_NEW is checked with a separate exists
		// call before opening, so {CREATE_NEW, APPEND} on an existing file throws
		// FileAlreadyExistsException, while APPEND alone opens jcifs in append mode.
		SmbFile f = ((CIFSFile) path).newSmbFile();
		if (Arrays.asList(options).contains(StandardOpenOption.CREATE_NEW) && f.exists()) {
			throw new FileAlreadyExistsException(path.toString());
		}
		return new SmbFileOutputStream(f, Arrays.asList(options).contains(StandardOpenOption.APPEND));
	}

	/**
	 * the returned {@link DirectoryStream} is evaluated during the loading
	 * process, any changes made during the iteration or in the filter will be
	 * ignored. <p>
	 * the stream is not well multithreaded: the iterator should be used in a
	 * single thread.<p>
	 * the filter is a
	 * {@link DirectoryStream.Filter}
	 *
	 * @param dir the directory to explore
	 * @return a Directory stream
	 */
	@Override
	public DirectoryStream<Path> newDirectoryStream(Path dir,
			DirectoryStream.Filter<? super Path> filter) throws IOException {
		// The whole directory is listed and filtered here, before the stream is returned; see
		// CIFSDirectoryStream.
		return new CIFSDirectoryStream(this.filesystem, dir, filter);
	}

	/**
	 * Attributes are ignored, and mkdirs also creates any missing parent directories.
	 */
	@Override
	public void createDirectory(Path dir,
			FileAttribute<?>... attrs) throws IOException {
		if (!(dir instanceof CIFSFile)) {
			throw new ProviderMismatchException(
					"can't create a smb file from this path: " + dir);
		}
		((CIFSFile) dir).newSmbFile().mkdirs();
	}

	@Override
	public void delete(Path path) throws IOException {
		if (!(path instanceof CIFSFile)) {
			throw new ProviderMismatchException(
					"can't delete a smb file from this path: " + path);
		}
		SmbFile f = ((CIFSFile) path).newSmbFile();
		// jcifs deletes a directory with all its content, so a non-empty one is refused first
		if (f.isDirectory() && f.list().length > 0) {
			throw new DirectoryNotEmptyException(path.toString());
		}
		// Reached only for files and empty directories.
		f.delete();
	}

	/**
	 * Copy options but REPLACE_EXISTING are ignored; the work is done by jcifs copyTo.
	 */
	@Override
	public void copy(Path source, Path target,
			CopyOption... options) throws IOException {

		if (!(source instanceof CIFSFile)) {
			throw new ProviderMismatchException(
					"source has to be a smb file");
		}
		CIFSFile src = (CIFSFile) source;
		if (!(target instanceof CIFSFile)) {
			throw new ProviderMismatchException(
					"target has to be a smb file");
		}
		CIFSFile dst = (CIFSFile) target;
		// Without REPLACE_EXISTING an existing target fails here. With it, the existing target is
		// handed to copyTo as is, and no other option changes the copy.
		if (!Arrays.asList(options).contains(StandardCopyOption.REPLACE_EXISTING) && dst.newSmbFile().exists()) {
			throw new FileAlreadyExistsException(target.toString());
		}
		src.newSmbFile().copyTo(dst.newSmbFile());
	}

	@Override
	public void move(Path source, Path target,
			CopyOption... options) throws IOException {
		if (!(source instanceof CIFSFile)) {
			throw new ProviderMismatchException(
					"source has to be a smb file");
		}
		CIFSFile src = (CIFSFile) source;
		if (!(target instanceof CIFSFile)) {
			throw new ProviderMismatchException(
					"target has to be a smb file");
		}
		CIFSFile dst = (CIFSFile) target;

		// All options are ignored, and no existence check is made before the rename.
		src.newSmbFile().renameTo(dst.newSmbFile());
	}

	@Override
	public boolean isSameFile(Path path, Path path2) throws IOException {
		if (!(path instanceof CIFSFile)) {
			throw new ProviderMismatchException(
					"path has to be a smb file");
		}
		CIFSFile p1 = (CIFSFile) path;
		if (!(path2 instanceof CIFSFile)) {
			throw new ProviderMismatchException(
					"path2 has to be a smb file");
		}
		CIFSFile p2 = (CIFSFile) path2;
		// Sameness is decided by SmbFile equals on two newly built SmbFiles; neither file has to
		// exist.
		return p1.newSmbFile().equals(p2.newSmbFile());
	}

	@Override
	public boolean isHidden(Path path) throws IOException {
		if (!(path instanceof CIFSFile)) {
			throw new ProviderMismatchException(
					"path has to be a smb file");
		}
		return ((CIFSFile) path).newSmbFile().isHidden();
	}

	@Override
	public FileStore getFileStore(Path path) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void checkAccess(Path path,
			AccessMode... modes) throws IOException {
		if (!(path instanceof CIFSFile)) {
			throw new ProviderMismatchException();
		}
		SmbFile f = ((CIFSFile) path).newSmbFile();
		// Existence is checked before any mode, so a missing file fails even when no modes are
		// given, while an existing file with zero modes returns normally.
		if (!f.exists()) {
			throw new NoSuchFileException(path + " doesn't exists");
		}
		for (AccessMode m : modes) {
			switch (m) {
				case READ:
					// a write only file isn't readable
					if (!f.canRead()) {
						throw new AccessDeniedException(path + " isn't readable");
					}
					break;
				case WRITE:
					if (!f.canWrite()) {
						throw new AccessDeniedException(path + " isn't writable");
					}
					break;
				// there isn't a way to test the execution by the client
				case EXECUTE:
				default:
					// do nothing
					break;

			}
		}
	}

	@Override
	public <V extends FileAttributeView> V getFileAttributeView(Path path,
			Class<V> type, LinkOption... options) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public <A extends BasicFileAttributes> A readAttributes(Path path,
			Class<A> type, LinkOption... options) throws IOException {
		// The attributes object is built for any path, and the link options are ignored. Only
		// classes that CIFSFileAttributes is an instance of are served; any other type throws
		// UnsupportedOperationException. The isInstance test is what guards the unchecked cast on
		// return.
		CIFSFileAttributes fa = new CIFSFileAttributes(path);
		if (!type.isInstance(fa)) {
			throw new UnsupportedOperationException();
		}
		return (A) fa;
	}

	@Override
	public Map<String, Object> readAttributes(Path path, String attributes,
			LinkOption... options) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setAttribute(Path path, String attribute, Object value,
			LinkOption... options) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
