/*
 * Shows an image for a view model, either decoded from a local file or loaded by Universal Image
 * Loader from a URL, and opens it in an external viewer on tap or long press when the view model
 * allows full screen. refreshUi first resolves the path with checkFilePath, which strips a
 * "{compressLevel}" suffix and stores the level. It then either downsamples, EXIF-rotates and
 * shows the file, or hands the URL to the image loader with border styling. goFullScreen publishes
 * a local file's shown bitmap to the media store, caching the URI per path, and starts a chooser.
 * On API 23+ without write permission it requests it and returns; for URLs carrying the suffix,
 * the MATR_UI_PERMISSION message received in update calls it again.
 */
package com.calsavio.matrui.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.google.android.gms.common.util.IOUtils;
import com.calsavio.matrui.IUIView;
import com.calsavio.matrui.R;
import com.calsavio.matrui.activities.SCUIAlertActivity;
import com.calsavio.matrui.databinding.ScuiViewImageBinding;
import com.calsavio.matrui.flow.action.SCUIAction;
import com.calsavio.matrui.styles.SCUIRoundedImage;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;
import com.calsavio.matrutil.PermissionActivity;
import com.calsavio.matrutil.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * fullScreenUri and fullScreenPath together form a one-entry cache filled by insertForViewing, and
 * compressionLevel starts at 75 and keeps the last level parsed by checkFilePath, so a URL without
 * the suffix reuses whatever level came before.
 */
public class SCUIImageView extends SCCustomView implements IUIView, Observer {

    /** Target image view width for compression**/
    static final int TARGET_IMAGE_VIEW_WIDTH = 200;

    /** Target image view height for compression**/
    static final int TARGET_IMAGE_VIEW_HEIGHT = 200;

    /** Compression Level**/
    private int compressionLevel = 75;

    /** ImageView master data.**/
    private ImageView imageView;

    /** VM element for ImageView.**/
    private SCUIImageVM vm;

    /**
     * Shared lock object.
     */
    private static Object lock = new Object();

    /** Image binding*/
    private ScuiViewImageBinding binding;

    /** Media store URI of the image last opened full screen.*/
    private Uri fullScreenUri;

    /** Local file path that fullScreenUri was created for.*/
    private String fullScreenPath;

    /**
     * The constructors without a view model leave vm null, so init creates a default SCUIImageVM.
     */
    public SCUIImageView(final Context context) {
        super(context);
        init(context);
    }

    public SCUIImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SCUIImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The view model is assigned before init so that init binds, registers and loads from it
     * instead of a default.
     */
    public SCUIImageView(final Context context, final SCUIImageVM imageViewVM) {
        super(context);
        vm = imageViewVM;
        init(context);
    }

    /**
     * Builds a view model tied to the given model and attribute before init reads it.
     */
    public SCUIImageView(final Context context, final String model, final String attribute) {
        super(context);
        SCUIImageVM imageViewVM = new SCUIImageVM();
        imageViewVM.setModel(model);
        imageViewVM.setAttribute(attribute);
        vm = imageViewVM;
        init(context);
    }

