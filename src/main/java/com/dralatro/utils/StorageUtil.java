/*
 * Checks whether external storage is mounted and has at least a required amount of free space,
 * measured in whole megabytes.
 */
package com.dralatro.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

@SuppressLint("NewApi")
@TargetApi(18)
public class StorageUtil {
	private static final String TAG = "StorageUtil";
	public static boolean checkSDCard(long realSpace) {

		boolean can_use_sdcard = true;
		if (!checkSDCard()) {
			can_use_sdcard = false;
		} else {
			long availableSpace = getSDAvailableSize();
			// realSpace must be in MB to match getSDAvailableSize; an unmounted card fails before
			// any space is queried.
			if (availableSpace < realSpace) {
				can_use_sdcard = false;
			}
		}
		return can_use_sdcard;
	}

	public static boolean checkSDCard() {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {

			return false;
		} else {
			return true;
		}
	}

	/**
	 * get SD available space (MB)
	 * 
	 * @return special size MB
	 */
	public static long getSDAvailableSize() {
		long SDAvailableSize = 0;
		File path = Environment.getExternalStorageDirectory(); // 取得SD卡文件路径
		StatFs stat = new StatFs(path.getPath());
		// Before API 18 only the int getters exist; storing them in long locals first keeps the
		// product from overflowing int.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			SDAvailableSize = blockSize * availableBlocks;
		} else {
			long blockSize = stat.getBlockSizeLong();
			long availableBlocks = stat.getAvailableBlocksLong();
			SDAvailableSize = blockSize * availableBlocks;
		}
		/* B -> kB */
		SDAvailableSize = SDAvailableSize / 1024;
		/* kB -> MB */
		SDAvailableSize = SDAvailableSize / 1024;
		return SDAvailableSize;
	}


}
