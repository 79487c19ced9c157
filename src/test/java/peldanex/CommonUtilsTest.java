/*
 * Checks CommonUtils' file helpers on temporary files: extracting a zip built here, finding a line
 * in a small script, creating nested folders, and the date and time strings. Each test makes its
 * own temporary files, so the tests share no state.
 */
package peldanex;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.testng.annotations.Test;

public class CommonUtilsTest {

	/**
	 * Entries ending in a slash become empty directory entries; every other entry holds the text
	 * content of followed by its name, which lets the test compare extracted content.
	 */
	private static File zipWith(File folder, String... entries) throws Exception {
		File zip = new File(folder, "code.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				if (!entry.endsWith("/"))
					out.write(("content of " + entry).getBytes("UTF-8"));
				out.closeEntry();
			}
		}
		return zip;
	}

	@Test
	public void unZipItExtractsBesideTheZipAndSkipsEntriesOutsideTheFolder() throws Exception {
		File folder = Files.createTempDirectory("unzip").toFile();
		// The ../escaped.txt entry points outside the extraction folder; the test expects it not
		// to be written beside the zip.
		File zip = zipWith(folder, "lib/", "lib/KonySyncScopes.js", "../escaped.txt");

		String output = CommonUtils.unZipIt(zip.getPath());

		// unZipIt returns the extraction folder, a sibling of the zip whose name starts with
		// ExtractedAt and today's date.
		assertTrue(new File(output).getName().startsWith("ExtractedAt" + CommonUtils.getDateToday()));
		assertEquals(new File(output).getParent(), folder.getAbsolutePath());
		assertEquals(FileUtils.readFileToString(new File(output, "lib/KonySyncScopes.js"), "UTF-8"),
				"content of lib/KonySyncScopes.js");
		assertFalse(new File(folder, "escaped.txt").exists());
	}

	@Test
	public void getLineThatContainsFindsTheFirstLineOrLeavesTheFileAsItWas() throws Exception {
		File file = File.createTempFile("scopes", ".js");
		FileUtils.writeStringToFile(file, "konysyncscopes = {\n\t\"Version\": \"4.1\",\n\t\"Version\": \"9\"\n}\n", "UTF-8");

		// Two lines contain the text; the first one is returned without its line break. A text not
		// found or a missing file gives null.
		assertEquals(CommonUtils.GetLineThatContains(file.getPath(), "\"Version"), "\t\"Version\": \"4.1\",");
		assertNull(CommonUtils.GetLineThatContains(file.getPath(), "Missing"));
		// Looking up lines must not change the file.
		assertEquals(FileUtils.readFileToString(file, "UTF-8"), "konysyncscopes = {\n\t\"Version\": \"4.1\",\n\t\"Version\": \"9\"\n}\n");
		assertNull(CommonUtils.GetLineThatContains(new File(file.getParent(), "absent.js").getPath(), "x"));
	}

	@Test
	public void foldersAndDates() throws Exception {
		// None of a, b or c exist yet, so every level must be created.
		File folder = new File(Files.createTempDirectory("folders").toFile(), "a/b/c");
		CommonUtils.CreateFolderIfNotExists(folder.getPath());
		assertTrue(folder.isDirectory());
		assertEquals(CommonUtils.getParentFolder(new File(folder, "file.zip").getPath()), folder.getAbsolutePath());

		// yyyyMMddHHmmss strings sort lexically in time order, so the check passes only if date
		// plus time form the same 14 digits and fall between the two host readings.
		String before = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String now = CommonUtils.getDateToday() + CommonUtils.getTimeCurrent();
		String after = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		assertTrue(now.compareTo(before) >= 0 && now.compareTo(after) <= 0, now);
	}
}
