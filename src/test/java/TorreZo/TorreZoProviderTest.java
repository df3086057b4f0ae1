/*
 * Exercises the smb provider end to end. A shared file system is created once from the share URI
 * and credentials. Each test then drives the JDK Files, Paths and FileSystemProvider calls on
 * paths in the share, and checks the outcome with plain jcifs SmbFile calls that bypass the
 * provider. Every test writes its own distinct names, so the tests do not depend on each other's
 * order.
 */
package TorreZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.AccessMode;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.ProviderMismatchException;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.spi.FileSystemProvider;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import jcifs.Config;
import jcifs.smb.SmbFile;

/**
 * Runs the jobs against the Samba server that test.sh starts, through the JDK's Files and Paths.
 */
public class TorreZoProviderTest {

	/**
	 * Ends with a slash, so names can be appended directly and names() can strip the prefix by its
	 * length.
	 */
	private static final String SHARE = "smb://127.0.0.1:4445/share/";
	private static final String USER = "smbtest";
	private static final String PASSWORD = "secret";

	private static FileSystem filesystem;

	@BeforeClass
	public static void configure() throws Exception {
		Map<String, String> env = new HashMap<>();
		env.put("jcifs.smb.client.username", USER);
		env.put("jcifs.smb.client.password", PASSWORD);
		// A key outside the jcifs settings, which the provider is expected to leave out of jcifs
		// Config.
		env.put("other.key", "ignored");
		// Runs once before any test, so the credentials are in jcifs Config before any SmbFile,
		// including the helper ones, connects.
		filesystem = FileSystems.newFileSystem(URI.create(SHARE), env);
	}

	private static Path path(String name) {
		// Paths.get with an smb URI looks up the installed provider for that scheme, so this
		// returns a CIFSFile rather than a local path.
		return Paths.get(URI.create(SHARE + name));
	}

	/** jcifs alone, to set up and check the share. */
	private static SmbFile smb(String name) throws Exception {
		return new SmbFile(SHARE + name);
	}

