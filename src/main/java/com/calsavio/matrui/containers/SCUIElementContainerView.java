/*
 * Wraps one element's view in an inflated LinearLayout and gives it the size, alignment, margins,
 * background image, border and touch actions taken from its SCUIElementContainerVM. init inflates
 * the data-bound layout, binds the style control and starts an asynchronous background image load,
 * whose result arrives in onImageLoaded or onError. Sizing has two routes: setLayoutFromParent
 * works from the parent's pixel size and container type, while setLayoutContainer uses fixed
 * defaults and context-only MatrUtils helpers. Both read the element's style and the kind of the
 * last child view. Taps and long presses on the inner container run the element's action lists
 * with the model's data item.
 */
package com.calsavio.matrui.containers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.calsavio.matrui.R;
import com.calsavio.matrui.databinding.ScuiContainerElementcontainerBinding;
import com.calsavio.matrui.flow.action.SCUIAction;
import com.calsavio.matrui.styles.SCLoadImageTask;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.styles.SCUIScaleTypeDrawable;
import com.calsavio.matrui.views.SCUIElementVM;
import com.calsavio.matrui.views.SCUIImageView;
import com.calsavio.matrui.views.SCUIMapViewView;
import com.calsavio.matrui.views.SCUIPdfView;
import com.calsavio.matrui.views.SCUIToogleCheckboxView;
import com.calsavio.matrui.views.SCUIVideoView;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrUtils;
import com.calsavio.matrutil.StringUtil;

public class SCUIElementContainerView extends LinearLayout implements SCUILayoutContainers, SCLoadImageTask.Listener {

    /**
     * Data binding for the inflated layout; it supplies the inner container and receives the style
     * control.
     */
    private ScuiContainerElementcontainerBinding binding;
    private SCUIElementContainerVM vm;
    /**
     * Inner layout that holds the element's view and carries the background image; click listeners
     * and the drawn border both act on it.
     */
    private LinearLayout container;
    /**
     * Helper that writes alignment and margins into layout params during sizing.
     */
    private SCUIElementStyle elementStyle = new SCUIElementStyle();
    /**
     * Reused by onDraw for both the fill and the border, so no Paint is allocated per frame.
     */
    private Paint paint;

    public SCUIElementContainerView(Context context) {
        super(context);
        init(context);
    }

    public SCUIElementContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SCUIElementContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * vm is assigned before init because init reads the model's style control and background
     * image.
     */
    public SCUIElementContainerView(Context context, SCUIElementContainerVM vElementContainerVM) {
        super(context);
        this.vm = vElementContainerVM;
        init(context);
    }

    public LinearLayout getElementContainer(){
        return this.container;
    }

    public void setElementContainer(LinearLayout container){
        this.container = container;
    }

    public SCUIElementContainerVM getVm() {
        return vm;
    }

    public void setVm(SCUIElementContainerVM vm) {
        this.vm = vm;
    }

    public SCUIElementStyle getElementStyle() {
        return elementStyle;
    }

    public void setElementStyle(SCUIElementStyle elementStyle) {
        this.elementStyle = elementStyle;
    }

