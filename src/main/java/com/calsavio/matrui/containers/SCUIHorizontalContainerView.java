/*
 * A LinearLayout that inflates a data-bound layout around an inner LinearLayout, which is the slot
 * for child views, and that styles, sizes and draws itself from its SCUIHorizontalContainerVM.
 * Sizing starts in setLayoutContainer when this view is the root, or in setLayoutFromParent when a
 * parent passes its size down. Both compute a width and height, apply alignment and margins, then
 * call setLayoutChild, which pushes that size on to each child of a known container type. A
 * background image loads asynchronously and is set on the inner container in onImageLoaded, while
 * onDraw paints the background color and border. Tap and long-press run the view model's actions.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.calsavio.matrui.R;
import com.calsavio.matrui.databinding.ScuiContainerHorizontalcontainerBinding;
import com.calsavio.matrui.flow.action.SCUIAction;
import com.calsavio.matrui.styles.SCLoadImageTask;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.styles.SCUIScaleTypeDrawable;
import com.calsavio.matrui.views.SCUIListView;
import com.calsavio.matrui.views.SCUISpinnerView;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrUtils;
import com.calsavio.matrutil.StringUtil;

public class SCUIHorizontalContainerView extends LinearLayout implements  SCUILayoutContainers,SCLoadImageTask.Listener {
    private ScuiContainerHorizontalcontainerBinding binding;
    private SCUIHorizontalContainerVM vm;
    /**
     * Inner layout from the binding. Children, content gravity and the background image go here,
     * and so do margins in the root pass, rather than on this outer view.
     */
    private LinearLayout container;
    private Paint paint;
    /**
     * Applies margins and self alignment, and can be replaced through its setter.
     */
    private SCUIElementStyle elementStyle = new SCUIElementStyle();

    public SCUIHorizontalContainerView(Context context) {
        super(context);
        this.init(context);

    }

    public SCUIHorizontalContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public SCUIHorizontalContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);

    }
    /**
     * The view model must be set before init, which reads its style; the other constructors leave
     * vm null, so init skips the style and the background image for them.
     */
    public SCUIHorizontalContainerView(Context context, SCUIHorizontalContainerVM vm) {
        super(context);
        this.vm = vm;
        this.init(context);

    }

    public LinearLayout getHorizontalContainer() {
        return container;
    }

    public void setHorizontalContainer(LinearLayout container) {
        this.container = container;
    }

    public SCUIHorizontalContainerVM getVm() {
        return vm;
    }

    public void setVm(SCUIHorizontalContainerVM vm) {
        this.vm = vm;
    }

    public SCUIElementStyle getElementStyle() {
        return elementStyle;
    }

    public void setElementStyle(SCUIElementStyle elementStyle) {
        this.elementStyle = elementStyle;
    }

    private void init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing attachToRoot as true attaches the inflated layout to this view as its child.
        binding = DataBindingUtil.inflate(inflater, R.layout.scui_container_horizontalcontainer, this, true);
        if (vm != null) binding.setStyleControl(vm.getStyleControl());
        this.container = binding.scuiContainerHorizontalcontainer;
        // The background image loads asynchronously; onImageLoaded applies it later. The load
        // starts once this view is attached, after the first binding pass, which would paint over
        // an image loaded before it.
        if (vm != null && !StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage())){
             SCLoadImageTask task = new SCLoadImageTask(this);
             post(() -> task.execute(vm.getStyleControl().getBackgroundImage()));
        }

        // LinearLayout skips onDraw by default, and this enables it so the background and border
        // in onDraw get painted.
        this.setWillNotDraw(false);
        paint = new Paint();



    }


    /**
     * Root layout pass. The view model must be set, as createView does, because every branch reads
     * its style.
     */
    @Override
    public void setLayoutContainer() {

        int width;
        // Width precedence is a fixed dp width, then a percentage through
        // calculatePercentageWidthInPx, then calculateTotalWithInPx.
        if (vm.getStyleControl().getWidth() > 0) {
            width = Math.round(MatrUtils.convertDpToPixel(vm.getStyleControl().getWidth(), this.getContext()));
        } else if (vm.getStyleControl().getWpercentage() > 0) {
            width = MatrUtils.calculatePercentageWidthInPx(vm.getStyleControl().getWpercentage(), this.getContext());
        } else {
            width = MatrUtils.calculateTotalWithInPx(this.getContext());
        }

        // Height stays WRAP_CONTENT (-2) unless a fixed dp height is set; with a border,
        // subtracting padding from -2 passes a negative size to the children.
        int height=LayoutParams.WRAP_CONTENT;
        if (vm.getStyleControl().getHeight()>0) {
            height = Math.round(MatrUtils.convertDpToPixel(vm.getStyleControl().getHeight(),this.getContext()));
        }

        int _widthContainer=width;
        int _heightContainer = height;

        // with a border, the children get the size without the container's padding
        if (vm.getStyleControl().getBorderStyle().getBorderWidth()>0) {
        // Example: a width of 400 px with 10 px left and right padding gives the children 380 px.
        _widthContainer = width - this.container.getPaddingLeft() - this.container.getPaddingRight();
        _heightContainer = height - this.container.getPaddingTop() - this.container.getPaddingBottom();

        }



        // Carries the computed size. It is handed to setMargins together with the inner container
        // and is never set on this view.
        LayoutParams params = new LayoutParams(width,height);

        if(!StringUtil.isNullOrEmpty(vm.getStyleControl().getSelfAlignment())){
            this.setGravity(SCUIElementStyle.setAlignment(Enums.ContainerType.root.toString(),vm.getStyleControl().getSelfAlignment() ));
            // With a self alignment, this outer view fills its parent and places its content by
            // gravity, replacing any earlier layout params.
            this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        if(!StringUtil.isNullOrEmpty(vm.getStyleControl().getContentAlignment())){
            this.container.setGravity(SCUIElementStyle.setAlignment(Enums.ContainerType.horizontalContainer.toString(),vm.getStyleControl().getContentAlignment()));
        }
        elementStyle.setMargins(this.container, vm.getStyleControl(),params);

        // Children get the padding-reduced size when there is a border, and the full size
        // otherwise.
        setLayoutChild(_widthContainer,_heightContainer);

    }

    /**
     * Nested pass, where the parent supplies its size in pixels and the name of its container
     * type.
     */
    @Override
    public void setLayoutFromParent(int mWidthParent, int mHeightParent, String mTypeParent) {
         int widthParent= mWidthParent;

        // Without a fixed or percentage width, the container takes the parent's full width.
        int width=mWidthParent;
        if (vm.getStyleControl().getWidth()>0) {
            width = Math.round(MatrUtils.convertDpToPixel(vm.getStyleControl().getWidth(), this.getContext()));
        }
        else
        if (vm.getStyleControl().getWpercentage()>0) {
            // The parent width is converted to dp and truncated to int before the percentage is
            // taken.
            width = MatrUtils.calculatePercentageWidthInPx(vm.getStyleControl().getWpercentage(), (int)MatrUtils.convertPixelsToDp(widthParent,this.getContext()), this.getContext());
        }

        int heightParent= mHeightParent;
        int height=LayoutParams.WRAP_CONTENT;
        if (vm.getStyleControl().getHeight()>0) {
            height = Math.round(MatrUtils.convertDpToPixel(vm.getStyleControl().getHeight(),this.getContext()));
        }else{
            if (vm.getStyleControl().getHpercentage()>0){
                // A percentage height needs a known parent height. When the parent passes 0 or
                // less, the height stays WRAP_CONTENT.
                if (heightParent>0){
                    height = Math.round(MatrUtils.calculatePercentageHeightInPx(vm.getStyleControl().getHpercentage(),(int)MatrUtils.convertPixelsToDp(heightParent,this.getContext()),this.getContext()));
                }
            }
        }

        int _widthContainer=width;
        int _heightContainer = height;

        // with a border, the children get the size without the container's padding
        if (vm.getStyleControl().getBorderStyle().getBorderWidth()>0) {
            _widthContainer = width - this.container.getPaddingLeft() - this.container.getPaddingRight();
            _heightContainer = height - this.container.getPaddingTop() - this.container.getPaddingBottom();

        }



        LayoutParams params = new LayoutParams(width, height);

        if(!StringUtil.isNullOrEmpty(vm.getStyleControl().getSelfAlignment())) {
            // Self alignment applies only under vertical or horizontal container parents, and any
            // other parent type leaves it unused. mTypeParent must not be null when a self
            // alignment is set.
            if (mTypeParent.equals(Enums.ContainerType.verticalContainer.toString())) {
            elementStyle.setSelfAlignment(Enums.ContainerType.verticalParent.toString(), vm.getStyleControl().getSelfAlignment(), params);

            }else if (mTypeParent.equals(Enums.ContainerType.horizontalContainer.toString())) {
                elementStyle.setSelfAlignment(Enums.ContainerType.horizontalParent.toString(), vm.getStyleControl().getSelfAlignment(), params);

            }
        }

        if(!StringUtil.isNullOrEmpty(vm.getStyleControl().getContentAlignment())){
            this.container.setGravity(SCUIElementStyle.setAlignment(Enums.ContainerType.horizontalContainer.toString(),vm.getStyleControl().getContentAlignment()));
        }

        // Unlike the root pass, the margins here go to this outer view.
        elementStyle.setMargins(this, vm.getStyleControl(),params);

        setLayoutChild(_widthContainer,_heightContainer);

    }

    /**
     * Each recognised child receives the same full width and height, not a share of it, and is
     * told that its parent is a horizontal container. Views of other types are left as they were
     * laid out.
     */
    public void setLayoutChild(int widthParent, int heightParent){

        int containerItemsTotal = this.container.getChildCount();

            for (int j = 0; j < containerItemsTotal; j++) {
                View p = this.container.getChildAt(j);
                // container

                if (p instanceof SCUIElementContainerView) {
                    ((SCUIElementContainerView) p).setLayoutFromParent(widthParent, heightParent,Enums.ContainerType.horizontalContainer.toString());
                }else if(p instanceof SCUISpinnerView){
                    // spinner
                    ((SCUISpinnerView) p).setLayoutFromParent(widthParent, heightParent,Enums.ContainerType.horizontalContainer.toString());

                }else if(p instanceof SCUIListView){
                    // list
                    ((SCUIListView) p).setLayoutFromParent(widthParent, heightParent, Enums.ContainerType.horizontalContainer.toString());

                }   else if(p instanceof SCUIVerticalContainerView){


                    ((SCUIVerticalContainerView) p).setLayoutFromParent(widthParent, heightParent,Enums.ContainerType.horizontalContainer.toString());
                }
                 else if(p instanceof SCUIHorizontalContainerView){


                    ((SCUIHorizontalContainerView) p).setLayoutFromParent(widthParent, heightParent,Enums.ContainerType.horizontalContainer.toString());
                 }
            }


    }

    @Override
    public void addListenerEvents(boolean mIsAvailable) {
        // Passing false adds nothing and leaves any listeners already set.
        if (mIsAvailable){
            this.setOnClickListener(this::onClickList);
            this.setOnLongClickListener(this::onLongClickList);
        }

    }

    public void onClickList(View view) {
        // Runs the view model's tap event with its data source item, so vm must be set.
        SCUIAction.threadExecutorActions(this.vm.getOnTapEvent(), this.getContext(),vm.getDataSourceObjectItem());

    }
    public boolean onLongClickList(View view) {
        SCUIAction.threadExecutorActions(this.vm.getOnLongPressEvent(), this.getContext(),vm.getDataSourceObjectItem());
        // Returning true consumes the long press, so Android does not also deliver a click.
        return true;

    }
    @Override
    public void onImageLoaded(Bitmap bitmap) {

        // The loaded bitmap is applied only while a background image is still configured.
        if (!StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage())){
            BitmapDrawable d =new BitmapDrawable(this.container.getResources(),bitmap);
            SCUIScaleTypeDrawable fdrawable = new SCUIScaleTypeDrawable(d, SCUIElementStyle.setModeImage(vm.getStyleControl().getMode()));
            this.container.setBackground(fdrawable);
            // With a border, the inner container is inset by the border width on every side,
            // leaving that band of the outer view uncovered. The cast expects LinearLayout params.
            if (vm.getStyleControl().getBorderStyle().getBorderWidth()>0) {

                LayoutParams layoutParams = (LayoutParams) this.container.getLayoutParams();
                int bw=vm.getStyleControl().getBorderStyle().getBorderWidth();
                bw= Math.round(MatrUtils.convertDpToPixelWithFactor(bw));
                layoutParams.setMargins(bw, bw, bw, bw);
                this.container.setLayoutParams(layoutParams);
            }
        }

    }

    @Override
    public void onError() {
        // On failure the container gets no background image, and only a short message is shown.
        Toast.makeText(this.getContext(), "Error Loading Image !", Toast.LENGTH_SHORT).show();

    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Views built without a view model draw nothing extra.
        if (vm == null) return;
        // First we grab the border width from the styles
        int bw= vm.getStyleControl().getBorderStyle().getBorderWidth();
        // Bounds of the inner container, given in its parent's coordinates.
        Rect containerRect = new Rect(container.getLeft(), container.getTop(), container.getRight(), container.getBottom());

        // Only drawn when a background image is set
        if (!StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage())){
            // Then we set the color of the changing paint to the background color
            paint.setColor(Color.parseColor(vm.getStyleControl().getBackgroundColor() ));
            // Color.parseColor above throws IllegalArgumentException on a string it cannot parse,
            // so the background color must be valid whenever an image is set.
            paint.setStyle(Paint.Style.FILL);
          // Draw the rectangle
            canvas.drawRect(containerRect, paint);
            // The stroke is 2.5 times the border width, rounded, so a width of 2 gives 5 px. A
            // stroke is centered on the rectangle's edge, so half of it falls outside the
            // container's bounds.
            if (bw>0) {
            // Then we set the color of the changing paint to the border color
              paint.setColor(Color.parseColor(vm.getStyleControl().getBorderStyle().getBorderColor() ));
            // Then we set the paint style to border
              paint.setStyle(Paint.Style.STROKE);
            // We set the width of the border from the border width
              paint.setStrokeWidth(Math.round(bw * 2.50f));
            // Draw the rectangle
              canvas.drawRect(containerRect, paint);
            }
        }
    }




    @Override
    public void setBackgroundColor(int color) {
        // Colors set on this view go to the inner container instead.
        this.container.setBackgroundColor(color);
    }



}
