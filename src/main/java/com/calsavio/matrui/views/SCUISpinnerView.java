/*
 * Shows a styled spinner bound to a SCUISpinnerVM and keeps its selection in step with the
 * layout's data source. The view-model constructor inflates the binding and hands one
 * SCUISpinnerViewAdapter to both the spinner and the view model. It also registers the view model
 * and this view as observers of the layout. A user pick flows through the item-selected listener
 * into the view model, the adapter's highlight and the on-select actions; a data-source change
 * flows back in through update, which moves the spinner to the new index on the main thread. The
 * layout methods size the inner container from the style control, and onDraw paints its fill and
 * border when a background image is set.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.calsavio.matrdatasource.ISCDataSource;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrui.R;
import com.calsavio.matrui.containers.SCUIElementContainerView;
import com.calsavio.matrui.containers.SCUIHorizontalContainerView;
import com.calsavio.matrui.containers.SCUILayoutContainers;
import com.calsavio.matrui.containers.SCUIVerticalContainerView;
import com.calsavio.matrui.databinding.ScuiViewSpinnerBinding;
import com.calsavio.matrui.flow.action.SCUIAction;
import com.calsavio.matrui.styles.SCCustomSpinnerView;
import com.calsavio.matrui.styles.SCLoadImageTask;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.styles.SCUIScaleTypeDrawable;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;
import com.calsavio.matrutil.StringUtil;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SCUISpinnerView extends SCCustomView implements Observer, SCUILayoutContainers, SCLoadImageTask.Listener {

    private SCUISpinnerVM vm;
    private LinearLayout containerSpinner;
    private SCCustomSpinnerView spinner;
    private ScuiViewSpinnerBinding binding;
    private AdapterView.OnItemSelectedListener listener;
    private SCUIElementStyle elementStyle = new SCUIElementStyle();
    private Paint paint;

    public SCUISpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SCUISpinnerView(Context context) {
        super(context);
        init(context);
    }

    public SCUISpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SCUISpinnerView(Context context, SCUISpinnerVM spinnerVM) {
        super(context);

        this.vm = spinnerVM;
        init(context);
    }


    /**
     * vm must already be set before this runs: the bindings, the adapter and both observer
     * registrations all read it, so only the SCUISpinnerVM constructor builds the view; the other
     * constructors pass a null vm and leave it empty.
     */
    private void init(Context context) {
        // A view made without a view model, as one inflated from a layout file is, stays empty.
        if (vm == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this view as root and attached, so the spinner layout becomes this view's
        // content; the two binding variables let the layout's expressions read the view model and
        // its style control.
        binding = DataBindingUtil.inflate(inflater, R.layout.scui_view_spinner, this, true);
        binding.setElementVM(vm);
        binding.setStyleControl(vm.getStyleControl());
        containerSpinner = binding.scuiContainerSpinner;
        spinner = binding.scuiViewSpinnerSpinner;


        //Set elementAdapter
        final SCUISpinnerViewAdapter adapter = new SCUISpinnerViewAdapter(context, this, vm);
        // The same adapter instance is stored in the view model, so the selection listener and
        // update reach it through vm.getAdapter() rather than through this local.
        spinner.setAdapter(adapter);

        vm.setAdapter(adapter);

        listener = new AdapterView.OnItemSelectedListener() {
            // Counts selection callbacks for the life of the listener, so on-select actions can
            // skip the first one, such as the callback the spinner makes for its initial
            // selection.
            int check = 0;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The view model and the adapter's highlight are updated on every callback,
                // including the first, so they always match the spinner's current row.
                MatrUtils.clearViewFocus();
                vm.getAdapter().setItemSelected(position);

                vm.setSelectedIndex(position);

                check++;
                // With check at 1 after the first callback nothing runs; the second and every
                // later callback, even for the same row, executes all on-select actions.
                if (check > 1) {
                    if (vm.getOnSelectActions() != null) {

                        for (SCUIAction action : vm.getOnSelectActions()) {
                            // Each action receives the data-source object at the chosen position;
                            // the cast assumes the adapter's items are ISCDataSourceObject values.
                            action.execute(context, (ISCDataSourceObject) vm.getAdapter().getItem(position));
                        }
                    }
                }

                // Posted rather than called inline, so the rows are redrawn with the new highlight
                // after the current selection callback has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        if (!StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage())) {
            // This view is the load listener, so the result arrives later in onImageLoaded, or in
            // onError when loading fails.
            SCLoadImageTask loadImageTask = new SCLoadImageTask(this);
            loadImageTask.execute(vm.getStyleControl().getBackgroundImage());
        }

        //set property of view to can draw
        setWillNotDraw(false);
        // Created once and reused by every onDraw, which sets color, style and stroke on each
        // pass; setWillNotDraw(false) is what lets this view group reach onDraw at all.
        paint = new Paint();

        // With this listener, picking the row that is already selected still triggers the
        // callback, so the counter advances and the actions run again.
        spinner.setOnItemSelectedEvenIfUnchangedListener(listener);
        vm.update();

        setupUI(spinner);
        // The view model receives attribute-update messages for this layout, while this view
        // receives UI-change messages, which update handles.
        MatrApp.registerObserverForLayout(vm.getLayoutId(), BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED, vm);
        MatrApp.registerObserverForLayout(vm.getLayoutId(), BaseObserver.MessageType.MATR_UI_CHANGE, this);

    }

    public void onSelected(final int index) {
        // Called from template rows through their click listener and from update after the data
        // source picks a new index.
        spinner.setSelection(index);
    }

    @Override
    public void onError() {
        // Runs when the background image set up in init cannot be loaded; the background then
        // stays as the layout left it.
        Toast.makeText(getContext(), "Error Loading Image !", Toast.LENGTH_SHORT).show();
    }

    public SCCustomSpinnerView getSpinner() {
        return spinner;
    }

    public void setSpinner(SCCustomSpinnerView spinner) {
        this.spinner = spinner;
    }


    public SCUISpinnerVM getVm() {
        return vm;
    }

    public void setVm(SCUISpinnerVM vm) {
        this.vm = vm;
    }

    @Override
    public void setLayoutContainer() {
        //Calculate element dimension
        int elementWith;

        // A fixed dp width takes priority over a percentage; with neither, the width from
        // calculateTotalWithInPx is used, and height is either fixed dp or wrap content.
        if (vm.getStyleControl().getWidth() > 0) {
            elementWith = Math.round(MatrUtils.convertDpToPixel(vm.getStyleControl().getWidth(), getContext()));
        } else if (vm.getStyleControl().getWpercentage() > 0) {
            elementWith = MatrUtils.calculatePercentageWidthInPx(vm.getStyleControl().getWpercentage(), getContext());
        } else {
            //Set default width
            elementWith = MatrUtils.calculateTotalWithInPx(getContext());
        }

        int elementHeight;
        if (vm.getStyleControl().getHeight() > 0) {
            elementHeight = Math.round(MatrUtils.convertDpToPixel(vm.getStyleControl().getHeight(), getContext()));
        } else {
            //Set default height
            elementHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(elementWith, elementHeight);

        //Set self Alignment
        if (!StringUtil.isNullOrEmpty(vm.getStyleControl().getSelfAlignment())) {
            // With a self alignment the whole view fills its parent and its gravity positions the
            // inner container inside that space.
            setGravity(SCUIElementStyle.setAlignment(Enums.ContainerType.root.toString(), vm.getStyleControl().getSelfAlignment()));
            setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The computed size reaches the inner container only through this call, together with the
        // style's margins.
        elementStyle.setMargins(containerSpinner, vm.getStyleControl(), params);

    }

    @Override
    public void setLayoutFromParent(int parentWith, int parentHeight, String containerType) {
        //Calculate element dimension from the parent
        int elementWith;
        int elementHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (vm.getStyleControl().getWidth() > 0) {
            elementWith = Math.round(MatrUtils.convertDpToPixel(vm.getStyleControl().getWidth(), getContext()));
        } else if (vm.getStyleControl().getWpercentage() > 0) {
            // The parent width is converted to dp before the percentage is taken, since the helper
            // expects a dp value.
            elementWith = MatrUtils.calculatePercentageWidthInPx(vm.getStyleControl().getWpercentage(), (int) MatrUtils.convertPixelsToDp(parentWith, getContext()), getContext());
        } else {
            //By default percent = parent
            elementWith = parentWith;
        }

        if (vm.getStyleControl().getHeight() > 0) {
            elementHeight = Math.round(MatrUtils.convertDpToPixel(vm.getStyleControl().getHeight(), getContext()));
        } else if (vm.getStyleControl().getHpercentage() > 0) {
            // When the parent height is unknown (0 or less), a percentage height cannot be
            // resolved and the height stays wrap content.
            if (parentHeight > 0) {
                double percentageHeight = MatrUtils.calculatePercentageHeightInPx(vm.getStyleControl().getHpercentage(), (int) MatrUtils.convertPixelsToDp(parentHeight, getContext()), getContext());
                elementHeight = Math.round((float) percentageHeight);
            }

        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(elementWith, elementHeight);

        //Set self Alignment
        if (!StringUtil.isNullOrEmpty(vm.getStyleControl().getSelfAlignment())) {
            LinearLayout.LayoutParams containerSelfAlign = null;
            // In a vertical parent the view spans the full width, in a horizontal one the full
            // height, giving gravity room along the free axis; any other container type sets
            // neither gravity nor layout params.
            if (containerType.equals(Enums.ContainerType.verticalContainer.toString())) {
                setGravity(SCUIElementStyle.setAlignment(Enums.ContainerType.verticalParent.toString(), vm.getStyleControl().getSelfAlignment()));
                containerSelfAlign = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (containerType.equals(Enums.ContainerType.horizontalContainer.toString())) {
                setGravity(SCUIElementStyle.setAlignment(Enums.ContainerType.horizontalParent.toString(), vm.getStyleControl().getSelfAlignment()));
                containerSelfAlign = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            if (containerSelfAlign != null) {
                setLayoutParams(containerSelfAlign);
            }
        }

        elementStyle.setMargins(containerSpinner, vm.getStyleControl(), params);

    }


    public void setLayoutChild(int parentWith, int parentHeight) {
        // Walks only the spinner's direct children, passes each supported container or element
        // type the given parent size as a horizontal container, and skips any other child type.
        int childCount = spinner.getChildCount();

        for (int i = 0; i < childCount; i++) {
            // get the child view
            View childView = spinner.getChildAt(i);
            //Check the instance and set layout from parent
            if (childView instanceof SCUIElementContainerView) {
                SCUIElementContainerView containerView = (SCUIElementContainerView) childView;
                containerView.setLayoutFromParent(parentWith, parentHeight, Enums.ContainerType.horizontalContainer.toString());
            } else if (childView instanceof SCUISpinnerView) {
                SCUISpinnerView spinnerView = (SCUISpinnerView) childView;
                spinnerView.setLayoutFromParent(parentWith, parentHeight, Enums.ContainerType.horizontalContainer.toString());
            }  else if (childView instanceof SCUIListView) {
                SCUIListView listView = (SCUIListView) childView;
                listView.setLayoutFromParent(parentWith, parentHeight, Enums.ContainerType.horizontalContainer.toString());
            }else if (childView instanceof SCUIVerticalContainerView) {
                SCUIVerticalContainerView containerView = (SCUIVerticalContainerView) childView;
                containerView.setLayoutFromParent(parentWith, parentHeight, Enums.ContainerType.horizontalContainer.toString());
            } else if (childView instanceof SCUIHorizontalContainerView) {
                SCUIHorizontalContainerView containerView = (SCUIHorizontalContainerView) childView;
                containerView.setLayoutFromParent(parentWith, parentHeight, Enums.ContainerType.horizontalContainer.toString());
            }
        }

    }

    @Override
    public void addListenerEvents(boolean isAvailable) {
        // Tap and long-press actions are wired only when events are available.
        if (isAvailable) {
            setOnClickListener(this::onClickSpinner);
            setOnLongClickListener(this::onLongClickSpinner);
        }
    }


    public void onClickSpinner(View view) {
        // Tap actions run through threadExecutorActions with the view model's data-source item as
        // their argument.
        SCUIAction.threadExecutorActions(vm.getOnTapEvent(), getContext(), vm.getDataSourceObjectItem());
    }

    public boolean onLongClickSpinner(View view) {
        // The method always returns true, so a long press never also triggers the tap listener.
        SCUIAction.threadExecutorActions(vm.getOnLongPressEvent(), getContext(), vm.getDataSourceObjectItem());
        // true if the callback consumed the long click, false otherwise
        return true;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        // Re-checked because the load finishes later; the bitmap is wrapped in a drawable scaled
        // by the style's image mode.
        if (!StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage())) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(containerSpinner.getResources(), bitmap);

            SCUIScaleTypeDrawable scaledDrawable = new SCUIScaleTypeDrawable(bitmapDrawable, SCUIElementStyle.setModeImage(vm.getStyleControl().getMode()));

            containerSpinner.setBackground(scaledDrawable);
            if (vm.getStyleControl().getBorderStyle().getBorderWidth() > 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) containerSpinner.getLayoutParams();
                // The container shrinks by the converted border width so the border drawn in
                // onDraw stays visible; for example, a 4 px border turns a 300x100 container into
                // 296x96.
                int borderWith = Math.round(MatrUtils.convertDpToPixelWithFactor(vm.getStyleControl().getBorderStyle().getBorderWidth()));
                layoutParams.width = layoutParams.width - borderWith;
                layoutParams.height = layoutParams.height - borderWith;
                containerSpinner.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border width is scaled by 2.5 and rounded: a width of 2 gives a 5 px stroke, a width
        // of 1 gives 3.
        int strokeWidth = Math.round(vm.getStyleControl().getBorderStyle().getBorderWidth() * 2.5f);
        // The rectangle uses the container's position within this view, so the fill and the border
        // line up with it.
        Rect rect = new Rect(containerSpinner.getLeft(), containerSpinner.getTop(), containerSpinner.getRight(), containerSpinner.getBottom());
        // Fill and border are painted only when a background image is set; because onDraw runs
        // before the children are drawn, both lie beneath the container.
        if (!StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage())) {

            paint.setColor(Color.parseColor(vm.getStyleControl().getBackgroundColor()));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);

            if (strokeWidth > 0) {
                paint.setColor(Color.parseColor(vm.getStyleControl().getBorderStyle().getBorderColor()));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                canvas.drawRect(rect, paint);
            }
        }
    }

    @Override
    public void update(Observable observable, Object arg) {

        // The cast assumes every notification from the registered layout carries a MatrMessage.
        BaseObserver.MatrMessage message = (BaseObserver.MatrMessage) arg;

        if (message.getMessageType() == BaseObserver.MessageType.MATR_UI_CHANGE) {
            // The data source is looked up again on every UI-change message, so the newest value
            // of the bound attribute is read.
            ISCDataSource dataSource = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(vm.getLayoutId(), vm.getModel());
            if (dataSource != null) {
                ISCDataSourceObject object = dataSource.getValueForAttribute(vm.getAttribute());


                if (!(object instanceof SCNull) && object != null) {
                    // A non-null, non-SCNull value is treated as a list, and its selected entries
                    // give the new index.
                    SCList scList = (SCList) object;
                    List<Object> list = scList.selected().getList();

                    try {
                        // If validation fails, the report is shown and the current selection is
                        // left unchanged.
                        vm.validateSelectedArgs(list);
                    } catch (MatrException matrException) {
                        matrException.showReport();
                        return;
                    }

                    boolean isSame = compareList(list);

                    if (!isSame) {
                        if (scList.selected().getList().size() > 0) {

                            // Only the first selected entry counts; for example, selected [3] with
                            // a current index of 1 sets the view model and the highlight to 3,
                            // then posts the spinner move.
                            SCInteger integerSelected = (SCInteger) scList.selected().getList().get(0);
                            vm.setSelectedIndex(integerSelected.getNumber());
                            vm.getAdapter().setItemSelected(integerSelected.getNumber());

                            //Launch the update ui
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The spinner is moved and the rows refreshed on the main
                                    // looper, because update may be called from another thread.
                                    onSelected(integerSelected.getNumber());
                                    vm.getAdapter().notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    private boolean compareList(List<Object> list) {
        // An empty or null list, or a first entry that is not an SCInteger, leaves newIndex at -1,
        // so the lists match only when the view model's index is also -1; a first entry of 2
        // against index 2 returns true.
        int newIndex = -1;
        if (list != null && !list.isEmpty() && (list.get(0) instanceof SCInteger)) {
            newIndex = ((SCInteger) list.get(0)).getNumber();
        }
        if (newIndex == vm.getSelectedIndex()) {
            return true;
        } else {
            return false;
        }
    }
}
