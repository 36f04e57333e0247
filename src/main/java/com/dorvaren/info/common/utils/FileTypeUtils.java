/*
 * Classifies a file path by its lower-cased ending against suffix string arrays kept in resources.
 * One method tests a single array; the other tries several arrays in a fixed order and returns the
 * icon of the first match, so a suffix listed in two arrays takes the earlier category.
 */
package com.dorvaren.info.common.utils;

import android.content.Context;

import com.dorvaren.info.R;

public class FileTypeUtils {

	/**
	 * 判断文件是否为办公文件
	 *
	 * @param path
	 *            路径
	 * @return boolean办公文件返回true
	 */
	public static boolean isOfficeFile(String path, Context context) {
		String[] suffixNames = context.getResources().getStringArray(R.array.file_suffix);
		return checkSuffix(path, suffixNames);

	}

	/**
	 * 获取相应文件类型的图标资源
	 *
	 * @param path
	 *            文件路径
	 * @return 图标资源的Drawable文件类型
	 */
	public static int fileTypeImageId(String path, Context context) {
		// Arrays are read from resources on every call; the order is picture, file, video, audio,
		// word, excel, ppt, pdf, and an unmatched or null path gets the generic icon.
		String[] suffixNames = context.getResources().getStringArray(R.array.rc_image_file_suffix);
		// 图片
		if (checkSuffix(path, suffixNames)) {
			return R.mipmap.file_icon_picture;
		}

		// 文件
		suffixNames = context.getResources().getStringArray(R.array.rc_file_file_suffix);
		if (checkSuffix(path, suffixNames))
			return R.mipmap.file_icon_file;

		// 视频
		suffixNames = context.getResources().getStringArray(R.array.rc_video_file_suffix);
		if (checkSuffix(path, suffixNames))
			return R.mipmap.file_icon_video;

		// 音频
		suffixNames = context.getResources().getStringArray(R.array.rc_audio_file_suffix);
		if (checkSuffix(path, suffixNames))
			return R.mipmap.file_icon_audio;

		// 办公文档---word
		suffixNames = context.getResources().getStringArray(R.array.rc_word_file_suffix);
		if (checkSuffix(path, suffixNames))
			return R.mipmap.file_icon_word;

		// 办公文档---excel
		suffixNames = context.getResources().getStringArray(R.array.rc_excel_file_suffix);
		if (checkSuffix(path, suffixNames))
			return R.mipmap.file_icon_excel;

		// 办公文档---ppt
		suffixNames = context.getResources().getStringArray(R.array.rc_ppt_file_suffix);
		if (checkSuffix(path, suffixNames))
			return R.mipmap.file_icon_ppt;

		// 办公文档---pdf
		suffixNames = context.getResources().getStringArray(R.array.rc_pdf_file_suffix);
		if (checkSuffix(path, suffixNames))
			return R.mipmap.file_icon_pdf;

		// 其它类型文件
		return R.mipmap.file_icon_else;

	}

	/**
	 * 验证文件是否属于某一给定的后缀名
	 *
	 * @param path
	 *            文件路径
	 * @param suffixNames
	 *            给定的后缀名数组
	 * @return boolean 属于某一给定的后缀名，返回true值，否则返回false
	 */
	private static boolean checkSuffix(String path, String[] suffixNames) {
		// 结果值默认为false
		boolean returnResult = false;
		// 遍历给定的后缀名数组
		for (String suffixName : suffixNames) {
			// 验证文件路径是否以该后缀名结尾
			if (path != null && path.toLowerCase().endsWith(suffixName)) {
				// Only the path is lower-cased, so only lower-case entries can match: "A.JPG"
				// matches ".jpg" but not ".JPG". A null path or an empty array gives false.
				returnResult = true;
				break;
			}
		}
		return returnResult;
	}

}
