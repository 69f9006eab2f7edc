/*
 * Vertical container view that inflates a data-bound layout into itself and keeps that layout's
 * inner LinearLayout as the holder for child views. A view model, set through the four-argument
 * constructor or setVm, supplies the bound style, the size and alignment rules, the background
 * image, and the tap and long-press actions. Sizing runs top-down. setLayoutContainer sizes from
 * screen values and root alignment, while setLayoutFromParent sizes from a parent's size. Both
 * subtract the inner padding when a border is set and pass the result to setLayoutChild, which
 * forwards it to each known child type.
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

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.calsavio.matrui.R;
import com.calsavio.matrui.databinding.ScuiContainerVerticalcontainerBinding;
import com.calsavio.matrui.flow.action.SCUIAction;
import com.calsavio.matrui.styles.SCLoadImageTask;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.styles.SCUIScaleTypeDrawable;
import com.calsavio.matrui.views.SCUIListView;
import com.calsavio.matrui.views.SCUISpinnerView;
import com.calsavio.matrutil.Enums.ContainerType;
import com.calsavio.matrutil.MatrUtils;
import com.calsavio.matrutil.StringUtil;

public class SCUIVerticalContainerView extends LinearLayout implements SCUILayoutContainers, SCLoadImageTask.Listener {

    private LinearLayout container;
    /**
     * Holds style, events and data item; apart from init and onDraw no method checks it for null,
     * so it must be set before sizing, events or image callbacks run.
     */
    private SCUIVerticalContainerVM vm;
    /**
     * Helper for self-alignment and margins, shared by both sizing paths and replaceable through
     * setElementStyle.
     */
    private SCUIElementStyle elementStyle = new SCUIElementStyle();
    /**
     * Created once in init and reconfigured on each onDraw call, first for the fill and then for
     * the border stroke.
     */
    private Paint paint;
    private ScuiContainerVerticalcontainerBinding binding;


    /**
     * Inflation constructor: vm is still null here, so init binds no style and starts no image
     * load.
     */
    public SCUIVerticalContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        init(context);
    }

    public SCUIVerticalContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SCUIVerticalContainerView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Only constructor that sets vm before init, so only views built this way get the style bound
     * and the background image requested during construction.
     */
    public SCUIVerticalContainerView(Context context, SCUIVerticalContainerVM vm) {
        super(context);
        this.vm = vm;
        init(context);
    }

    public LinearLayout getContainer() {
        return container;
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    /**
     * Reads the same field as getContainer; both accessor pairs share the inner layout.
     */
    public LinearLayout getVerticalContainer() {
        return container;
    }

    public void setVerticalContainer(LinearLayout verticalContainer) {
        this.container = verticalContainer;
    }

    public SCUIVerticalContainerVM getVm() {
        return vm;
    }

    public void setVm(SCUIVerticalContainerVM vm) {
        this.vm = vm;
    }

    public SCUIElementStyle getElementStyle() {
        return elementStyle;
    }

    public void setElementStyle(SCUIElementStyle elementStyle) {
        this.elementStyle = elementStyle;
    }


    /**
     * Inflates the layout into this view and binds the VM style. When vm is null, the style is
     * not bound and no background image is loaded.
     */
    private void init(Context context) {

            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is true, so the inflated layout becomes a child of this LinearLayout.
            binding = DataBindingUtil.inflate(inflater, R.layout.scui_container_verticalcontainer, this, true);

            if (vm != null) {
                binding.setStyleControl(vm.getStyleControl());
            }

            // From here on, container is the layout that holds children, takes padding from the
            // bound style, and receives the background image and color.
            this.container = binding.scuiContainerVerticalcontainer;

        // The image loads asynchronously. onImageLoaded or onError is called back later, after the
        // constructor has returned. The load starts once this view is attached, after the first
        // binding pass, which would paint over an image loaded before it.
        if(vm != null && !StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage())){
            post(() -> new SCLoadImageTask(this).execute(vm.getStyleControl().getBackgroundImage()));
        }

        // A LinearLayout skips onDraw by default, and the fill and border are painted there, so
        // drawing is switched on.
        setWillNotDraw(false);
        paint = new Paint();

    }

    /**
     * Sizes this view inside a parent container. Width is a fixed dp value in pixels, else a
     * percentage of the parent width (first converted to dp), else the full parent width. Height
     * follows the same order, but a percentage needs a positive parent height; otherwise, as in
     * the fallback, it becomes WRAP_CONTENT. parentType must be non-null when a self alignment is
     * set.
     */
    @Override
    public void setLayoutFromParent(int widthFromParent, int heightFromParent, String parentType) {

        int width = 0;
        int height = 0;


        if(vm.getStyleControl().getWidth() > 0){
            width = Math.round(MatrUtils.convertDpToPixel(vm.getStyleControl().getWidth(), this.getContext()));
         }
        else if(vm.getStyleControl().getWpercentage() > 0){
            widthFromParent = (int) MatrUtils.convertPixelsToDp(widthFromParent,getContext());
            width = MatrUtils.calculatePercentageWidthInPx(vm.getStyleControl().getWpercentage(), widthFromParent, getContext());
        }
        else{
            width = widthFromParent;
        }

        if(vm.getStyleControl().getHeight() > 0){
            height = Math.round(MatrUtils.convertDpToPixel(vm.getStyleControl().getHeight(), this.getContext()));
        }
        else if(vm.getStyleControl().getHpercentage() > 0){
            if(heightFromParent > 0) {
                heightFromParent = (int) MatrUtils.convertPixelsToDp(heightFromParent, this.getContext());
                height = Math.round(MatrUtils.calculatePercentageHeightInPx(vm.getStyleControl().getHpercentage(), heightFromParent, this.getContext()));
            }
            else{
                height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
        }else{
            height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }

        // Children get the outer size minus the inner padding only when a border is set. For
        // example, width 300 px with 12 px left and right padding leaves 276 px.
        int widthChild = width;
        int heightChild = height;
        if(vm.getStyleControl().getBorderStyle().getBorderWidth() > 0){
            widthChild = width - container.getPaddingLeft() - container.getPaddingRight();
            heightChild = height - container.getPaddingTop() - container.getPaddingBottom();
        }


        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(width, height);

        // Any parent type other than a vertical or horizontal container leaves the params without
        // a self alignment.
        if(!StringUtil.isNullOrEmpty(vm.getStyleControl().getSelfAlignment())){
            if(parentType.equals(ContainerType.verticalContainer.toString()))
                elementStyle.setSelfAlignment(ContainerType.verticalParent.toString(), vm.getStyleControl().getSelfAlignment(), params);
            else if (parentType.equals(ContainerType.horizontalContainer.toString()))
                elementStyle.setSelfAlignment(ContainerType.horizontalParent.toString(), vm.getStyleControl().getSelfAlignment(), params);
        }

        if(!StringUtil.isNullOrEmpty(vm.getStyleControl().getContentAlignment())){
            // Gravity goes on the inner container, so it positions the children rather than this
            // view.
            container.setGravity(SCUIElementStyle.setAlignment(ContainerType.verticalContainer.toString(), vm.getStyleControl().getContentAlignment()));
        }

        elementStyle.setMargins(this ,vm.getStyleControl(), params);

        //change layout container
        ViewGroup.LayoutParams containerParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The inner layout fills this view, so the size computed above is what bounds it.
        container.setLayoutParams(containerParams);

        // Runs after this view is sized, so nested children receive the reduced child size.
        setLayoutChild(widthChild, heightChild);


    }

    /**
     * Top-level sizing without a parent size. Width is fixed dp, else a percentage computed by
     * MatrUtils with no parent value, else MatrUtils' total width. Height is fixed dp or
     * WRAP_CONTENT, with no percentage case.
     */
    @Override
    public void setLayoutContainer(){
        ViewGroup.LayoutParams params;

        int widthContainer = 0;
        int heightContainer = 0;

        if(vm.getStyleControl().getWidth() > 0){
            widthContainer = Math.round(MatrUtils.convertDpToPixel(vm.getStyleControl().getWidth(), this.getContext()));
        }
        else if(vm.getStyleControl().getWpercentage() > 0){
            widthContainer = MatrUtils.calculatePercentageWidthInPx((float) vm.getStyleControl().getWpercentage(), this.getContext());
        }
        else{
            widthContainer = MatrUtils.calculateTotalWithInPx(getContext());
        }


        if(vm.getStyleControl().getHeight() > 0){
            heightContainer = Math.round(MatrUtils.convertDpToPixel(vm.getStyleControl().getHeight(), this.getContext()));
        }else{
              heightContainer = LinearLayout.LayoutParams.WRAP_CONTENT;
        }

        int widthChild = widthContainer;
        int heightChild = heightContainer;
        if(vm.getStyleControl().getBorderStyle().getBorderWidth() > 0){
            widthChild = widthContainer - container.getPaddingLeft() - container.getPaddingRight();
            heightChild = heightContainer - container.getPaddingTop() - container.getPaddingBottom();
        }


        LinearLayout.LayoutParams paramsChild =
                new LinearLayout.LayoutParams(widthContainer, heightContainer);

        // With a self alignment, this outer view fills its parent and its gravity, computed for
        // the root type, places the inner container inside it.
        if(!StringUtil.isNullOrEmpty(vm.getStyleControl().getSelfAlignment())){
           setGravity(SCUIElementStyle.setAlignment(ContainerType.root.toString(), vm.getStyleControl().getSelfAlignment()));
           params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.setLayoutParams(params);
        }


        if(!StringUtil.isNullOrEmpty(vm.getStyleControl().getContentAlignment())){
            container.setGravity(SCUIElementStyle.setAlignment(ContainerType.verticalContainer.toString(), vm.getStyleControl().getContentAlignment()));
        }


        // Margins are set up for the inner container with params of the computed size, whereas
        // setLayoutFromParent passes this view.
        elementStyle.setMargins(this.container ,vm.getStyleControl(), paramsChild);


        setLayoutChild(widthChild, heightChild);
    }

    /**
     * Gives the child size to each direct child of the inner container that is one of the five
     * layout-aware types, always reporting a vertical container as parent. Other views are left
     * alone. Nested containers repeat the pass for their own children.
     */
    public void setLayoutChild(int widthContainer, int heightContainer){

        int count = container.getChildCount();
        View v;
        for(int i=0; i<count; i++){
            v = container.getChildAt(i);
            if(v instanceof SCUIElementContainerView) {
                ((SCUIElementContainerView) v).setLayoutFromParent(widthContainer, heightContainer, ContainerType.verticalContainer.toString());
            }
            else if(v instanceof SCUISpinnerView) {
                ((SCUISpinnerView) v).setLayoutFromParent(widthContainer, heightContainer, ContainerType.verticalContainer.toString());
            }
            else if(v instanceof SCUIListView) {
                ((SCUIListView) v).setLayoutFromParent(widthContainer, heightContainer, ContainerType.verticalContainer.toString());
            }
            else if(v instanceof SCUIVerticalContainerView) {
                ((SCUIVerticalContainerView) v).setLayoutFromParent(widthContainer, heightContainer, ContainerType.verticalContainer.toString());
            }
            else if(v instanceof SCUIHorizontalContainerView) {
                ((SCUIHorizontalContainerView) v).setLayoutFromParent(widthContainer, heightContainer, ContainerType.verticalContainer.toString());
            }

        }

    }
    @Override
    public void addListenerEvents(boolean isAvailable) {

        if(isAvailable) {
            // Tap and long-press handlers are attached only when events are available.
            this.setOnClickListener(this::onClickList);
            this.setOnLongClickListener(this::onLongClickList);
        }
    }


    /**
     * Runs the view model's tap actions with its data source item through SCUIAction.
     */
    public void onClickList(View view){
        SCUIAction.threadExecutorActions(this.vm.getOnTapEvent(), getContext(), vm.getDataSourceObjectItem());
    }

    /**
     * Returning true consumes the long press, so the tap action does not also run for the same
     * gesture.
     */
    public boolean onLongClickList(View view){
        SCUIAction.threadExecutorActions(this.vm.getOnLongPressEvent(), getContext(), vm.getDataSourceObjectItem());
        return true;
    }

    /**
     * Wraps the bitmap in a drawable scaled by the style's mode and sets it as the inner
     * container's background. When a border is set, the container is inset on all four sides by
     * the border width, converted with MatrUtils.
     */
    @Override
    public void onImageLoaded(Bitmap bitmap) {

        if(!StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage())){
            BitmapDrawable d = new BitmapDrawable(container.getResources(), bitmap);
            SCUIScaleTypeDrawable drawable = new SCUIScaleTypeDrawable(d, SCUIElementStyle.setModeImage(vm.getStyleControl().getMode()));
            container.setBackground(drawable);

            if(vm.getStyleControl().getBorderStyle().getBorderWidth() > 0){
                // The cast holds because the inner container's params come from inflation into
                // this LinearLayout or from setLayoutFromParent.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
                int marginImage = Math.round(MatrUtils.convertDpToPixelWithFactor(vm.getStyleControl().getBorderStyle().getBorderWidth()));
                params.setMargins(marginImage, marginImage, marginImage, marginImage);
                container.setLayoutParams(params);
            }
        }

    }

    @Override
    public void onError() {
        // A failed load only shows a short toast; the inner container keeps its current
        // background.
        Toast.makeText(getContext(), "Error Loading Image !", Toast.LENGTH_SHORT).show();
    }

    /**
     * Paints only when a background image is configured. It fills the inner container's bounds in
     * the background color, then, for a positive border width, strokes them at the border width
     * times 2.5, rounded (4 gives 10). Color.parseColor throws for a string it cannot parse.
     */
    @Override
    protected void onDraw(@NonNull Canvas canvas) {

        if (vm == null) {
            return;
        }
        int borderThickness = vm.getStyleControl().getBorderStyle().getBorderWidth();
        // The bounds are in this view's coordinates, so any margins set on the inner container
        // shift the painted rectangle.
        Rect rect = new Rect(container.getLeft(), container.getTop(), container.getRight(), container.getBottom());
        if(!StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage())) {
            paint.setColor(Color.parseColor(vm.getStyleControl().getBackgroundColor()));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);

            if(borderThickness > 0) {
                paint.setColor(Color.parseColor(vm.getStyleControl().getBorderStyle().getBorderColor()));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(Math.round(borderThickness * 2.5f));
                canvas.drawRect(rect, paint);
            }
        }

    }

   /**
    * Colors the inner container instead of this view, so the color lands on the layout that holds
    * the children.
    */
   @Override
    public void setBackgroundColor(int color) {
        container.setBackgroundColor(color);
    }


}
