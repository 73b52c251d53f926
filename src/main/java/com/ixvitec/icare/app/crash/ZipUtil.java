/*
 * Builds a zip archive from one file or a whole folder tree. createZip opens the output and hands
 * the source to writeZip, which calls itself on each folder's children and copies each file's
 * bytes into its own entry. Entry names are the path below the source's parent, so the root
 * folder's own name is kept.
 */
package com.ixvitec.icare.app.crash;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * zip工具类
 */
public final class ZipUtil {
	/**
	 * @param sourcePath 文件路径或者文件夹路径
	 * @param zipPath 生成的zip文件存在路径（包括文件名）
	 */
	public static final void createZip(String sourcePath, String zipPath) {
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		try {
			fos = new FileOutputStream(zipPath);
			zos = new ZipOutputStream(fos);
			// An empty starting prefix makes a lone file become an entry named after itself.
			writeZip(new File(sourcePath), "", zos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (zos != null) {
					// Closing the zip stream also finishes the archive and closes the underlying
					// file stream.
					zos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private static final void writeZip(File file, String parentPath,
			ZipOutputStream zos) {
		// A path that does not exist adds nothing to the archive.
		if (file.exists()) {
			if (file.isDirectory()) {// 处理文件夹
				// For a folder named logs holding a.txt, the prefix becomes logs plus a separator,
				// so the entry is logs/a.txt.
				parentPath += file.getName() + File.separator;
				File files[] = file.listFiles();
				for (int i = 0, len = files.length; i < len; i++) {
					writeZip(files[i], parentPath, zos);
				}
			} else {
				DataInputStream in = null;
				try {
					FileInputStream fis = new FileInputStream(file);
					in = new DataInputStream(new BufferedInputStream(fis));
					ZipEntry entry = new ZipEntry(parentPath + file.getName());
					zos.putNextEntry(entry);
					int count;
					byte data[] = new byte[1024];
					// Bytes are copied in chunks of up to 1024 until read returns -1 at end of
					// file.
					while ((count = fis.read(data)) != -1) {
						zos.write(data, 0, count);
						zos.flush();
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							// Closing the wrapping stream also closes the file stream it wraps.
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
