/*
 * Groups static file helpers. Some copy resource entries out of a jar to disk, copyFile copies a
 * file into a directory with an overwrite prompt, and deleteRecursively removes a tree. Small
 * helpers format timestamps, repeat characters and indent bracketed text. extractJarResources
 * walks a jar's entries and passes each match to extractResource, which reads it through
 * ResourceLoader by name and writes it under a root directory. The extraction helpers log errors
 * and signal them with a null return, while copyFile signals errors by throwing IOException.
 */
package flattened.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.minovel.jmeds.explorer3.ResourceLoader;
import org.minovel.jmeds.util.Log;

import flattened.search.SearchMode;

public class FileUtils {
	public static void extractJarResources(String jarFilename, String resourcesFileNamePrefix, String rootDir) {

		JarFile resourcesJar = null;

		// If the jar cannot be opened, the exception is logged and nothing is extracted.
		try {

			resourcesJar = new JarFile(new File(jarFilename));

		} catch (IOException e) {

			Log.printStackTrace(e);
		}

		if (resourcesJar != null) {

			Enumeration<JarEntry> entryEnu = resourcesJar.entries();

			while (entryEnu.hasMoreElements()) {

				JarEntry entry = entryEnu.nextElement();
				String entryName = entry.getName();

				// An entry is used only when it starts with the prefix, is not the prefix itself,
				// contains no '$' and is not a directory. rootDir is joined by plain
				// concatenation, so with prefix "icons/" the entry "icons/a.png" is written to
				// rootDir + "icons/a.png", and rootDir needs its own trailing separator.
				if (entryName.startsWith(resourcesFileNamePrefix) && !entryName.equals(resourcesFileNamePrefix) && !entryName.contains("$") && !entry.isDirectory()) //$NON-NLS-1$
					if (extractResource(entryName, rootDir + entryName) == null)
						Log.error("File could not created from resource " + entryName); //$NON-NLS-1$
			}
			// The jar is used only to list entry names. The bytes themselves come through
			// ResourceLoader in extractResource, not from this JarFile.
			try {
				resourcesJar.close();
			} catch (IOException e) {
				Log.printStackTrace(e);
			}

		}
	}

	/**
	 * An existing file is returned untouched and is never overwritten. Returns null, and leaves no
	 * file, when the output cannot be opened, the resource is not found, or reading fails.
	 */
	public static File extractResource(String nameRes, String nameFile) {
		// The existence check comes first, so a file left by an earlier extraction is kept as it
		// is.
		File file = new File(nameFile);
		if (file.exists())
			return file;

		File dir = file.getParentFile();
		if (!dir.exists())
			dir.mkdirs();

		OutputStream out = null;

		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Log.printStackTrace(e);
			return null;
		}

