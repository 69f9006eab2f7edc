/*
 * Android view that shows a PDF element as an icon or thumbnail inside a clickable container, and
 * opens the view model's PDF address in an external viewer. init inflates the data-bound layout,
 * attaches itself to the view model, runs the model's update and then registers the model for
 * attribute-updated messages of its layout. The model calls refreshView whenever its URL changes,
 * which redraws the icon from the thumbnail settings.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.calsavio.matrui.IUIView;
import com.calsavio.matrui.R;
import com.calsavio.matrui.activities.SCUIAlertActivity;
import com.calsavio.matrui.databinding.ScuiViewPdfBinding;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SCUIPdfView extends SCCustomView implements IUIView {

    private ScuiViewPdfBinding binding;
    private SCUIPdfVM vm;
    private RelativeLayout pdfContainer;
    private ImageView pdf;
    private ImageView pdfThumb;


    public SCUIPdfView(Context context) {
        super(context);
        init(context);
    }

    public SCUIPdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SCUIPdfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SCUIPdfView(Context context, SCUIPdfVM vm) {
        super(context);
        this.vm = vm;
        init(context);
    }

    public SCUIPdfView(Context context, String model, String attribute) {
        super(context);
        SCUIPdfVM pdfvm = new SCUIPdfVM();
        pdfvm.setModel(model);
        pdfvm.setAttribute(attribute);
        this.vm = pdfvm;
        init(context);
    }

    private void init(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.scui_view_pdf, this, true);
        binding.setStyleControl(vm.getStyleControl());

        pdfContainer = binding.scuiViewPdfContainer;
        pdf = binding.scuiViewPdfImageViewPdf;
        pdfThumb = binding.scuiViewPdfImageViewPdfThumb;

        pdfContainer.setOnClickListener(this::onClickPdfContainer);

        // The view must be attached before update runs, so that the URL set during update calls
        // refreshView on this view.
        vm.setView(this);

        vm.update();
        super.setupUI(this);

        // Registered last, after the first update, so that later attribute changes in this layout
        // rerun update through the model's observer method.
        MatrApp.registerObserverForLayout(vm.getLayoutId(), BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED, vm);
    }

    public void onClickPdfContainer(View view) {
        getPdf();
    }

    public void refreshUi() {
        // An empty thumbnail or the placeholder flag selects the bundled PDF icon and hides the
        // thumbnail overlay.
        if (StringUtil.isNullOrEmpty(vm.getThumbnail()) || vm.isShowDefaultPlaceholder()) {
            pdf.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pdf));
            pdfThumb.setVisibility(GONE);
        } else {
            // A synchronous load on the calling thread; the default icon is shown if it yields no bitmap.
            Bitmap pdfBitmap = ImageLoader.getInstance().loadImageSync(vm.getThumbnail());
            if (pdfBitmap == null) {
                pdf.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pdf));
                pdfThumb.setVisibility(GONE);
                return;
            }
            pdf.setImageBitmap(pdfBitmap);
            // Pads the overlay by a tenth of the bitmap height on top and a fifth of its width on
            // the right, using integer division. For a 200x100 bitmap, that is 10 pixels on top
            // and 40 on the right.
            pdfThumb.setPadding(0,(pdfBitmap.getHeight()*10)/100,
                    (pdfBitmap.getWidth()*20)/100,0);
            pdfThumb.setVisibility(VISIBLE);
        }
    }

    private void getPdf() {
        // An empty URL makes the click do nothing.
        if (!StringUtil.isNullOrEmpty(vm.getPdfURL())) {
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(Uri.parse(vm.getPdfURL()), "application/pdf");
            Intent intent = Intent.createChooser(target, getResources().getString(R.string.chooser_title));
            // Checks the plain view intent rather than the chooser, so an alert is shown when no
            // installed app can open a PDF.
            if (target.resolveActivity(this.getContext().getPackageManager()) != null) {
                this.getContext().startActivity(intent);
            } else {
                Intent deviceIntent = new Intent(MatrApp.getContext(), SCUIAlertActivity.class);
                deviceIntent.putExtra("title", getResources().getString(R.string.chooser_title));
                deviceIntent.putExtra("message", getResources().getString(R.string.chooser_no_application));
                // The alert is started from the application context, which is not an activity, so
                // it needs the new-task flag.
                deviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MatrApp.getContext().startActivity(deviceIntent);
            }

        }
    }


    @Override
    public void refreshView() {
        refreshUi();
    }
}
