/*
 * Compresses a just-taken photo in place to the screen width and, when the "watermarker"
 * preference is "y", stamps the stored channel name onto it, writes it back as JPEG and compresses
 * it again.
 */
package wa.android.libs.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import wa.android.common.utils.PicCompressUtil;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.bitmap.BitmapWaterMarkerUtil;
import wa.android.libs.bitmap.ImageUtil;

/**
 * 用于处理拍照后回来的图片
 *
 */
public class PhotoHandler {

    /**
     * 处理拍照后的图片，即压缩，需要时加水印
     *
     * @param context     context
     * @param absPullPath 图片所在目录
     * @param filename    图片文件名
     */
    @SuppressLint("NewApi")
    public File handlerPhoto(final Context context, final String absPullPath, final String filename) {
        File file = null;
        try {
            // The context has to be an Activity. Any other context throws ClassCastException,
            // which is caught, so the method returns null.
            int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();//获取屏幕宽度
            PicCompressUtil.CompressBitmap(absPullPath + filename, filename, width);
            // The File is created before watermarking, so a failure during watermarking still
            // returns the file as compressed, without the mark.
            file = new File(absPullPath + filename);

            //如果需要加水印
            if (PreferencesUtil.readPreference(context, "watermarker").equalsIgnoreCase("y")) {
                int degree = ImageUtil.getBitmapDegree(absPullPath + filename);
                Bitmap bitmap = ImageUtil.getLastBitmapFormPath(absPullPath + filename, degree);

                String channelName = PreferencesUtil.readPreference(context, "watermarker_channelname");

                // The watermark scale follows the image-to-screen ratio times the screen density.
                // Example: a 2160-pixel-wide bitmap on a 1080-pixel screen with density 3 gives
                // 2.0 × 3 = 6.0.
                float scalebyw = (float) bitmap.getWidth() / width;
                bitmap = BitmapWaterMarkerUtil.watermarkBitmap(bitmap, null, new String[]{channelName}, scalebyw * context.getResources().getDisplayMetrics().density);

                FileOutputStream out = new FileOutputStream(file);
                // Quality 100 avoids a second lossy step here, because the compression just below
                // sets the final size.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                PicCompressUtil.CompressBitmap(absPullPath + filename, filename, width);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return file;

    }

}