    private void init(Context context){

        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated layout becomes a child of this view.
        binding = DataBindingUtil.inflate(mLayoutInflater, R.layout.scui_container_elementcontainer, this, true);
        binding.setStyleControl(vm.getStyleControl());
        this.container = binding.scuiContainerElementcontainer;
        // The load runs as a task and reports back through the Listener methods; nothing is loaded
        // when no image is set.
        if(!StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage())){
            new SCLoadImageTask(this).execute(vm.getStyleControl().getBackgroundImage());
        }
        // A LinearLayout skips onDraw by default; clearing this flag lets the fill and border in
        // onDraw be painted.
        setWillNotDraw(false);
        paint = new Paint();
    }

    /**
     * width and height are the parent's size in pixels, and type names the parent container kind,
     * which only affects alignment. A checkbox toggle is 24dp square and a fixed dp width or
     * height is converted to pixels. A percentage is taken of the parent size after converting it
     * to dp. Otherwise the width is the parent width, and the height is 100dp for images or
     * WRAP_CONTENT. With no children both sizes stay 0.
     */
    @Override
    public void setLayoutFromParent(int width, int height, String type) {

        LinearLayout.LayoutParams layoutParams = null;
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int count = container.getChildCount();
        SCUIElementVM element = vm.getElement();
        String selfAlignment = element.getStyleControl().getSelfAlignment();
        int elementWidth = 0;
        int elementHeight = 0;

        // Only the last child decides the size, since each pass overwrites elementWidth and
        // elementHeight.
        for (int i = 0; i < count; i++) {
            View view = container.getChildAt(i);
            // Children fill the wrapper, so the wrapper params set below decide the element's size
            // on screen.
            view.setLayoutParams(parentParams);
            if (view instanceof SCUIToogleCheckboxView) {
                elementHeight = Math.round(MatrUtils.convertDpToPixel(24,getContext()));
                elementWidth = Math.round(MatrUtils.convertDpToPixel(24,getContext()));
            } else {
                if (element.getStyleControl().getWidth() > 0) {
                    elementWidth = Math.round(MatrUtils.convertDpToPixel(element.getStyleControl().getWidth(), getContext()));
                } else if (element.getStyleControl().getWpercentage() > 0) {
                    elementWidth = MatrUtils.calculatePercentageWidthInPx(element.getStyleControl().getWpercentage(), (int) MatrUtils.convertPixelsToDp(width, getContext()), getContext());
                } else {
                    elementWidth = width;
                }

                // A height percentage counts only when the parent height is positive, so a parent
                // height of 0 falls through to the image default or WRAP_CONTENT.
                if (element.getStyleControl().getHeight() > 0) {
                    elementHeight = Math.round(MatrUtils.convertDpToPixel(element.getStyleControl().getHeight(), getContext()));
                } else if (element.getStyleControl().getHpercentage() > 0 && height > 0) {
                    elementHeight = Math.round(MatrUtils.calculatePercentageHeightInPx(element.getStyleControl().getHpercentage(), (int) MatrUtils.convertPixelsToDp(height, getContext()), getContext()));
                } else if (view instanceof SCUIImageView) {
                    elementHeight = Math.round(MatrUtils.convertDpToPixel(100,getContext()));
                }else{
                    elementHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        }

        layoutParams = new LinearLayout.LayoutParams(elementWidth,elementHeight);

        // Alignment is applied only for vertical and horizontal container types, each mapped to
        // its parent constant; any other type leaves the params unaligned.
        if (!StringUtil.isNullOrEmpty(selfAlignment)) {
            if(type.equals(Enums.ContainerType.verticalContainer.toString())){
                elementStyle.setSelfAlignment(Enums.ContainerType.verticalParent.toString(), selfAlignment, layoutParams);
            }else if(type.equals(Enums.ContainerType.horizontalContainer.toString())){
                elementStyle.setSelfAlignment(Enums.ContainerType.horizontalParent.toString(), selfAlignment, layoutParams);
            }
        }

        // Margins go into the same params before they are set, so one setLayoutParams call applies
        // size, alignment and margins together.
        elementStyle.setMargins(this,element.getStyleControl(),layoutParams);
        setLayoutParams(layoutParams);

    }

    /**
     * Sizes the wrapper for template layouts without a parent size. The checkbox and fixed-dp
     * rules match setLayoutFromParent, but percentages and the default width come from MatrUtils
     * helpers that take only the context. Default heights are 100dp for images and PDFs and 200dp
     * for video and map views. Alignment always uses the horizontalContainer constant.
     */
    @Override
    public void setLayoutContainer() {
        LinearLayout.LayoutParams layoutParams = null;
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int count = container.getChildCount();
        SCUIElementVM element = vm.getElement();
        String selfAlignment = element.getStyleControl().getSelfAlignment();
        int elementWidth = 0;
        int elementHeight = 0;

        for (int i = 0; i < count; i++) {
            View view = container.getChildAt(i);
            view.setLayoutParams(parentParams);
            if (view instanceof SCUIToogleCheckboxView) {
                elementHeight = Math.round(MatrUtils.convertDpToPixel(24,getContext()));
                elementWidth = Math.round(MatrUtils.convertDpToPixel(24,getContext()));
            } else {
                if (element.getStyleControl().getWidth() > 0) {
                    elementWidth = Math.round(MatrUtils.convertDpToPixel(element.getStyleControl().getWidth(), getContext()));
                } else if (element.getStyleControl().getWpercentage() > 0) {
                    elementWidth = MatrUtils.calculatePercentageWidthInPx(element.getStyleControl().getWpercentage(), getContext());
                } else {
                    elementWidth = MatrUtils.calculateTotalWithInPx(getContext());
                }

                if (element.getStyleControl().getHeight() > 0) {
                    elementHeight = Math.round(MatrUtils.convertDpToPixel(element.getStyleControl().getHeight(), getContext()));
                } else if (view instanceof SCUIImageView) {
                    elementHeight = Math.round(MatrUtils.convertDpToPixel(100,getContext()));
                } else if (view instanceof SCUIVideoView) {
                    elementHeight = Math.round(MatrUtils.convertDpToPixel(200,getContext()));
                } else if (view instanceof SCUIMapViewView) {
                    elementHeight = Math.round(MatrUtils.convertDpToPixel(200,getContext()));
                } else if (view instanceof SCUIPdfView) {
                    elementHeight = Math.round(MatrUtils.convertDpToPixel(100,getContext()));
                }else{
                    elementHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        }

        layoutParams = new LinearLayout.LayoutParams(elementWidth,elementHeight);

        if (!StringUtil.isNullOrEmpty(selfAlignment)) {
            elementStyle.setSelfAlignment(Enums.ContainerType.horizontalContainer.toString(), selfAlignment, layoutParams);
        }

        elementStyle.setMargins(this,element.getStyleControl(),layoutParams);
        setLayoutParams(layoutParams);

    }

    @Override
    public void addListenerEvents(boolean isAvailableEvent) {
        // With events disabled no listeners are attached, so the inner container does not react to
        // taps.
        if (isAvailableEvent) {
            container.setOnClickListener(this::onClickList);
            container.setOnLongClickListener(this::onLongClickList);
        }
    }

    /**
     * Runs the element's tap actions, not the wrapper model's, passing the wrapper model's data
     * item along.
     */
    public void onClickList(View view) {
        SCUIAction.threadExecutorActions(this.vm.getElement().getOnTapEvent(), this.getContext(),vm.getDataSourceObjectItem());
    }

    public boolean onLongClickList(View view) {
        SCUIAction.threadExecutorActions(this.vm.getElement().getOnLongPressEvent(), this.getContext(), vm.getDataSourceObjectItem());
        // Returning true consumes the long press, so a click does not also fire after it.
        return true;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        // The bitmap is applied only while the model still names an image, scaled by the style's
        // mode through SCUIScaleTypeDrawable.
        if(!StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage())) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(container.getResources(), bitmap);
            SCUIScaleTypeDrawable drawable = new SCUIScaleTypeDrawable(bitmapDrawable, SCUIElementStyle.setModeImage(vm.getStyleControl().getMode()));
            container.setBackground(drawable);
            // With a border, the inner container is inset on every side by the border width
            // converted through MatrUtils, leaving room for the border painted in onDraw.
            if(vm.getStyleControl().getBorderStyle().getBorderWidth()>0){
                LinearLayout.LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
                int padding = Math.round(MatrUtils.convertDpToPixelWithFactor(vm.getStyleControl().getBorderStyle().getBorderWidth()));
                layoutParams.setMargins(padding,padding,padding,padding);
                container.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onError() {
        // A failed load only shows a short toast; the container keeps its previous background.
        Toast.makeText(this.getContext(), "Error Loading Image !", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle takes the inner container's left, top, right and bottom, which are
        // positions relative to its parent.
        Rect rect = new Rect(this.container.getLeft(), this.container.getTop(), this.container.getRight(), this.container.getBottom());
        int borderWidth = vm.getStyleControl().getBorderStyle().getBorderWidth();
        // Fill and border are drawn only when a background image is set; onDraw runs before child
        // views draw, so the inner container's image is painted on top of them.
        if(!StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage())) {
            // parseColor needs a valid color string such as #RRGGBB; an invalid one throws
            // IllegalArgumentException.
            paint.setColor(Color.parseColor(vm.getStyleControl().getBackgroundColor()));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
            if (borderWidth> 0) {
                paint.setColor(Color.parseColor(vm.getStyleControl().getBorderStyle().getBorderColor()));
                paint.setStyle(Paint.Style.STROKE);
                // The stroke is 2.5 times the border width, rounded: a width of 2 gives a 5 pixel
                // stroke, and about half of it falls outside the rectangle because strokes are
                // centered on the edge.
                paint.setStrokeWidth(Math.round(borderWidth*2.5f));
                canvas.drawRect(rect, paint);
            }
        }

    }
}
