/*
 * Android view that renders an SCUIListVM. It inflates a data-bound layout with a header area and
 * a content area, which SCUIListVM.createView fills. When the style names a background image, the
 * image loads asynchronously and comes back through onImageLoaded or onError. onDraw then paints a
 * fill and an optional border around the inner layout. setLayoutContainer waits for the first
 * global layout and publishes the measured content width to MatrUtils.WIDTH_LAYOUT. It then tells
 * each known child type to size itself. Tap and long-press handlers run the model's matching event
 * actions one at a time under a lock shared by every instance.
 */
package com.calsavio.matrui.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.calsavio.matrui.R;
import com.calsavio.matrui.containers.SCUIElementContainerView;
import com.calsavio.matrui.containers.SCUIHorizontalContainerView;
import com.calsavio.matrui.containers.SCUILayoutContainers;
import com.calsavio.matrui.containers.SCUIVerticalContainerView;
import com.calsavio.matrui.databinding.ScuiLayoutListBinding;
import com.calsavio.matrui.flow.action.SCUIAction;
import com.calsavio.matrui.flow.event.SCUIEvent;
import com.calsavio.matrui.flow.event.SCUIEventTap;
import com.calsavio.matrui.flow.event.SCUILongPressEvent;
import com.calsavio.matrui.styles.SCLoadImageTask;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.styles.SCUIScaleTypeDrawable;
import com.calsavio.matrui.views.SCUISpinnerView;
import com.calsavio.matrutil.MatrUtils;
import com.calsavio.matrutil.StringUtil;

public class SCUIListView extends LinearLayout implements SCUILayoutContainers, SCLoadImageTask.Listener {

    private Paint paint;
    private ScuiLayoutListBinding binding;
    private SCUIListVM vm;

    private LinearLayout header;
    private LinearLayout listContent;
    private LinearLayout linearLayout;

    public SCUIListView(Context context) {
        super(context);
        init(context);
    }

    public SCUIListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SCUIListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The only constructor that sets the model before init runs; the others leave the view empty.
     */
    public SCUIListView(Context context, SCUIListVM vm){
        super(context);
        this.vm = vm;
        init(context);
    }

    public void init(Context context){
        // A view made without a view model, as one inflated from a layout file is, stays empty.
        if (vm == null) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated layout becomes a child of this view.
        binding =  DataBindingUtil.inflate(layoutInflater, R.layout.scui_layout_list, this, true);

        // Bind the style to the layout
        binding.setStyleControl(getVm().getStyleControl());

        //Here  you can get the structure and add children in case you are building a screen.
        header= binding.getRoot().findViewById(R.id.scui_layout_list_header);
        // header and listContent are the containers that SCUIListVM.createView adds child views
        // into.
        listContent = binding.getRoot().findViewById(R.id.scui_layout_list_content);
        linearLayout = binding.getRoot().findViewById(R.id.scui_layout);

        // The image loads only when a background image is named. The result arrives later in
        // onImageLoaded or onError.
        if(!StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage())){
            new SCLoadImageTask(this).execute(vm.getStyleControl().getBackgroundImage());
        }

