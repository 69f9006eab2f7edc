/*
 * Builds an Android ACTION_SEND share intent from a share configuration and opens a chooser for it
 * from the current activity. share() layers the configured text, a downloaded image, a link, email
 * fields and a local media file onto one intent. Later steps overwrite the MIME type and extras
 * set by earlier ones. Before the chooser starts for result with REQUEST_SHARE, the IShare
 * callback is stored statically on the current activity's class.
 */
package com.calsavio.matrui.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCShareConfigure;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaFile;
import com.calsavio.matrui.activities.SCUIActivity;
import com.calsavio.matrui.activities.SCUIActivityMenu;
import com.calsavio.matrutil.IShare;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class SCUIShareView {

    /**
     * Request code passed to startActivityForResult when the chooser is launched.
     */
    public final static int REQUEST_SHARE = 1;

    private SCShareConfigure shareConfigure;
    private Context context;
    private IShare iShare;

    public SCUIShareView(SCShareConfigure shareConfigure, Context context, IShare iShare) {
        this.shareConfigure = shareConfigure;
        this.context = context;
        this.iShare = iShare;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareConfigure.getText());
        if (!StringUtil.isNullOrEmpty(shareConfigure.getURLImage())) {
            Uri imageUri = loadImageFromURL(shareConfigure.getURLImage());
            if (imageUri != null) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }
        }
        if (!StringUtil.isNullOrEmpty(shareConfigure.getURLLink())) {
            // Replaces the EXTRA_TEXT set from getText(), so when a link is configured the link
            // alone is shared as text.
            intent.putExtra(Intent.EXTRA_TEXT, shareConfigure.getURLLink());
        }
        if (!StringUtil.isNullOrEmpty(shareConfigure.getSubject()) || shareConfigure.getEmailAddresses().size() > 0) {
            intent.setType("application/*");
            String[] recipients = shareConfigure.getEmailAddresses().toArray(new String[0]);
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            intent.putExtra(Intent.EXTRA_SUBJECT, shareConfigure.getSubject());
        }
        // Runs last, so the media file's MIME type and EXTRA_STREAM replace any image set above;
        // if loadMediaFile returns null, the stream extra is null.
        if (shareConfigure.getMediaFile() != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setTypeMediaFile(shareConfigure.getMediaFile(), intent);
            intent.putExtra(Intent.EXTRA_STREAM, loadMediaFile(shareConfigure.getMediaFile()));
        }

        // The setters are static, so the callback is kept per activity class; if the current
        // activity is of neither class, no callback is stored.
        if (MatrCurrentActivity.getActivity() instanceof SCUIActivity) {
            SCUIActivity activity = (SCUIActivity) MatrCurrentActivity.getActivity();
            SCUIActivity.setiShare(iShare);
        }

        if (MatrCurrentActivity.getActivity() instanceof SCUIActivityMenu) {
            SCUIActivityMenu activity = (SCUIActivityMenu) MatrCurrentActivity.getActivity();
            SCUIActivityMenu.setiShare(iShare);
        }

        // getActivity() must return a live activity here, or this call throws.
        MatrCurrentActivity.getActivity().startActivityForResult(Intent.createChooser(intent, shareConfigure.getTitle()), REQUEST_SHARE);
    }

    /**
     * Downloads the URL into a Drawable, casts it to BitmapDrawable, inserts the bitmap into the
     * device image gallery and returns that Uri. Any exception, including a non-bitmap drawable,
     * returns null, and share() then skips the image.
     */
    public Uri loadImageFromURL(String url) {
        try {
            Drawable d = Drawable.createFromStream((InputStream) new URL(url).getContent(), "src name");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            return Uri.parse(android.provider.MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Image", null));
        }catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Prefers the media's path URL and falls back to its gallery path. The authority
     * "<package>.provider" must match a FileProvider declared by the app.
     */
    public Uri loadMediaFile(SCMediaFile media) {
        try {
            String path = null;
            if (!StringUtil.isNullOrEmpty(media.getPathURL().getString())) {
                path = media.getPathURL().getString();
            }else if (!StringUtil.isNullOrEmpty(media.getURL_SAVED_IN_GALLERY())) {
                path = media.getURL_SAVED_IN_GALLERY();
            }
            // Neither path is set, so there is nothing to share.
            if (path == null) {
                return null;
            }
            File uploadFile = new File(path);
            // A missing file, or a MatrMediaException caught below, ends at the null return.
            if (uploadFile.exists()) {
                return FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider", uploadFile);
            }
        } catch (MatrException.MatrMediaException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setTypeMediaFile(SCMediaFile media, Intent intent) {
        if (media.isPhoto().isBool()) {
            intent.setType("image/*");
        }else if (media.isVideo().isBool()) {
            intent.setType("video/*");
        }else {
            intent.setType("*/*");
        }
    }

}