		// The output file is opened before the resource is looked up. If the resource is missing,
		// the empty file just created must be closed and deleted.
		InputStream in = ResourceLoader.load(nameRes);
		if (in == null) {
			try {
				out.close();
			} catch (IOException e) {

			}
			file.delete();
			return null;
		}
		// Copies in 128-byte chunks until read returns -1. A read of 0 bytes writes nothing and
		// loops again.
		byte[] data = new byte[128];
		try {
			for (;;) {
				int count = in.read(data);
				if (count < 0)
					break;
				out.write(data, 0, count);
			}
		} catch (IOException e) {
			Log.printStackTrace(e);
			try {
				out.close();
			} catch (IOException e1) {

			}
			file.delete();
			return null;

		} finally {
			// Runs after both the normal loop and the catch branch. An IOException while flushing
			// or closing is only logged and does not change what is returned.
			try {
				out.flush();
				out.close();
				in.close();
			} catch (IOException e) {
				Log.printStackTrace(e);
			}
		}
		return file;

	}

	/**
	 * Gets the current formatted timestamp.
	 * 
	 * @return a formatted timestamp of current time
	 */
	public static String currentTime() {
		return formatTime(-1L);
	}

	/**
	 * Gets the timestamp of the spezified time in a readable format.
	 * 
	 * @param timeInMillis The time in milliseconds since the epoch, you can use -1 for current time
	 * @return a formatted timestamp
	 */
	public static String formatTime(long timeInMillis) {
		// -1 is the marker for the current time. The date and time zone offset are dropped: a
		// moment at 1:02:03 and 4 ms local time prints as 01:02:03.004.
		Calendar cal = Calendar.getInstance();
		if (timeInMillis == -1L)
			cal.setTime(new Date());
		else
			cal.setTimeInMillis(timeInMillis);

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int millisecond = cal.get(Calendar.MILLISECOND);
		return String.format("%02d:%02d:%02d.%03d", hour, minute, second, millisecond); //$NON-NLS-1$
	}

	/**
	 * Works depth first. Children are deleted even when deleteRoot is false. The first child that
	 * fails stops the walk and returns false, and deletions already made stay done. A plain file
	 * with deleteRoot false returns true untouched.
	 */
	public static boolean deleteRecursively(File dir, boolean deleteRoot) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (String element : children) {
				boolean success = deleteRecursively(new File(dir, element), true);
				if (!success) {
					return false;
				}
			}
		}
		// The dir is now empty so delete it
		if (deleteRoot)
			return dir.delete();

		return true;
	}

	public static String repeatChar(final int len, final char fill) {
		// Returns null, not an empty string, for zero or negative lengths.
		if (len <= 0)
			return null;

		char[] cs = new char[len];
		Arrays.fill(cs, fill);
		return new String(cs);
	}

	/**
	 * The delimiters come back as tokens, and the text between them is trimmed. For example,
	 * "a[b,c]" becomes "a [\n\tb,\n\tc\n] ". An extra closing bracket drives the depth negative,
	 * which only suppresses tabs.
	 */
	public static String prettyPrint(String string) {
		StringTokenizer tokenizer = new StringTokenizer(string, "[],{}", true); //$NON-NLS-1$
		StringBuilder buffer = new StringBuilder();
		int delimCount = 0;
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (token.equals("[") || token.equals("{")) { //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append(' ');
				buffer.append(token);
				buffer.append('\n');
				delimCount++;
				for (int i = 0; i < delimCount; i++) {
					buffer.append('\t');
				}
			} else if (token.equals("]") || token.equals("}")) { //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append('\n');
				delimCount--;
				for (int i = 0; i < delimCount; i++) {
					buffer.append('\t');
				}
				buffer.append(token);
				buffer.append(' ');
			} else if (token.equals(",")) { //$NON-NLS-1$
				buffer.append(",\n"); //$NON-NLS-1$
				for (int i = 0; i < delimCount; i++) {
					buffer.append('\t');
				}

			} else {
				buffer.append(token.trim());
			}
		}
		return buffer.toString();
	}

	public static void copyToPluginsDir(String from_file_name) throws IOException {
		// The path is relative to the working directory, so the target depends on where the
		// program was started.
		String to_file_name = "./plugins/"; //$NON-NLS-1$
		copyFile(from_file_name, to_file_name);
	}

	public static void copyFile(String from_file_name, String to_file_name) throws IOException, FileNotFoundException {
		File fromFile = new File(from_file_name);

		if (!fromFile.exists()) {
			throw new IOException("FileCopy: " + "no such source file: " + from_file_name); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!fromFile.isFile()) {
			throw new IOException("FileCopy: " + "can't copy directory: " + from_file_name); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!fromFile.canRead()) {
			throw new IOException("FileCopy: " + "source file is unreadable: " + from_file_name); //$NON-NLS-1$ //$NON-NLS-2$

		}

		File toFile_dir = new File(to_file_name);
		File toFile = new File(toFile_dir, fromFile.getName());

		// Only the last directory level is created. If that fails, the else branch below reports
		// the missing directory by throwing.
		if (!toFile_dir.exists()) toFile_dir.mkdir();

		if (toFile.exists()) {
			if (!toFile.canWrite()) {
				throw new IOException("FileCopy: " + "destination file is unwriteable: " + toFile.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Any answer other than 0 leaves the existing file unchanged and returns normally,
			// without an error.
			int reallyOverwriteFileConfirmation = SearchMode.confirmOverwrite();

			if (reallyOverwriteFileConfirmation != 0) {
				return;
			}
		} else {
			// parent is used only in error messages. It falls back to the working directory when
			// the path has no parent part.
			String parent = toFile.getParent();
			if (parent == null) parent = System.getProperty("user.dir"); //$NON-NLS-1$

			if (!toFile_dir.exists()) {
				throw new IOException("FileCopy: " + "destination directory doesn't exist: " + parent); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (toFile_dir.isFile()) {
				throw new IOException("FileCopy: " + "destination is not a directory: " + parent); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!toFile_dir.canWrite()) {
				throw new IOException("FileCopy: " + "destination directory is unwriteable: " + parent); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		FileInputStream from = null;
		FileOutputStream to = null;
		// Both streams are closed in finally, even when opening the second stream or copying
		// throws. Close failures are only logged, while copy errors reach the caller.
		try {
			from = new FileInputStream(fromFile);
			to = new FileOutputStream(toFile);
			byte[] buffer = new byte[4096];

			int bytesRead;
			while ((bytesRead = from.read(buffer)) != -1)
				to.write(buffer, 0, bytesRead); // write
		} finally {
			if (from != null) {
				try {
					from.close();
				} catch (IOException e) {
					Log.printStackTrace(e);
				}
			}
			if (to != null) {
				try {
					to.close();
				} catch (IOException e) {
					Log.printStackTrace(e);
				}
			}
		}
	}
}
