/*
 * Wraps one device camera behind a process-wide singleton. A caller opens it with doOpenCamera,
 * which stores the callback, then calls doStartPreview to choose picture and preview sizes,
 * orientation and focus mode and to start the preview on a surface. doTakePicture captures a JPEG
 * only while the static isPreviewing flag is true. The JPEG callback then decodes, rotates and
 * recompresses the image on a new thread, saves it and reports the file path through the stored
 * callback's taked. doStopCamera releases the camera. The isPreviewing flag is shared by all these
 * steps and keeps a new capture from starting until the previous one has been saved.
 */
package wa.android.libs.cardscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraInterface {

    private final static String TAG = "yanzi";
    private Camera mCamera;
    private Camera.Parameters mParams;
    /**
     * Read only by doTakePicture: when true, the flash is switched to torch mode just before the
     * capture starts.
     */
    public boolean mIsOpenFlashlight;

    /**
     * Static, so it is shared by every caller. getInstance sets it false when it creates the
     * instance. doStartPreview sets it true unless the activity is resizing. A capture start and
     * doStopCamera set it false, and the end of each JPEG save thread sets it true.
     */
    private static boolean isPreviewing = false;
    private static CameraInterface mCameraInterface;

    /**
     * Set only by doOpenCamera and then used by doStartPreview and the JPEG save thread, so
     * doOpenCamera must run first or those calls dereference null.
     */
    private CamOpenOverCallback camOpenOverCallback;

    public void setmIsOpenFlashlight(boolean mIsOpenFlashlight) {
        this.mIsOpenFlashlight = mIsOpenFlashlight;
    }

    private CameraInterface() {
    }

    public static boolean isPreviewing() {
        return isPreviewing;
    }

    public static void setPreviewing(boolean isPreviewing) {
        CameraInterface.isPreviewing = isPreviewing;
    }

    /**
     * synchronized so that concurrent first calls still create a single instance; isPreviewing is
     * reset only at that creation, not on later calls.
     */
    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
            isPreviewing = false;
        }
        return mCameraInterface;
    }

    /**
     * 打开Camera
     *
     * @throws Exception
     */
    public void doOpenCamera(CamOpenOverCallback callback) throws Exception {
        Log.i(TAG, "Camera open....");
        // Camera.open() without an id opens the first back-facing camera; it returns null if there
        // is none and throws a RuntimeException if the camera is already in use.
        mCamera = Camera.open();
        Log.i(TAG, "Camera open over....");
        camOpenOverCallback = callback;
        // The callback runs synchronously on the caller's thread, right after the camera is
        // opened.
        callback.cameraHasOpened();
    }

    /**
     * 开启预览
     *
     * @param holder
     * @param point 屏幕宽高
     * @param context
     */
    public void doStartPreview(SurfaceHolder holder, Point point, Context context) {
        Log.i(TAG, "doStartPreview...");
        if (null != mCamera) {
            try {
                // Fresh parameters are edited locally and applied to the driver in the single
                // setParameters call further down.
                mParams = mCamera.getParameters();
                mParams.setPictureFormat(ImageFormat.JPEG);
                //获取最优的图片尺寸
                Camera.Size pictureSize = getFullScreenPreviewSize(mParams.getSupportedPictureSizes(), point.x, point.y);
                mParams.setPictureSize(pictureSize.width, pictureSize.height);
                //获取最优预览尺寸
                Camera.Size previewSize = getFullScreenPreviewSize(mParams.getSupportedPreviewSizes(), point.x, point.y);
                mParams.setPreviewSize(previewSize.width, previewSize.height);
                //调整预览角度
                setCameraDisplayOrientation((Activity) context, 0, mCamera);

                CamParaUtil.getInstance().printSupportFocusMode(mParams);
                List<String> focusModes = mParams.getSupportedFocusModes();
                // Continuous-video focus is set only when the device lists it; otherwise the
                // device's default focus mode stays in effect.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                // The parameters are applied before setPreviewDisplay and startPreview, so the
                // preview starts at the chosen sizes.
                mCamera.setParameters(mParams);
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The parameters are read again so that the logs and setH report what the driver
            // actually accepted, not what was requested.
            mParams = mCamera.getParameters();
            Log.i(TAG, "最终设置:PreviewSize--With = " + mParams.getPreviewSize().width
                    + "Height = " + mParams.getPreviewSize().height);
            Log.i(TAG, "最终设置:PictureSize--With = " + mParams.getPictureSize().width
                    + "Height = " + mParams.getPictureSize().height);
            // The context must be a CameraActivity. While it reports a resize, neither setH nor
            // isPreviewing = true runs, so doTakePicture does nothing until the flag is set
            // elsewhere.
            if (!((CameraActivity) context).isResize()) {
                camOpenOverCallback.setH(mParams.getPreviewSize().width);
                isPreviewing = true;
            }
        }
    }

    /**
     * 获取第一个不小于给定宽高的尺寸；没有则取列表中最后一个尺寸，列表为空时取1024x768。
     *
     * @param list
     * @param mUsefulWidth
     * @param mUsefulHeight
     * @return
     */
    private Camera.Size getFullScreenPreviewSize(List<Camera.Size> list, int mUsefulWidth,
            int mUsefulHeight) {
        // bestX and bestY keep 1024x768 only when the list is empty; otherwise every non-matching
        // entry overwrites them, so they end at the last entry.
        Camera.Size best = null;
        int bestX = 1024;
        int bestY = 768;
        // Returns the first match in the camera's list order, which need not be the smallest.
        // Example: list 640x480, 1280x720, 1920x1080 with point 1280x720 → 640x480 fails and
        // 1280x720 is returned. With point 2000x1200, nothing matches and 1920x1080 is returned.
        for (Camera.Size s : list) {
            if (s.width >= mUsefulWidth && s.height >= mUsefulHeight) {
                best = s;
                break;
            }
            bestX = s.width;
            bestY = s.height;
        }
        if (best == null) {
            // The fallback Size is built through the camera's inner class, so mCamera must be
            // non-null here.
            best = mCamera.new Size(bestX, bestY);
        }
        return best;
    }

    /**
     * 横竖屏切换的时候，改变摄像头预览的显示方向
     *
     * @see: 横屏不考虑
     */
    public static int setCameraDisplayOrientation(Activity activity, int cameraId,
            android.hardware.Camera camera) {
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        // degrees is fixed at 0, so only the sensor orientation affects the result. Example: a
        // back sensor at 90 gives 90; a front sensor at 270 gives 270, then (360-270)%360 = 90 to
        // undo the mirroring.
        int degrees = 0;
        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
        return result;
    }

    /**
     * 关闭相机
     */
    public void doStopCamera() {
        if (null != mCamera) {
            // The preview callback is cleared before the preview stops, so no frames are delivered
            // to a camera that is about to be released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            isPreviewing = false;
            mCamera.release();
            // Nulling mCamera turns later stop, preview and capture calls into no-ops until
            // doOpenCamera runs again.
            mCamera = null;
        }
    }

    /**
     * Implemented by whoever opens the camera. cameraHasOpened is called right after the open;
     * setH receives the final preview width; taked receives the saved file path on the background
     * save thread.
     */
    public interface CamOpenOverCallback {

        void cameraHasOpened();

        void taked(String path);

        void setH(int h);

    }

    /**
     * 拍照
     */
    public void doTakePicture() {
        // Captures only while previewing. The flag is cleared before takePicture, so a second call
        // does nothing until the save thread sets it back to true.
        if (isPreviewing && (mCamera != null)) {
            // The torch request is issued before the capture is started.
            if (mIsOpenFlashlight) {
                turnLightOn();
            }
            isPreviewing = false;
            // No raw callback is passed; only the shutter callback and the JPEG callback receive
            // events.
            mCamera.takePicture(mShutterCallback, null, mJpegPictureCallback);
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        //快门按下的回调，在这里我们可以设置类似播放“咔嚓”声之类的操作。
        public void onShutter() {
            Log.i(TAG, "myShutterCallback:onShutter...");
        }
    };
    Camera.PictureCallback mRawCallback = new Camera.PictureCallback() {
        // 拍摄的未压缩原数据的回调,可以为null

        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i(TAG, "myRawCallback:onPictureTaken...");
        }
    };
    Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        //对jpeg图像数据的回调,最重要的一个回调
        public void onPictureTaken(final byte[] data, Camera camera) {
            // Decoding, compressing and saving run on a new thread, so taked is called from that
            // thread and not from the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap b = null;
                    Log.i(TAG, "myJpegCallback:onPictureTaken...");
                    if (null != data) {
                        b = BitmapFactory.decodeByteArray(data, 0, data.length);//data是字节数据，将其解析成位图
                        CameraInterface.isPreviewing = false;
                    }
                    //按当前屏幕方向旋转图片
                    if (b != null) {
                        Bitmap rotaBitmap;
                        // The static mCurrentOrientation of CameraActivity is read when the image
                        // is saved, not when it was captured.
                        if (CameraActivity.mCurrentOrientation != 0) {
                            rotaBitmap = ImageUtil.getRotateBitmap(b, CameraActivity.mCurrentOrientation);
                        } else {
                            rotaBitmap = b;
                        }
                        /**
                         *压缩到200KB以内后保存图片
                         */
                        int compre = 100;
                        // Quality drops by 10 on each pass until the JPEG fits in 200 KB or the
                        // quality reaches 0. Example: 260 KB at 100 → quality 90; 190 KB at 90 →
                        // the loop stops and the image is saved with 90.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        do {
                            try {
                                baos.reset();//清空Baos
                                rotaBitmap.compress(Bitmap.CompressFormat.JPEG, compre, baos);
                                if (baos.size() > 200 * 1024) {
                                    if (compre > 0) {
                                        compre -= 10;
                                    }
                                }
                            } catch (Exception e) {
                                // A compression error ends the loop, and the save below still runs
                                // with the current quality value.
                                Log.d("Bitmap error: %s", e.getMessage());
                                e.getStackTrace();
                                break;
                            }
                        } while (compre > 0 && baos.size() > 200 * 1024);
                        // saveBitmap receives the bitmap and the final quality, not the bytes in
                        // baos.
                        String path = FileUtil.saveBitmap(rotaBitmap, compre);
                        camOpenOverCallback.taked(path);
                    }
                    // The flag is reset even when data was null or decoding failed, so a failed
                    // shot does not block the next capture.
                    CameraInterface.isPreviewing = true;
                }
            }).start();
        }
    };

    /**
     * 打开闪光灯
     */
    protected void turnLightOn() {
        // Any exception from reading or applying the parameters is printed and swallowed, so the
        // capture goes ahead without the torch.
        try {
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                if (parameters == null) {
                    return;
                }
                List<String> flashModes = parameters.getSupportedFlashModes();
                // Check if camera flash exists
                if (flashModes == null) {
                    return;
                }
                String flashMode = parameters.getFlashMode();
                // The parameters are changed only when torch mode is not already active and the
                // device lists it as supported.
                if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                    // Turn on the flash
                    if (flashModes.contains(android.hardware.Camera.Parameters.FLASH_MODE_TORCH)) {
                        parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
                        mCamera.setParameters(parameters);
                    } else {
                        Log.e(TAG, "FLASH_MODE_TORCH not supported");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
