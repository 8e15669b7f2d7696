/*
 * Path helpers for a formats folder at the root of external storage: check, create and recursive
 * delete.
 */
package zentebex.weixiushang;

import java.io.File;

import android.os.Environment;

/**
 * 裁剪后图片的存放目录(外部存储下的 formats/)和它的文件操作
 */
public class FileUtils {

	/** 裁剪图片的目录，以"/"结尾 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			.getPath() + "/formats/";

	/** SDPATH下的文件或目录是否存在，""表示SDPATH本身 */
	public static boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/** 在SDPATH下建目录(""表示SDPATH本身) */
	public static File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		// mkdirs creates missing parents; its result is ignored, so the returned File may not
		// exist.
		dir.mkdirs();
		return dir;
	}

	/** 删除目录和它下面的全部文件 */
	public static void deleteDir(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		// listFiles gives null for a non-directory or an unreadable path, and then only the final
		// delete is tried.
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f.getPath());
				} else {
					f.delete();
				}
			}
		}
		// The directory is removed last, once emptied; failed deletions are not reported.
		dir.delete();
	}
}