	/**
	 * Writes through jcifs, replacing any earlier content, so test setup does not depend on the
	 * provider's own write path.
	 */
	private static void put(String name, String text) throws Exception {
		try (OutputStream out = smb(name).getOutputStream()) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String get(String name) throws Exception {
		// Reads the whole file as UTF-8 through jcifs, so the results of provider writes are
		// checked independently of the provider.
		return new String(smb(name).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void findsTheProviderForSmb() throws Exception {
		assertTrue(path("a.txt") instanceof CIFSFile);
		assertTrue(filesystem.provider() instanceof TorreZoProvider);
	}

	@Test
	public void configuresJcifsAndSharesOneFileSystem() throws Exception {
		assertEquals(USER, Config.getProperty("jcifs.smb.client.username"));
		// Only the jcifs keys from the env map are expected to reach jcifs Config.
		assertNull(Config.getProperty("other.key"));
		assertSame(filesystem, FileSystems.getFileSystem(URI.create(SHARE)));
		// Another URI under the same share gives back the same file system instead of a new one,
		// even with an empty env map.
		assertSame(filesystem, FileSystems.newFileSystem(URI.create(SHARE + "x/"), Collections.<String, Object>emptyMap()));
	}

	@Test
	public void readsAFile() throws Exception {
		put("read.txt", "one\ntwo\n");
		// The trailing newline ends the second line without adding an empty third one.
		assertEquals(Arrays.asList("one", "two"), Files.readAllLines(path("read.txt")));
	}

	@Test
	public void writesAFile() throws Exception {
		Files.write(path("write.txt"), "written".getBytes(StandardCharsets.UTF_8));
		assertEquals("written", get("write.txt"));
		Files.write(path("write.txt"), "+".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		assertEquals("written+", get("write.txt"));
		// CREATE_NEW on an existing file must fail before anything is written, which the next
		// check confirms by the unchanged "written+".
		assertThrows(FileAlreadyExistsException.class,
				() -> Files.newOutputStream(path("write.txt"), StandardOpenOption.CREATE_NEW));
		assertEquals("written+", get("write.txt"));
	}

	private static Set<String> names(DirectoryStream<Path> entries) throws Exception {
		Set<String> names = new TreeSet<>();
		// The try block closes the stream even when the forEach action throws.
		try (entries) {
			// Strips the share prefix from each path's toString, which is the stored URL, leaving
			// names such as "list/a.txt"; the TreeSet makes the comparison independent of listing
			// order.
			entries.forEach(p -> names.add(p.toString().substring(SHARE.length())));
		}
		return names;
	}

	@Test
	public void listsADirectoryWithAndWithoutFilter() throws Exception {
		smb("list/").mkdir();
		put("list/a.txt", "a");
		// "spaced" is 6 bytes against 1 for each of the other two files, so it alone passes the
		// size filter further down.
		put("list/b c.txt", "spaced");
		put("list/d.log", "d");
		assertEquals(new TreeSet<>(Arrays.asList("list/a.txt", "list/b c.txt", "list/d.log")),
				names(Files.newDirectoryStream(path("list/"))));
		// the filter reads each listed path, so the one with a space must work as well
		assertEquals(Collections.singleton("list/b c.txt"),
				names(Files.newDirectoryStream(path("list/"), p -> Files.size(p) > 1)));
	}

	@Test
	public void createsADirectoryWithItsParents() throws Exception {
		// No test creates "made/" first, so this passes only if the provider creates the missing
		// parent as well.
		Files.createDirectory(path("made/sub/"));
		assertTrue(smb("made/sub/").isDirectory());
	}

	@Test
	public void deletesAFileAndADirectory() throws Exception {
		put("gone.txt", "x");
		smb("gone/").mkdir();
		Files.delete(path("gone.txt"));
		Files.delete(path("gone/"));
		assertFalse(smb("gone.txt").exists());
		assertFalse(smb("gone/").exists());
		smb("full/").mkdir();
		put("full/kept.txt", "x");
		// A directory with a file in it must not be deleted; the file is then checked to still
		// exist.
		assertThrows(DirectoryNotEmptyException.class, () -> Files.delete(path("full/")));
		assertTrue(smb("full/kept.txt").exists());
	}

	@Test
	public void copiesAFile() throws Exception {
		put("copy-src.txt", "copied");
		Files.copy(path("copy-src.txt"), path("copy-dst.txt"));
		assertEquals("copied", get("copy-dst.txt"));
		assertEquals("copied", get("copy-src.txt"));
		// Copying onto an existing target without REPLACE_EXISTING must fail.
		assertThrows(FileAlreadyExistsException.class, () -> Files.copy(path("copy-src.txt"), path("copy-dst.txt")));
	}

	@Test
	public void movesAFile() throws Exception {
		put("move-src.txt", "moved");
		Files.move(path("move-src.txt"), path("move-dst.txt"));
		assertEquals("moved", get("move-dst.txt"));
		// A move leaves no source behind, unlike the copy above.
		assertFalse(smb("move-src.txt").exists());
	}

	@Test
	public void tellsTheSameFile() throws Exception {
		put("same.txt", "x");
		put("other.txt", "x");
		assertTrue(Files.isSameFile(path("same.txt"), path("same.txt")));
		assertFalse(Files.isSameFile(path("same.txt"), path("other.txt")));
	}

	@Test
	public void tellsAHiddenFile() throws Exception {
		put(".hidden", "x");
		put("shown", "x");
		// A name starting with a dot is expected to count as hidden.
		assertTrue(Files.isHidden(path(".hidden")));
		assertFalse(Files.isHidden(path("shown")));
	}

	@Test
	public void checksAccess() throws Exception {
		put("access.txt", "x");
		assertTrue(Files.exists(path("access.txt")));
		assertTrue(Files.isReadable(path("access.txt")));
		assertTrue(Files.isWritable(path("access.txt")));
	}

	@Test
	public void readsAttributes() throws Exception {
		put("attr.txt", "12345");
		smb("attr/").mkdir();
		BasicFileAttributes a = Files.readAttributes(path("attr.txt"), BasicFileAttributes.class);
		assertEquals(5, a.size());
		assertTrue(a.isRegularFile());
		assertFalse(a.isDirectory());
		// Times are compared in milliseconds against the values jcifs reports directly.
		assertEquals(smb("attr.txt").createTime(), a.creationTime().toMillis());
		assertEquals(smb("attr.txt").lastModified(), Files.getLastModifiedTime(path("attr.txt")).toMillis());
		assertTrue(Files.isDirectory(path("attr/")));
	}

	@Test
	public void refusesAPathOfAnotherProvider() throws Exception {
		FileSystemProvider provider = filesystem.provider();
		// A default-file-system path, which every provider method must reject, whether it is given
		// as source or as target.
		Path local = Paths.get("local.txt");
		Path smb = path("a.txt");
		List<ThrowingRunnable> calls = Arrays.asList(
				() -> provider.newInputStream(local),
				() -> provider.newOutputStream(local),
				() -> provider.newDirectoryStream(local, p -> true),
				() -> provider.createDirectory(local),
				() -> provider.delete(local),
				() -> provider.copy(local, smb),
				() -> provider.copy(smb, local),
				() -> provider.move(local, smb),
				() -> provider.move(smb, local),
				() -> provider.isSameFile(local, smb),
				() -> provider.isSameFile(smb, local),
				() -> provider.isHidden(local),
				() -> provider.checkAccess(local),
				() -> provider.readAttributes(local, BasicFileAttributes.class));
		// An indexed loop, so a failing assertion names which call, by its position in the list,
		// did not throw.
		for (int i = 0; i < calls.size(); i++) {
			assertThrows("call " + i, ProviderMismatchException.class, calls.get(i));
		}
	}

	@Test
	public void reportsMissingReadOnlyAndUnsupported() throws Exception {
		FileSystemProvider provider = filesystem.provider();
		assertThrows(NoSuchFileException.class, () -> provider.checkAccess(path("missing.txt")));
		put("readonly.txt", "x");
		smb("readonly.txt").setReadOnly();
		// READ and EXECUTE still pass on a read-only file; only WRITE is denied.
		provider.checkAccess(path("readonly.txt"), AccessMode.READ, AccessMode.EXECUTE);
		assertThrows(AccessDeniedException.class,
				() -> provider.checkAccess(path("readonly.txt"), AccessMode.WRITE));
		// Only basic attributes are offered, so asking for POSIX ones is unsupported.
		assertThrows(UnsupportedOperationException.class,
				() -> Files.readAttributes(path("readonly.txt"), PosixFileAttributes.class));
	}
}