    private void init(final Context context) {
        // A default view model is made only when no constructor supplied one.
        if (vm == null) {
            vm = new SCUIImageVM();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToParent true places the layout inside this view, and the binding
        // exposes its image view.
        binding = DataBindingUtil.inflate(inflater, R.layout.scui_view_image, this, true);
        binding.setStyleControl(vm.getStyleControl());
        imageView = binding.scuiViewImageImageView;
        // Gives the view model a back reference to this view before any update runs.
        vm.setView(this);
        imageView.setOnClickListener(this::onClickImage);
        imageView.setOnLongClickListener(this::onLongClickImage);
        // With no image URL, or when the view model is bound, the view model's update is asked to
        // produce the content; otherwise the URL already present is shown directly through
        // refreshUi.
        if (StringUtil.isNullOrEmpty(vm.getImageURL()) || vm.isBinded()) {
            vm.update();
        } else {
            refreshUi();
        }
        super.setupUI(imageView);
        // Both registrations are keyed by the view model's layout id, so it must be set before
        // this view is constructed; the view model gets attribute updates and this view gets
        // permission messages.
        MatrApp.registerObserverForLayout(vm.getLayoutId(), BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED, vm);
        MatrApp.registerObserverForLayout(vm.getLayoutId(), BaseObserver.MessageType.MATR_UI_PERMISSION, this);
    }

    /**
     * When full screen is allowed the tap only opens the viewer; otherwise the image takes focus
     * and the tap actions run with the view model's data source item.
     */
    public void onClickImage(final View view) {
        if (vm.isCanGoFullScreen()) {
            goFullScreen();
        } else {
            imageView.requestFocus();
            SCUIAction.threadExecutorActions(vm.getOnTapEvent(), getContext(), vm.getDataSourceObjectItem());
        }
    }


    /**
     * Long Click action for image. Go to full screen if allowed. Else run the long press event.
     * @param view The view.
     * @return boolean always true.
     */
    public boolean onLongClickImage(final View view) {
        if (vm.isCanGoFullScreen()) {
            goFullScreen();
        } else {
            imageView.requestFocus();
            SCUIAction.threadExecutorActions(vm.getOnLongPressEvent(), getContext(), vm.getDataSourceObjectItem());
        }
        // Returning true consumes the long press, so Android does not also deliver a click for the
        // same touch.
        return true;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(final ImageView imageView) {
        this.imageView = imageView;
    }

    public SCUIImageVM getVm() {
        return vm;
    }

    /**
     * Only replaces the field; the binding, listeners and observer registrations made in init keep
     * referring to the earlier view model.
     */
    public void setVm(final SCUIImageVM vm) {
        this.vm = vm;
    }

    /**
     * Establish the Image View.
     */
    public void refreshUi() {
        // checkFilePath runs outside the try, so a failure there, such as a non-numeric
        // compression suffix, propagates to the caller instead of being reported.
        String filePath = checkFilePath();
        File image = new File(filePath);
        // An existing local file is decoded here; anything else is treated as a URL for the image
        // loader below.
        if (image.exists()) {
            try {
                ExifInterface exif = new ExifInterface(filePath);
                Uri imageUri = Uri.fromFile(image);
                // Reads the whole file into memory through a file URI so both decode passes can
                // work on the same bytes.
                byte[] bytearray = IOUtils.toByteArray(getContext().getContentResolver().openInputStream(imageUri));

                //First decode with inJustDecodeBounds=true to check dimensions
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight,
                // which calculateInSampleSize needs.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length, options);
                options.inSampleSize = calculateInSampleSize(options);
                // The flag must be cleared before the second pass, or no bitmap would be returned.
                options.inJustDecodeBounds = false;
                Bitmap myBitmap = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length, options);

                // Only the three rotation tags change the bitmap; flipped, normal and undefined
                // orientations leave it as decoded.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        myBitmap = rotateImage(myBitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        myBitmap = rotateImage(myBitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        myBitmap = rotateImage(myBitmap, 270);
                        break;
                    default: break;
                }

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.PNG, compressionLevel, bos);

                // This bitmap stays in the image view's drawable, where goFullScreen later reads
                // it for the media store insert.
                imageView.setImageBitmap(myBitmap);
            } catch (Exception ex) {
                // Logs only outside standalone mode, but always shows the error report.
                if (!Configuration.isStandaLoneMode()) {
                    Log.e(this.getClass().getName(), ex.getMessage(), ex);
                }
                new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Create UI", ex.getMessage()).showReport();
            }
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // A positive corner radius uses the rounded displayer, which draws the border style
            // itself.
            if (vm.getStyleControl().getBorderStyle().getCornerRadius() > 0) {
                // Rounded images skip the memory cache but keep the disk cache, scale exactly to
                // the view and decode as RGB_565.
                DisplayImageOptions round = new DisplayImageOptions.Builder().displayer(new SCUIRoundedImage(vm.getStyleControl().getBorderStyle())).cacheInMemory(false).cacheOnDisk(true).imageScaleType((ImageScaleType.EXACTLY)).bitmapConfig(Bitmap.Config.RGB_565).build();
                imageLoader.displayImage(vm.getImageURL(), imageView, round);
            } else {
                imageLoader.displayImage(vm.getImageURL(), imageView);
                // Without rounding, a positive border width becomes an equal margin on all four
                // sides, converted from dp to pixels.
                if (vm.getStyleControl().getBorderStyle().getBorderWidth() > 0) {
                    // These params replace the image view's own, with full parent width and
                    // content height.
                    ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    float margin =  MatrUtils.convertDpToPixelWithFactor(vm.getStyleControl().getBorderStyle().getBorderWidth());
                    ((LinearLayout.LayoutParams) lp).setMargins(Math.round(margin), Math.round(margin), Math.round(margin), Math.round(margin));
                    imageView.setLayoutParams(lp);
                }
            }
        }
    }


    /**
     * Calculate the sample size used to decode the image.
     * @param options the options from decode.
     * @return the scale.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within 200 by 200 keep a sample size of 1; otherwise the size doubles
        // while both halved sides, divided by it, stay at least 200. For 800 wide by 1000 high,
        // halves are 400 and 500: size 1 passes, size 2 gives 200 and 250 and passes, size 4 gives
        // 100 and fails, so 4 is returned and the decode is about 200 by 250.
        if (height > TARGET_IMAGE_VIEW_HEIGHT || width > TARGET_IMAGE_VIEW_WIDTH) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= TARGET_IMAGE_VIEW_HEIGHT
                    && (halfWidth / inSampleSize) >= TARGET_IMAGE_VIEW_WIDTH) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Rotate image.
     * @param bitmap the bitmap.
     * @param degree the degree.
     * @return Bitmap The bitmap.
     */
    public static Bitmap rotateImage(final Bitmap bitmap,final float degree) {
        // Bitmap.createBitmap applies the rotation and re-bases the result at the origin, with
        // filtering on; 90 or 270 degrees swap the sides, so 300 by 200 becomes 200 by 300.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Open the image full screen in an external viewer.
     */
    private void goFullScreen() {
        Uri contentUri;
        // An empty image URL leaves contentUri null, so nothing opens.
        if (!StringUtil.isNullOrEmpty(vm.getImageURL())) {
            String filePath = checkFilePath();
            File image = new File(filePath);
            // A local file is published through the media store; a remote URL is passed to the
            // viewer as parsed.
            if (image.exists()) {
                // The cast expects the drawable set by refreshUi's local branch, which is a
                // BitmapDrawable.
                Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();

                // Write permission is a runtime permission from API 23; below that it is granted
                // at install.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(MatrCurrentActivity.getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MatrCurrentActivity.getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionActivity.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
                        // Returns without opening anything; the retry comes through update when a
                        // permission message arrives.
                        return;
                    }
                    // The bitmap is inserted once per file into the shared media store so that an
                    // external viewer can open it through a content URI.
                    contentUri = insertForViewing(filePath, bitmap);
                } else {
                    contentUri = insertForViewing(filePath, bitmap);
                }

            } else {
                contentUri = Uri.parse(vm.getImageURL());
            }
        } else {
            contentUri = null;
        }

        // Null here means the URL was empty or the media store insert failed.
        if (contentUri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, "image/*");
            // The grant flags let the chosen viewer open the content URI without its own storage
            // permission.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.chooser_title));

            // Resolution is checked on the bare intent; when no app can view images, an alert
            // activity explains it instead.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(chooser);
            } else {
                Intent alertintent = new Intent(MatrApp.getContext(), SCUIAlertActivity.class);
                alertintent.putExtra("title", getResources().getString(R.string.chooser_title));
                alertintent.putExtra("message", getResources().getString(R.string.chooser_no_application));
                // Starting an activity from the application context rather than an activity
                // requires a new task.
                alertintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MatrApp.getContext().startActivity(alertintent);
            }
        }

    }

    /**
     * Insert the bitmap into the media store once per file path.
     * @param filePath the local file path.
     * @param bitmap the bitmap.
     * @return Uri the content URI, or null if the insert failed.
     */
    private Uri insertForViewing(final String filePath, final Bitmap bitmap) {
        // Inserts only when nothing is cached or the path changed; showing path A twice reuses one
        // entry, while switching to path B inserts again and replaces A's cached URI.
        if (fullScreenUri == null || !filePath.equals(fullScreenPath)) {
            String inserted = MediaStore.Images.Media.insertImage(MatrCurrentActivity.getActivity().getContentResolver(), bitmap, null, null);
            if (inserted == null) {
                // A failed insert leaves the cache as it was, so the next call tries again.
                return null;
            }
            fullScreenUri = Uri.parse(inserted);
            fullScreenPath = filePath;
        }
        return fullScreenUri;
    }

    /**
     * Check compression in URL
     * @return String the path.
     */
    public String checkFilePath() {
        String filePath;

        // The URL is read on every call, so a null URL throws here; refreshUi and goFullScreen
        // call this first.
        if (vm.getImageURL().contains("{compressLevel}")) {
            // The path is everything before the first "{", and the level is everything after the
            // first "}": "/sdcard/a.jpg{compressLevel}60" gives path "/sdcard/a.jpg" and level 60.
            // An empty or non-numeric tail throws NumberFormatException.
            int start = vm.getImageURL().indexOf("{");
            filePath = vm.getImageURL().substring(0, start);
            int end = vm.getImageURL().indexOf("}");
            compressionLevel = Integer.parseInt(vm.getImageURL().substring(end + 1, vm.getImageURL().length()));
        } else {
            filePath = vm.getImageURL();
        }

        return filePath;
    }




    @Override
    public void refreshView() {
        // Redraws by running the same path as the initial load.
        refreshUi();
    }

    @Override
    public void update(final Observable o, final Object arg) {
        // Every message on this channel is expected to be a MatrMessage.
        BaseObserver.MatrMessage matrMessage = (BaseObserver.MatrMessage) arg;

        // Any permission message on this layout retries full screen, but only for URLs with the
        // compression suffix; goFullScreen checks the permission again and asks once more if it is
        // still missing.
        if (matrMessage.getMessageType() == BaseObserver.MessageType.MATR_UI_PERMISSION &&
                vm.getImageURL().contains("{compressLevel}")) {
            goFullScreen();
        }

    }
}
