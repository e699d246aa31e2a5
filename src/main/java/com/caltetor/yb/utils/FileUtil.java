/*
 * Small blocking file helpers for whole-file UTF-8 reads and overwrites, creation with parent
 * directories, and recursive delete; failures are printed, and read, create and delete report them
 * through null or false instead of throwing.
 */
package com.caltetor.yb.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写
 */
public class FileUtil {

	/**
	 * 按 UTF-8 读出整个文件；文件不存在或读取失败时返回 null
	 */
	public static String readContent(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
			// across two 1024-byte reads still decodes correctly.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 创建文件（含上级目录），已存在时不变
	 */
	public static boolean createFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 以 UTF-8 覆盖写入
	 */
	public static void writeContent(String path, String content) {
		OutputStream out = null;
		try {
			// FileOutputStream truncates an existing file and needs the parent directory to exist;
			// createFile can prepare both the directory and the file.
			out = new FileOutputStream(path);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 删除文件或整个目录
	 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// Children go first because File.delete fails on a non-empty directory; listFiles is null
		// for plain files, which skips the loop, and the return value reflects only the top-level
		// delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
