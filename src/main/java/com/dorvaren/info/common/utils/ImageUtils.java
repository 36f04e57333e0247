/*
 * Builds image addresses and turns a picture, given as a content Uri or a file, into a JPEG at a
 * given path. Both zipImage forms hand zip a Source that can open the picture anew; zip shrinks it
 * by a power of two and save writes it out.
 */
package com.dorvaren.info.common.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dorvaren.info.common.config.ServerConfig;
import com.dorvaren.info.common.constant.ServerConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * 压缩后图片的最长边
     */
    private static final int MAX_SIZE = 1280;

    /**
     * Absolute http(s) addresses are returned unchanged; a relative path gets the image host.
     */
    public static String getImageUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A relative path such as "a.jpg" is prefixed with HOST_IMAGE and then passed through
        // ServerConfig.url.
        return ServerConfig.url(ServerConstant.HOST_IMAGE + path);
    }

    /**
     * 压缩图片（相机/相册返回的uri）保存为jpg，成功返回true
     */
    public static boolean zipImage(final ContentResolver resolver, final Uri uri, String path) {
        return zip(() -> resolver.openInputStream(uri), path);
    }

    /**
     * 压缩图片文件保存为jpg，成功返回true
     */
    public static boolean zipImage(final File file, String path) {
        return zip(() -> new FileInputStream(file), path);
    }

    /**
     * Lets zip open the picture twice, since the first decode uses up its stream.
     */
    private interface Source {
        InputStream open() throws IOException;
    }

    /**
     * Reads the picture twice: its size first, then scaled down to MAX_SIZE.
     */
    private static boolean zip(Source source, String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the width and height are read in this pass; no pixels are allocated.
            options.inJustDecodeBounds = true;
            InputStream in = source.open();
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options);
            options.inJustDecodeBounds = false;
            in = source.open();
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return save(bitmap, path);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static int sampleSize(BitmapFactory.Options options) {
        // Doubles the factor until the longest side divided by it is no more than MAX_SIZE:
        // 4000x3000 gives 4000, then 2000, then 1000 at factor 4; a size of zero or less keeps 1.
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * A failed write leaves no file behind, since callers reuse any file found at the path.
     */
    private static boolean save(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        boolean success = false;
        try {
            FileOutputStream out = new FileOutputStream(path);
            // JPEG at quality 80; compress reports false when the write does not succeed.
            success = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!success) {
            new File(path).delete();
        }
        return success;
    }
}
