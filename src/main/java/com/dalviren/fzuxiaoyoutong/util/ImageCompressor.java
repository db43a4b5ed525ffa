/*
 * Shrinks an image by decoding it with a power-of-two sample size and re-encoding it as JPEG at
 * quality 80 into destDir. It returns the new path, or srcPath when decoding or writing fails.
 */
package com.dalviren.fzuxiaoyoutong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：按比例缩小到长边不超过 1280 像素，以 JPEG 写入目标目录，返回新文件的路径。
 * 原图读不出来时返回原路径。
 */
public class ImageCompressor {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    public static String compress(String srcPath, String destDir) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // Example: a 4000-pixel long side gives sample 4 (4000, 2000, then 1000). A 2600-pixel
        // side also gives 4, because 1300 is still over 1280, so the result is 650, well under the
        // limit. An unreadable file leaves the bounds at -1, which keeps sample 1 and makes the
        // next decode return null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return srcPath;
        }
        // A timestamped name avoids overwriting earlier outputs. destDir must already exist; if
        // FileOutputStream fails, srcPath is returned.
        File out = new File(destDir, "compress_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return srcPath;
        } finally {
            // The bitmap is recycled on both paths, after compress has finished with it.
            bitmap.recycle();
        }
        return out.getPath();
    }
}