        //To allow redraws
        setWillNotDraw(false);
        // LinearLayout skips onDraw by default, and setWillNotDraw(false) turns it back on. onDraw
        // uses this paint for the fill and the border.
        paint = new Paint();
    }


    public LinearLayout getListContent() {
        return listContent;
    }

    public void setListContent(LinearLayout listContent) {
        this.listContent = listContent;
    }

    public LinearLayout getHeader() {
        return header;
    }

    public void setHeader(LinearLayout header) {
        this.header = header;
    }

    public SCUIListVM getVm() {
        return vm;
    }

    public void setVm(SCUIListVM vm) {
        this.vm = vm;
    }

    @Override
    public void setLayoutContainer() {

        ViewTreeObserver vto  = listContent.getViewTreeObserver();
        View content          = listContent;
        // Single-element arrays let the anonymous listener write these values, since it can only
        // capture effectively final locals.
        int[] mContentWidth   = {0};
        int[] mContentHeight  = {0};

        // View State must be active.. otherwise the listener is not added
        if (vto.isAlive()) {
            // If the observer is not alive, no listener is registered and setLayoutChild is not
            // run from here.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // remove the current layout listener
                    listContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // get the content view dimensions
                    mContentWidth[0] = content.getMeasuredWidth();
                    mContentHeight[0] = content.getMeasuredHeight();
                    // This is a static, shared value, so the list laid out most recently sets it
                    // for all readers.
                    MatrUtils.WIDTH_LAYOUT = mContentWidth[0];
                    // Children are sized only after the content width is known.
                    setLayoutChild();
                }
            });
        }
    }

    @Override
    public void addListenerEvents(boolean add) {
        if (add) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Events are read from the model at click time. A null or empty list does
                    // nothing, and events other than taps are skipped.
                    if (getVm().getEvents() != null && getVm().getEvents().size() > 0) {
                        for (Object event : getVm().getEvents()) {
                            if (event instanceof SCUIEventTap) {
                                SCUIEvent object = (SCUIEvent) event;
                                if (object.getActions() != null && object.getActions().size() > 0) {
                                    for (final Object action : object.getActions()) {
                                        // Each action runs on its own thread, but join waits for
                                        // it before the next one starts. The actions therefore run
                                        // in list order, and the click handler blocks until they
                                        // finish.
                                        Thread t = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                synchronized (lock) {
                                                    ((SCUIAction) action).execute(getContext(), getVm().getDataSourceObjectItem());
                                                }
                                            }
                                        });
                                        try {
                                            t.start();
                                            t.join();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } // if actions
                            }
                        }
                    }
                }
            });
            // create on long Press Listener
            this.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Mirrors the tap handler but reacts only to long-press events. It returns
                    // true even when no action runs.
                    if (getVm().getEvents() != null && getVm().getEvents().size() > 0) {
                        for (Object event : getVm().getEvents()) {
                            if (event instanceof SCUILongPressEvent) {
                                SCUIEvent object = (SCUIEvent) event;
                                if (object.getActions() != null && object.getActions().size() > 0) {
                                    for (final Object action : object.getActions()) {
                                        Thread t = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                synchronized (lock) {
                                                    ((SCUIAction) action).execute(getContext(), getVm().getDataSourceObjectItem());
                                                }
                                            }
                                        });
                                        try {
                                            t.start();
                                            t.join();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } // if actions
                            }
                        }
                    }

                    return true; // the long press is consumed
                }
            });
            //------- END LONG CLICK -----
        }
    }

    /**
     * Static, so actions from every SCUIListView instance are serialized against each other.
     */
    private static final Object lock  = new Object();

    /**
     * Lays out the children of the list content.
     */
    public void setLayoutChild() {

        // The child count is read once. Children of types not listed below are left untouched.
        int childCount = listContent.getChildCount();
        for (int i = 0 ; i < childCount; i++) {

            View view = this.listContent.getChildAt(i);
            if (view instanceof SCUIElementContainerView) {
                SCUIElementContainerView element = (SCUIElementContainerView) view;
                element.setLayoutContainer();
            } else if (view instanceof SCUISpinnerView) {
                SCUISpinnerView element = (SCUISpinnerView) view;
                element.setLayoutContainer();
            } else if (view instanceof com.calsavio.matrui.views.SCUIListView) {
                com.calsavio.matrui.views.SCUIListView element = (com.calsavio.matrui.views.SCUIListView) view;
                element.setLayoutContainer();
            } else if (view instanceof SCUIVerticalContainerView) {
                SCUIVerticalContainerView verticalElement = (SCUIVerticalContainerView) view;
                verticalElement.setLayoutContainer();

            } else if (view instanceof SCUIHorizontalContainerView) {
                SCUIHorizontalContainerView horizontalsElement = (SCUIHorizontalContainerView) view;
                horizontalsElement.setLayoutContainer();
            }

        }
    }

    /**
     * Set assync  Background
     * */
    @Override
    public void onImageLoaded(Bitmap bitmap) {

        // The bitmap becomes linearLayout's background. It is wrapped in a drawable that applies
        // the scale type mapped from the style's mode.
        if(!StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage())){
            //Drawable.Create From bitmap.
            Resources res = linearLayout.getResources();
            BitmapDrawable dr = new BitmapDrawable(res, bitmap);
            SCUIElementStyle elementStyle = new SCUIElementStyle();
            ImageView.ScaleType sType = elementStyle.setModeImage(vm.getStyleControl().getMode());

            linearLayout.setBackground(new SCUIScaleTypeDrawable(dr, sType));

            //Si hay bordes.
            if (vm.getStyleControl().getBorderStyle().getBorderWidth() > 0) {
                // Margins equal to the converted border width, rounded, are set on every side. For
                // example, 3.6 px becomes 4 px. This leaves space around linearLayout where onDraw
                // strokes its border.
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                float borderWidth = MatrUtils.convertDpToPixelWithFactor(vm.getStyleControl().getBorderStyle().getBorderWidth());
                llp.setMargins(Math.round(borderWidth), Math.round(borderWidth), Math.round(borderWidth), Math.round(borderWidth));
                linearLayout.setLayoutParams(llp);
            }
        }
    }

    @Override
    public void onError() {
        // Shows a short toast. No background is set.
        Toast.makeText(getContext(), "Error Loading Image !", Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The raw style value is used here, without the dp conversion applied to the margins in
        // onImageLoaded.
        int borderWidth = vm.getStyleControl().getBorderStyle().getBorderWidth();
        Rect rectangle = new Rect(linearLayout.getLeft(), linearLayout.getTop(), linearLayout.getRight(), linearLayout.getBottom());
        // The fill and border are painted only when a background image is named. Otherwise this
        // draws nothing.
        if (!StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage())) {

            // The background color must be a string Color.parseColor accepts, or it throws
            // IllegalArgumentException. The rectangle matches linearLayout's bounds inside this
            // view and is painted before the children.
            paint.setColor(Color.parseColor(vm.getStyleControl().getBackgroundColor()));
            //Set the paint to fill then draw a rectangule into the required position
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rectangle, paint);

            //We need to draw the  border in case that it have
            if (borderWidth > 0) {
                paint.setColor(Color.parseColor(vm.getStyleControl().getBorderStyle().getBorderColor()));
                paint.setStyle(Paint.Style.STROKE);
                // The stroke is 2.5 times the raw width, rounded, so a border width of 2 gives a
                // stroke of 5.
                paint.setStrokeWidth(Math.round(borderWidth * 2.5F));
                canvas.drawRect(rectangle, paint);
            }

        }
    }

    @Override
    public void setLayoutFromParent(int width, int height, String fromLayout) {

    }
}
