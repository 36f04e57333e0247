/*
 * Tests image address building and JPEG compression of a picture read from a file or from a
 * content Uri, writing into the app cache folder. Absolute http and https addresses pass through
 * unchanged, while a bare path gets the image host through ServerConfig.url.
 */
package com.dorvaren.info.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.common.config.ServerConfig;
import com.dorvaren.info.common.constant.ServerConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageUtilsTest extends AppTest {

    /**
     * All inputs and outputs are written in the Robolectric application's cache folder.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @Test
    public void imageUrlKeepsAbsoluteAddressesAndPrefixesPaths() {
        assertEquals("https://cdn.test/a.jpg", ImageUtils.getImageUrl("https://cdn.test/a.jpg"));
        assertEquals("http://cdn.test/a.jpg", ImageUtils.getImageUrl("http://cdn.test/a.jpg"));
        assertEquals(ServerConfig.url(ServerConstant.HOST_IMAGE + "static/index/img3.png"),
                ImageUtils.getImageUrl("static/index/img3.png"));
    }

    @Test
    public void zipImageWritesSmallerJpegFromFileAndUri() throws Exception {
        File photo = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 3000x2000 PNG at full quality is the large source that both compression paths
            // read.
            Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both entry points must give the same result: a JPEG 750 pixels wide, a quarter of the
        // 3000-pixel source.
        for (boolean fromUri : new boolean[]{false, true}) {
            File zipped = new File(dir, "zipped" + fromUri + ".jpg");
            assertTrue(fromUri
                    ? ImageUtils.zipImage(RuntimeEnvironment.getApplication().getContentResolver(), Uri.fromFile(photo), zipped.getPath())
                    : ImageUtils.zipImage(photo, zipped.getPath()));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the header, filling outMimeType and outWidth without
            // decoding the pixels.
            options.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(zipped)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            assertEquals("image/jpeg", options.outMimeType);
            assertEquals(750, options.outWidth);
        }
    }

    @Test
    public void zipImageOfAMissingPictureFailsAndLeavesNoFile() {
        File zipped = new File(dir, "gone-zipped.jpg");
        // A missing source makes zipImage return false, and it must leave no output file behind.
        assertFalse(ImageUtils.zipImage(new File(dir, "gone.jpg"), zipped.getPath()));
        assertFalse(zipped.exists());
    }
}
