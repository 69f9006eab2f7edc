/*
 * Renders a video element in an Android VideoView driven by an SCUIVideoVM. Construction inflates
 * the data-bound layout, attaches the view to the model, runs its update and registers the model
 * for attribute-update messages of its layout. Each later URL change comes back through
 * refreshView(). refreshUi() either loads the URL with start offset, optional thumbnail poster,
 * autoplay and a custom media controller, or tears playback down when the URL is empty. The inner
 * controller is moved into the video's container, tracks its own visibility and adds a full-screen
 * button that hands the URL to an external player.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.databinding.DataBindingUtil;

import com.calsavio.matrui.IUIView;
import com.calsavio.matrui.R;
import com.calsavio.matrui.activities.SCUIAlertActivity;
import com.calsavio.matrui.databinding.ScuiViewVideoBinding;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;
import com.calsavio.matrutil.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class SCUIVideoView extends SCCustomView implements IUIView {

    private SCUIVideoVM vm;
    private ScuiViewVideoBinding binding;
    private VideoView videoView;
    private SCUIElementStyle style = new SCUIElementStyle();


    public SCUIVideoView(Context context) {
        super(context);
        init(context);
    }

    public SCUIVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SCUIVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SCUIVideoView(Context context, SCUIVideoVM vm) {
        super(context);
        this.vm = vm;
        init(context);
    }

    /**
     * Builds its own model bound to the given model and attribute names; no layout id is set on it
     * here.
     */
    public SCUIVideoView(Context context, String model, String attr) {
        super(context);
        SCUIVideoVM scuiVideoVM = new SCUIVideoVM();
        scuiVideoVM.setModel(model);
        scuiVideoVM.setAttribute(attr);
        this.vm = scuiVideoVM;
        init(context);
    }

    /**
     * Requires vm to be set beforehand. The constructors that take no view model leave it null, so
     * only the layout is inflated.
     */
    private void init(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.scui_view_video, this, true);
        if (vm == null)
            return;
        binding.setStyleControl(vm.getStyleControl());
        // Must be assigned before vm.update(), because update can reach refreshUi() through
        // refreshView(), and that uses videoView.
        videoView = binding.scuiViewVideoVideoView;

        // Attaching first lets the URL resolved by update() trigger refreshUi() right away.
        vm.setView(this);
        vm.update();
        this.setupUI(videoView);

        // register Observer
        MatrApp.registerObserverForLayout(vm.getLayoutId(), BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED, vm);
    }

    /**
     * Rebuilds playback from the model's current URL; exceptions raised while setting up are
     * logged outside stand-alone mode and shown as a report, but the listeners registered here run
     * later, outside this try block.
     */
    public void refreshUi() {
        try {
            if (StringUtil.isNullOrEmpty(vm.getVideoURL()) == false) {

                videoView.setVideoURI(Uri.parse(vm.getVideoURL()));
                videoView.requestFocus();
                videoView.showContextMenu();

                // Start time is in seconds and seekTo takes milliseconds, so 3 seeks to 3000.
                if (vm.getStartTime() > 0)
                    videoView.seekTo(vm.getStartTime() * 1000);

                // A poster is loaded only when a thumbnail is given and the default placeholder is
                // off.
                if (StringUtil.isNullOrEmpty(vm.getThumbnail()) == false && vm.isShowDefaultPlaceholder() == false) {
                    // Loads asynchronously; this becomes the poster until the first frame renders.
                    ImageLoader.getInstance().loadImage(vm.getThumbnail(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            // The load can finish after playback has begun; skipping then avoids
                            // setting a poster over a video that is already playing.
                            if (bitmap == null || videoView.isPlaying())
                                return;
                            BitmapDrawable background = new BitmapDrawable(getContext().getResources(), bitmap);
                            videoView.setBackground(background);
                        }
                    });
                }

                // The controller is built only once the media is prepared, and each preparation
                // creates a new one.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        MediaController mediaController = new SCUIVideoViewMediaController(getContext(), true);
                        videoView.setMediaController(mediaController);

                        // The casts require the controller to sit in a FrameLayout inside a
                        // LinearLayout and the video view to sit in a RelativeLayout; the
                        // container is moved under the video's parent and pinned to its bottom.
                        FrameLayout controllerContainer = (FrameLayout) mediaController.getParent();
                        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        RelativeLayout parent = (RelativeLayout) videoView.getParent();
                        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        LinearLayout controllerHost = (LinearLayout) controllerContainer.getParent();
                        controllerHost.removeView(controllerContainer);
                        parent.addView(controllerContainer, bottomParams);
                        // setAnchorView adds the full-screen button; hide() then collapses the
                        // moved container until the controls are shown.
                        mediaController.setAnchorView(videoView);
                        mediaController.hide();

                        // With autoplay the poster is removed at once; otherwise it stays until
                        // the first frame renders.
                        if (vm.isAutoplay()) {
                            videoView.start();
                            videoView.setBackground(null);
                        }
                    }
                });

                videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {

                        // first video frame rendered
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            videoView.setBackground(null);
                        }

                        return false;
                    }
                });

                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer mp, int what, int extra) {

                        // Returning false lets VideoView continue its own error handling after the
                        // toast.
                        Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                });

            } else {
                // An empty URL clears playback, controller and poster, so a previous video does
                // not stay on screen.
                videoView.setVideoURI(null);
                videoView.setMediaController(null);
                videoView.setBackground(null);
                videoView.stopPlayback();

                videoView.clearAnimation();
                videoView.suspend();
                // Set GONE and then VISIBLE back to back, which leaves the view visible.
                videoView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (Configuration.isStandaLoneMode() == false)
                Log.e(this.getClass().getName(), e.getMessage(), e);

            MatrException matrException = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Create UI", e.getMessage());
            matrException.showReport();
        }

    }

    @Override
    public void refreshView() {
        refreshUi();
    }


    /**
     * Visibility is tracked in _isShowing rather than by the base class, and show and hide also
     * toggle the parent container that onPrepared moved the controller into.
     */
    class SCUIVideoViewMediaController extends MediaController {

        private Context context;
        private boolean showFullScreen;

        private boolean _isShowing = false;

        public SCUIVideoViewMediaController(Context context, boolean showFullScreen) {
            super(context);
            this.context = context;
            this.showFullScreen = showFullScreen;
        }

        @Override
        public boolean isShowing() {
            return _isShowing;
        }

        @Override
        public void show() {
            super.show();
            _isShowing = true;
            // also show the container the controller was moved into
            ((ViewGroup) getParent()).setVisibility(View.VISIBLE);
        }

        @Override
        public void hide() {
            super.hide();
            _isShowing = false;
            // also hide the container the controller was moved into
            ((ViewGroup) getParent()).setVisibility(View.GONE);
        }

        @Override
        public void setAnchorView(View view) {
            super.setAnchorView(view);

            // Each call with showFullScreen set adds another button; onPrepared calls this once
            // per new controller.
            if (showFullScreen) {
                // Adds the full screen functionality
                ImageView fullScreen = new ImageView(context);
                fullScreen.setImageResource(R.mipmap.ic_fullscreen);
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // A 14 dp top margin, converted to pixels for the current screen density.
                params.setMargins(0, (int) MatrUtils.convertDpToPixel(14, context), 0, 0);
                // Places the button in the top-right corner.
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                addView(fullScreen, params);
                fullScreen.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(vm.getVideoURL()), "video/*");
                        Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.chooser_title));
                        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                            getContext().startActivity(chooser);

                        } else {

                            Intent alertIntent = new Intent(MatrApp.getContext(), SCUIAlertActivity.class);
                            alertIntent.putExtra("title", getResources().getString(R.string.chooser_title));
                            alertIntent.putExtra("message", getResources().getString(R.string.chooser_no_application));
                            // The alert is started from the application context, which is not an
                            // Activity, so it needs FLAG_ACTIVITY_NEW_TASK.
                            alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MatrApp.getContext().startActivity(alertIntent);

                        }
                    }
                });
            }
        }
    }
}
