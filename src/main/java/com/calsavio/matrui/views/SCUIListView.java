/*
 * Shows a list element as a vertical RecyclerView inside a data-bound container, with its styling
 * taken from a SCUIListVM. init wires the pieces in a fixed order: it creates the adapter, gives
 * it to the vm, and has the vm load its data before the RecyclerView gets the adapter. It then
 * registers the vm for attribute updates and this view for UI-change messages, each of which
 * refreshes the adapter on the main thread. Size and alignment come from the vm's style, either
 * standalone or from a parent container's size. When a background image is set, the image is
 * loaded asynchronously, and onDraw paints a background colour and optional border behind the list
 * container.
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
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrui.R;
import com.calsavio.matrui.containers.SCUILayoutContainers;
import com.calsavio.matrui.databinding.ScuiViewListBinding;
import com.calsavio.matrui.flow.action.SCUIAction;
import com.calsavio.matrui.styles.LinearLayoutManagerWrapper;
import com.calsavio.matrui.styles.SCLoadImageTask;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.styles.SCUIScaleTypeDrawable;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrUtils;
import com.calsavio.matrutil.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SCUIListView extends SCCustomView implements Observer, SCUILayoutContainers, SCLoadImageTask.Listener {

    private RecyclerView listView;
    private SCUIListVM vm;

    private ScuiViewListBinding binding;
    private SCUIElementStyle style;
    private LinearLayout containerList;
    /**
     * A single Paint is created in init and reused by each onDraw call instead of being allocated
     * per frame.
     */
    private Paint paint;

    public SCUIListView(Context context) {
        super(context);
        // The no-vm constructors reach init with vm still null, so init waits until setVm
        // supplies a vm.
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

    public SCUIListView(Context context, SCUIListVM vm) {
        super(context);
        this.vm = vm;
        init(context);
    }

    /**
     * The order matters: the adapter is given to the vm before vm.update(), because update()
     * writes the loaded list into the vm's adapter. The RecyclerView receives the adapter only
     * after it holds data.
     */
    private void init(Context context) {
        if (vm == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.scui_view_list, this, true);
        binding.setElementVM(vm);
        binding.setStyleControl(vm.getStyleControl());
        style = new SCUIElementStyle();
        containerList = binding.scuiViewList;
        listView = binding.scuiViewListListview;

        listView.setHasFixedSize(false);
        LinearLayoutManagerWrapper manager = new LinearLayoutManagerWrapper(context, LinearLayoutManagerWrapper.VERTICAL, false);
        listView.setLayoutManager(manager);

        // Color.parseColor throws IllegalArgumentException if the style's colour string cannot be
        // parsed.
        listView.setBackgroundColor(Color.parseColor(vm.getStyleControl().getBackgroundColor()));

        SCUIListViewAdapter adapter = new SCUIListViewAdapter(context, vm, this.callbackListViewItemClick);
        vm.setAdapter(adapter);

        listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        vm.update();

        listView.setAdapter(adapter);

        super.setupUI(listView);

        // The vm listens for attribute changes, and this view listens for UI changes. Both are
        // registered under the vm's layout id, so that id must be set before init runs.
        MatrApp.registerObserverForLayout(vm.getLayoutId(), BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED, vm);
        MatrApp.registerObserverForLayout(vm.getLayoutId(), BaseObserver.MessageType.MATR_UI_CHANGE, this);

        // The image is loaded by a task, and the result comes back through onImageLoaded or
        // onError.
        if (!StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage()))
        {
            SCLoadImageTask task = new SCLoadImageTask(this);
            task.execute(vm.getStyleControl().getBackgroundImage());
        }

        // Without this call, a ViewGroup skips onDraw, and the background and border would never
        // be painted.
        setWillNotDraw(false);
        paint = new Paint();

        adapter.notifyDataSetChanged();
    }
    public RecyclerView getListView() {
        return listView;
    }

    public void setListView(RecyclerView listView) {
        this.listView = listView;
    }

    public SCUIListVM getVm() {
        return vm;
    }

    /**
     * init runs only if no binding exists yet. Once the view is built, later calls only replace
     * the field, while the binding and the adapter keep the vm they were given.
     */
    public void setVm(SCUIListVM vm) {
        this.vm = vm;
        if (binding == null) {
            init(getContext());
        }
    }

    /**
     * Passed to the adapter in init, so row selection and taps come back here.
     */
    final SCUIListViewAdapter.IListViewCallback callbackListViewItemClick = new SCUIListViewAdapter.IListViewCallback() {

        @Override
        public void onSelected(SparseArray<RecyclerView.ViewHolder> itemsSelected) {

            // SparseArray keys come out in ascending order, so selecting rows 4 and 1 gives the
            // list [1, 4].
            int sizeSelected = itemsSelected.size();
            List<Integer> selectedValue = new ArrayList<>();

            for (int i = 0; i < sizeSelected; i++) {
                selectedValue.add(itemsSelected.keyAt(i));
            }

                // The same list is stored in the vm (and written to the data source) and given to
                // the adapter, so both share one selection.
                vm.setSelectedIndexes(selectedValue);
                vm.getAdapter().setItemsSelected(selectedValue);
        }

        @Override
        public void onSelectedIndex(int selectedIndex)
        {
            // Each onSelect action runs in order with the data-source object of the chosen row.
            // With no actions configured, nothing happens.
            if (vm.getOnSelectActions() != null)
            {
                for (SCUIAction action : vm.getOnSelectActions()) {
                    action.execute(getContext(), (ISCDataSourceObject) vm.getAdapter().getItem(selectedIndex));
                }
            }
        }
    };

    @Override
    public void update(Observable o, Object arg)
    {
        BaseObserver.MatrMessage message = (BaseObserver.MatrMessage) arg;

        if (message.getMessageType().equals(BaseObserver.MessageType.MATR_UI_CHANGE)) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    vm.getAdapter().notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Width is chosen in this order: a fixed dp width, then a percentage of the screen width,
     * otherwise the full screen width. Height is a fixed dp value when positive, otherwise wrap
     * content. The result is applied as margins and size on the inner container, not on this view.
     */
    @Override
    public void setLayoutContainer() {

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        if (this.vm.getStyleControl().getWidth() > 0) {
            width = Math.round(MatrUtils.convertDpToPixel(this.vm.getStyleControl().getWidth(), getContext()));
        } else if (this.vm.getStyleControl().getWpercentage() > 0.0f) {
            width = MatrUtils.calculatePercentageWidthInPx(this.vm.getStyleControl().getWpercentage(), getContext());
        } else {
            width = MatrUtils.calculateTotalWithInPx(getContext());
        }

        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (this.vm.getStyleControl().getHeight() > 0.0f) {
            height = Math.round(MatrUtils.convertDpToPixel(this.vm.getStyleControl().getHeight(), getContext()));
        }

        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(width, height);

        // With a self alignment, this view fills its parent and uses gravity to place the inner
        // container within it.
        if (!StringUtil.isNullOrEmpty(this.vm.getStyleControl().getSelfAlignment())) {
            setGravity(SCUIElementStyle.setAlignment(Enums.ContainerType.root.toString(), this.vm.getStyleControl().getSelfAlignment()));
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        this.style.setMargins(containerList, this.vm.getStyleControl(), containerParam);
    }

    /**
     * The width and height given by the parent are used unless the style sets a dp size or a
     * percentage. A percentage is taken of the parent size converted to dp.
     */
    @Override
    public void setLayoutFromParent(int width, int height, String parentType) {
        if (this.vm.getStyleControl().getWidth() > 0) {
            width = Math.round(MatrUtils.convertDpToPixel(this.vm.getStyleControl().getWidth(), getContext()));
        } else if (this.vm.getStyleControl().getWpercentage() > 0.0f) {
            width = MatrUtils.calculatePercentageWidthInPx(this.vm.getStyleControl().getWpercentage(), (int) MatrUtils.convertPixelsToDp(width, getContext()), getContext());
        }

        if (this.vm.getStyleControl().getHeight() > 0) {
            height = Math.round(MatrUtils.convertDpToPixel(this.vm.getStyleControl().getHeight(), getContext()));
        } else if (this.vm.getStyleControl().getHpercentage() > 0.0f && height > 0) {

            height = Math.round(MatrUtils.calculatePercentageHeightInPx(this.vm.getStyleControl().getHpercentage(), (int) MatrUtils.convertPixelsToDp(height, getContext()), getContext()));

        } else {
            height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }

        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(width, height);

        // For a vertical parent, this view spans the parent's width; for a horizontal parent, it
        // spans the parent's height. Any other parent type leaves this view's layout params
        // unchanged.
        if (!StringUtil.isNullOrEmpty(this.vm.getStyleControl().getSelfAlignment())) {
            LinearLayout.LayoutParams parentParams = null;

            if (parentType.equals(Enums.ContainerType.verticalContainer.toString())) {
                setGravity(SCUIElementStyle.setAlignment(Enums.ContainerType.verticalParent.toString(), this.vm.getStyleControl().getSelfAlignment()));
                parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            } else if (parentType.equals(Enums.ContainerType.horizontalContainer.toString())) {
                setGravity(SCUIElementStyle.setAlignment(Enums.ContainerType.horizontalParent.toString(), this.vm.getStyleControl().getSelfAlignment()));
                parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }

            if (parentParams != null) {
                setLayoutParams(parentParams);
            }
        }

        this.style.setMargins(containerList, this.vm.getStyleControl(), containerParam);

    }

    /**
     * Listeners are attached only when the flag is true; a false flag does not remove existing
     * ones.
     */
    @Override
    public void addListenerEvents(boolean isAvailable)
    {
        if (isAvailable) {
            this.setOnClickListener(this::onClickList);
            this.setOnLongClickListener(this::onLongClickList);
        }
    }

    /**
     * Runs the vm's tap actions with its current data-source item.
     */
    public void onClickList(View v) {

        SCUIAction.threadExecutorActions(vm.getOnTapEvent(), getContext(), vm.getDataSourceObjectItem());
    }

    /**
     * Returning true consumes the long press, so a click is not also delivered.
     */
    public boolean onLongClickList(View v) {
        SCUIAction.threadExecutorActions(vm.getOnLongPressEvent(), getContext(), vm.getDataSourceObjectItem());
        return true;
    }

     /**
      * The image-setting check is repeated here, and the bitmap is wrapped so it scales according
      * to the style's mode.
      */
     @Override
    public void onImageLoaded(Bitmap bitmap)
     {
        if (!StringUtil.isNullOrEmpty(this.vm.getStyleControl().getBackgroundImage()))
        {
            BitmapDrawable drawable = new BitmapDrawable(this.containerList.getResources(), bitmap);
            SCUIScaleTypeDrawable drawableScale = new SCUIScaleTypeDrawable(drawable, SCUIElementStyle.setModeImage(this.vm.getStyleControl().getMode()));
            this.containerList.setBackground(drawableScale);

            // With a border, the container is inset by the border width on every side. The stroke
            // drawn in onDraw is centred on the container's edge, so its outer half falls in that
            // margin.
            if (this.vm.getStyleControl().getBorderStyle().getBorderWidth() > 0)
            {
                LinearLayout.LayoutParams paramsContainer = (LinearLayout.LayoutParams) this.containerList.getLayoutParams();
                int margin = Math.round(MatrUtils.convertDpToPixelWithFactor(this.vm.getStyleControl().getBorderStyle().getBorderWidth()));

                paramsContainer.setMargins(margin, margin, margin, margin);
                this.containerList.setLayoutParams(paramsContainer);
            }
        }
    }

    @Override
    public void onError()
    {
        // Load failures are only shown to the user; the list keeps its plain background colour.
        Toast.makeText(getContext(), "Error Loading Image !", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int borderWidth = vm.getStyleControl().getBorderStyle().getBorderWidth();

        Rect rec = new Rect(this.containerList.getLeft(), this.containerList.getTop(), this.containerList.getRight(), this.containerList.getBottom());

        if (!StringUtil.isNullOrEmpty(vm.getStyleControl().getBackgroundImage()))
        {
            paint.setColor(Color.parseColor(vm.getStyleControl().getBackgroundColor()));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rec, paint);

            if (borderWidth > 0)
            {
                paint.setColor(Color.parseColor(vm.getStyleControl().getBorderStyle().getBorderColor()));
                paint.setStyle(Paint.Style.STROKE);
                // The stroke is 2.5 times the border width, rounded; a border width of 2 gives a
                // 5-pixel stroke.
                paint.setStrokeWidth(Math.round(borderWidth * 2.5f));

                canvas.drawRect(rec, paint);
            }
        }
    }

    /**
     * Returns false when no selection is stored or when the sizes differ. Elements that are not
     * SCInteger are skipped. A null argument with a stored selection counts as equal. For example,
     * stored [1, 3] compared with SCInteger 1 and SCInteger 3 gives true, while a list holding
     * only SCInteger 1 gives false.
     */
    private boolean compareList(List<Object> objects)
    {

        if (vm.getSelectedIndexes() != null && objects != null)
        {
            if (vm.getSelectedIndexes().size() != objects.size())
            {
                return false;
            }
            else
            {
                int sizeAttList = vm.getSelectedIndexes().size();

                for (int a =0; a < sizeAttList; a++)
                {
                    if (objects.get(a) instanceof SCInteger)
                    {
                        Integer numberAtt = ((SCInteger) objects.get(a)).getNumber();

                        // Check if exist any value different of number
                        if (vm.getSelectedIndexes().get(a) != numberAtt)
                        {
                            return false;
                        }
                    }
                }
            }
        }
        else if (vm.getSelectedIndexes() == null)
        {
            return false;
        }

        return true;
    }

    /**
     * A fresh empty list is set first, so the numbers are appended to the vm's own list. Every
     * element must be an SCInteger, or the cast throws.
     */
    private void setSelectedIndex(List<Object> objects)
    {
        vm.setSelectedIndexes(new ArrayList<>());
        int sizeAttList = objects.size();

        for (int a =0; a < sizeAttList; a++)
        {
                vm.getSelectedIndexes().add(((SCInteger)objects.get(a)).getNumber());
        }
    }
}
