/*
 * Drives one SurfaceView through three phases: camera preview, recording, and looped playback of
 * the recorded clip. The surface callbacks start the preview when the surface appears and release
 * everything when it goes away. startRecorderVideo unlocks the shared Camera and hands it to a
 * fresh MediaRecorder; stop, onInfo and onError end the recording, relock the camera and report to
 * the IVideoRecorder listener. initMediaPlayer stops the preview to show the clip, and
 * recorderAgain returns to the preview. The recording flag makes repeated starts and stops do
 * nothing, and the camera, recorder and player fields are nulled on release so each can be
 * recreated.
 */
package com.dorravex.System.media;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.view.progressbar.RecorderVideoProgressBar;

import java.io.File;

/**
 * 小视频录制: the back camera's preview on the SurfaceView (this is its SurfaceHolder.Callback),
 * MediaRecorder into AppKeys.videoDir (MPEG-4, H.264 640x480, AAC), stopped by the caller or at
 * maxDuration (ms), and playback of the clip on the same surface.
 */
public class NXVideoRecorder implements SurfaceHolder.Callback, MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

    private static final String TAG = "NXVideoRecorder";

    private final Context context;
    private final SurfaceView surfaceView;
    /**
     * Recording limit in milliseconds, passed to MediaRecorder.setMaxDuration; reaching it arrives
     * in onInfo and ends the clip with isMaxTime true.
     */
    private final int maxDuration;
    private final RecorderVideoProgressBar progressBar;
    private IVideoRecorder listener;

    private SurfaceHolder holder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private String videoPath;
    /**
     * Wall-clock start of the current clip, from which stop computes the length in whole seconds.
     */
    private long startTime;
    /**
     * True only between a successful MediaRecorder.start and the first of stop, onError or
     * releaseAllResource; startRecorderVideo and stop check it so that repeated calls do nothing.
     */
    private boolean recording;
    /**
     * Zoom toggle state for setCameraEnlargeDisplay: false means zoom 0, true means half the
     * maximum zoom.
     */
    private boolean enlarged;

    public NXVideoRecorder(Context context, SurfaceView surfaceView, int maxDuration, RecorderVideoProgressBar progressBar) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.maxDuration = maxDuration;
        this.progressBar = progressBar;
    }

    public void setVideoRecordListener(IVideoRecorder listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.holder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Preview, recording and playback all draw on this surface, so all of them, including an
        // active recording, are stopped before the holder is dropped.
        releaseAllResource();
        this.holder = null;
    }

    private void startPreview() {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            // The preview is rotated 90 degrees; setOrientationHint(90) in startRecorderVideo
            // marks the recorded file the same way.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            MyLogUtil.e(TAG + "--startPreview--" + e.toString());
            // On failure the camera is released, so the next startPreview opens it again from
            // scratch.
            releaseCamera();
            if (listener != null) {
                listener.videoRecordError();
            }
        }
    }

    public void startRecorderVideo() {
        if (recording) {
            return;
        }
        try {
            if (camera == null) {
                // If startPreview fails, camera stays null, camera.unlock below throws, and the
                // catch reports videoRecordError.
                startPreview();
            }
            File dir = new File(AppKeys.videoDir);
            dir.mkdirs();
            // Each clip gets a new file named by the current millisecond time, so earlier clips
            // are not overwritten.
            videoPath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            // The camera must be unlocked before MediaRecorder.setCamera so that the recorder can
            // use it; releaseRecorder locks it again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs its sources first, then the output format, then the encoders and
            // sizes, then prepare and start; calling these in another order throws
            // IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoSize(640, 480);
            // 1024 * 1024 = 1,048,576 bits per second, about 1 Mbit/s.
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setMaxDuration(maxDuration);
            mediaRecorder.setOutputFile(videoPath);
            if (holder != null) {
                mediaRecorder.setPreviewDisplay(holder.getSurface());
            }
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.setOnErrorListener(this);
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Timing starts only after start succeeds, so the time spent in prepare is not counted
            // in the clip length.
            startTime = System.currentTimeMillis();
            recording = true;
        } catch (Exception e) {
            MyLogUtil.e(TAG + "--startRecorderVideo--" + e.toString());
            // releaseRecorder also relocks the camera, which returns it to the app after a failed
            // start.
            releaseRecorder();
            if (listener != null) {
                listener.videoRecordError();
            }
        }
    }

    public void stopRecorderVideo() {
        stop(false);
    }

    private void stop(boolean isMaxTime) {
        if (!recording) {
            return;
        }
        recording = false;
        // Integer division truncates: a 2,900 ms clip is reported as 2 seconds.
        long seconds = (System.currentTimeMillis() - startTime) / 1000;
        String path = videoPath;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before any frame was written: there is no clip
            new File(path).delete();
            // An empty path tells the listener that no file exists.
            path = "";
        }
        releaseRecorder();
        // Only the automatic stop at the maximum length stops the progress bar here.
        if (isMaxTime && progressBar != null) {
            progressBar.stopProgress();
        }
        if (listener != null) {
            listener.videoRecordStop(path, seconds, isMaxTime);
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Other info codes are ignored, and the recording goes on.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stop(true);
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // The recorder failed during the clip, so videoRecordStop is not sent and the partial file
        // is not deleted.
        recording = false;
        releaseRecorder();
        if (listener != null) {
            listener.videoRecordError();
        }
    }

    /**
     * Plays the clip in a loop on the preview surface.
     */
    public void initMediaPlayer(String path) {
        try {
            if (camera != null) {
                // Preview and playback share the holder's surface, so the camera preview stops
                // before the player draws on it.
                camera.stopPreview();
            }
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            MyLogUtil.e(TAG + "--initMediaPlayer--" + e.toString());
            releasePlayer();
            if (listener != null) {
                listener.videoPlayError();
            }
        }
    }

    /**
     * Stops the playback and shows the camera again for a new clip.
     */
    public void recorderAgain() {
        releasePlayer();
        // Without a surface there is nothing to preview on; surfaceCreated starts the preview when
        // a surface appears.
        if (holder != null) {
            startPreview();
        }
    }

    /**
     * Double tap: zooms the preview to half the camera's zoom range, or back.
     */
    public void setCameraEnlargeDisplay() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.isZoomSupported()) {
                enlarged = !enlarged;
                // Uses half the maximum zoom index by integer division: a maxZoom of 30 or 31 both
                // give 15. Toggling back sets 0, which is no zoom.
                params.setZoom(enlarged ? params.getMaxZoom() / 2 : 0);
                camera.setParameters(params);
            }
        } catch (Exception e) {
            MyLogUtil.e(TAG + "--setCameraEnlargeDisplay--" + e.toString());
        }
    }

    public void releaseAllResource() {
        // A recording in progress is stopped without notifying the listener, unlike a stop through
        // stopRecorderVideo.
        if (recording) {
            recording = false;
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                MyLogUtil.e(TAG + "--release while recording--" + e.toString());
            }
        }
        releaseRecorder();
        releasePlayer();
        releaseCamera();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // reset returns the recorder to its idle state before release frees its native
            // resources.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                // Relocking takes the camera back from the media recorder so that the app can
                // reconfigure or release it; a failure here is only logged.
                camera.lock();
            } catch (RuntimeException e) {
                MyLogUtil.e(TAG + "--camera.lock--" + e.toString());
            }
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview stops before release, and the field is nulled so that startPreview
            // reopens the camera with Camera.open.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
