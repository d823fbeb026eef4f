/*
 * Saves a base64-encoded image as a PNG in the public Pictures directory and shows a toast with
 * the outcome. dealBase64 strips any prefix up to a comma, and base64ToPicture decodes the text
 * into a Bitmap. saveBitmap writes the Bitmap under a millisecond timestamp name, then asks the
 * media scanner to index the file so that it shows in the gallery.
 */
package cn.tellevel.qysdk.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SavePicUtils {
    //保存图片到手机(接收base64)
    public static void dealBase64(Context context, String base64) {
        if (!TextUtils.isEmpty(base64)) {
            // Text before the first comma is dropped, so data:image/png;base64,AAAA decodes only
            // AAAA; when there are several commas, only the second piece is used.
            String result = SavePicUtils.saveBitmap(context, base64ToPicture(
                    base64.contains(",") ? base64.split(",", -1)[1] : base64)) ? "保存成功" : "保存失败";
            LwToastUtils.init().show(result);
        } else {
            LwToastUtils.init().show("保存失败");
        }
    }

    /**
     * @param base64 图片的base64
     * @return 解码得到的图片
     */
    private static Bitmap base64ToPicture(String base64) {
        byte[] bytes;
        try {
            // DEFAULT decoding accepts line breaks. Text that is not valid base64 throws
            // IllegalArgumentException and turns into null.
            bytes = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Returns null when the text is not base64 or the bytes are not a decodable image;
        // saveBitmap then reports failure.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

    }

    /**
     * 系统相册中新图片的路径
     */

    private static String getDiskCacheImg() {
        //要保存的文件名
        String fileName = System.currentTimeMillis() + ".png";

        //根据系统图库的 文件路径创建
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Only a path is built here and no directory is created. If Pictures is missing, opening
        // the stream fails and saveBitmap returns false.
        return appDir.getAbsolutePath() + File.separator + fileName;


    }

    private static boolean saveBitmap(Context context, Bitmap bmp) {
        if (bmp == null) {
            return false;
        }
        FileOutputStream fos = null;
        boolean success = false;
        try {
            String filePathName = getDiskCacheImg();
            fos = new FileOutputStream(filePathName);
            // PNG is lossless, so the quality value 100 has no effect; the result reflects
            // compress alone, not the flush that follows.
            success = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            //通知系统相册更新
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(filePathName);
            // The scan is broadcast only for a file that exists and is non-empty, so an empty
            // write is not indexed.
            if (file.exists() && file.length() > 0) {
                Uri localUri = Uri.fromFile(file);
                mediaScanIntent.setData(localUri);
                context.sendBroadcast(mediaScanIntent);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every path, including the early returns from the catch
            // blocks.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return success;
    }


}
