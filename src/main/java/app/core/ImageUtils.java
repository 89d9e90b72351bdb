/*
 * Decodes images at reduced resolution and prepares cache copies of them. decodeSampled returns a
 * bitmap shrunk by an integer sample factor derived from a target width. compressImage writes a
 * copy under cachePath: images narrower than 1080 pixels are copied byte for byte, and wider ones
 * are re-encoded from a downsampled bitmap at quality 90. It reports the new path and the image
 * size as a PicPathInfo. Both methods read the image bounds first, so only the needed resolution
 * is decoded.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.image.PicPathInfo;
import app.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Random;

public class ImageUtils {
    /**
     * Returns null for an empty path, an undecodable file or an OutOfMemoryError; a maxWidth of 0
     * or less means full size.
     */
    public static Bitmap decodeSampled(String path, final float maxWidth) {
        if (path == null || path.length() == 0) {
            return null;
        }
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(path, options);
            // Calculate inSampleSize
            try {
                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                // The division truncates: a 3000-pixel-wide file with maxWidth 1080 gives 2.77, so
                // 2, and the bitmap comes out 1500 wide, still wider than maxWidth.
                options.inSampleSize = (int) (maxWidth > 0 ?
                    (options.outWidth / maxWidth) : 1);
                // Zero, as from an image narrower than maxWidth, and negative values both become
                // 1.
                options.inSampleSize = options.inSampleSize > 0 ? options.inSampleSize : 1;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap == null) {
                    return null;
                }
                return bitmap;
            } catch (OutOfMemoryError e2) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static PicPathInfo compressImage(String path, String cachePath) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(cachePath)) {
            return null;
        }
        File srcFile = new File(path);
        if (!srcFile.exists()) {
            return null;
        }
        // Taken from the file name; a name without a '.' gives an empty extension.
        String name = srcFile.getName();
        final String ext = name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf(".")); // ".jpg"
        // cachePath is joined without a separator, so it must end with one, e.g. "/c/" + hash +
        // "417" + ".jpg". The random 0–999 suffix lets repeated calls for the same source produce
        // different file names.
        final String targetPath = cachePath + CommonUtils.md5Hex(path)
            + new Random().nextInt(1000) + ext;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(path, options);
            final float maxSize = 1080;
            // Images narrower than maxSize are copied unchanged
            if (options.outWidth < maxSize) {
                FileChannel inChannel = null;
                FileChannel outChannel = null;
                try {
                    inChannel = new FileInputStream(srcFile).getChannel();
                    outChannel = new FileOutputStream(new File(targetPath)).getChannel();
                    // Copies the whole source in one transfer starting at offset 0.
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Either channel is null when its file could not be opened.
                        if (outChannel != null) {
                            outChannel.close();
                        }
                        if (inChannel != null) {
                            inChannel.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                PicPathInfo pic = new PicPathInfo();
                pic.path = targetPath;
                // These are the bounds from the first decode, which is the original size, since
                // the file is copied unchanged.
                pic.width = options.outWidth;
                pic.height = options.outHeight;
                return pic;
            }
            // The factor is rounded here, unlike in decodeSampled: 4000 wide gives round(3.7) = 4
            // and about 1000 pixels, while 1500 gives round(1.39) = 1, so that image is re-encoded
            // at full width.
            int size = (int) Math.round(options.outWidth / maxSize);
            options.inSampleSize = size < 1 ? 1 : size;
            options.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(srcFile.getPath(), options);
            File out_file = new File(targetPath);
            // The stream is closed however the encoding ends, before a failed file is removed.
            try (FileOutputStream out = new FileOutputStream(out_file)) {
                // The format follows the source extension, ignoring case. A .png source stays PNG,
                // and anything else, including a file with no extension, is written as JPEG.
                if (ext.toLowerCase().endsWith(".png")) {
                    if (bmp.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                        out.flush();
                        out.close();
                    }
                } else {
                    if (bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                        out.flush();
                        out.close();
                    }
                }
                bmp.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
                if (out_file.exists()) {
                    out_file.delete();
                }
            }
            PicPathInfo pic = new PicPathInfo();
            pic.path = targetPath;
            // After a full decode, outWidth and outHeight hold the sampled bitmap's size, not the
            // original's.
            pic.width = options.outWidth;
            pic.height = options.outHeight;
            return pic;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
