/*
 * Adapts a data source list collection to a RecyclerView, drawing each row either as one styled
 * line of text or, when a template is set, as a view built from a deep copy of that template bound
 * to the row's object. setList supplies the list, the text format and the optional template under
 * a static lock that view creation and binding also take. Selection is kept in two ways: for plain
 * rows it is the selected state of the visible row views, and for templated rows it is the
 * previousSelectionTemplate map keyed by position. Each tap reports the new selection to the
 * IListViewCallback given to the constructor, and updateSelectedItems reapplies the positions
 * given through setItemsSelected.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavio.matrdatasource.ISCDataSourceListCollection;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDate;
import com.calsavio.matrui.R;
import com.calsavio.matrui.model.SCUIDataAdditional;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.template.SCUITemplate;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.rits.cloning.Cloner;

import java.util.ArrayList;
import java.util.List;

public class SCUIListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ISCDataSourceListCollection list;
    /**
     * Positions that selectItems and updateSelectedItems mark as selected; only setItemsSelected
     * replaces it, and taps never change it.
     */
    private List<Integer> itemsSelected = new ArrayList();
    private String format;
    private SCUIListVM vm;
    /**
     * Set only in onAttachedToRecyclerView; until then every selection helper below does nothing
     * and returns empty results.
     */
    private transient RecyclerView mRecyclerView;
    private SCUITemplate template;
    private SCUITemplateVM templateRef;
    /**
     * Selection of templated rows keyed by adapter position; a value can be null when the entry
     * came from updateSelectedItems for a row that was not on screen.
     */
    private SparseArray<RecyclerView.ViewHolder> previousSelectionTemplate = new SparseArray<>();
    /**
     * Static, so every adapter instance in the process shares this one lock.
     */
    private static Object lock = new Object();
    /**
     * When false, a tap clears the earlier selection before the tapped row is handled.
     */
    public boolean mMultipleSelection = false;

    public SCUIListViewAdapter(Context context, SCUIListVM vm, IListViewCallback callback) {
        this.context = context;
        this.vm = vm;
        mCallback = callback;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    public void setList(ISCDataSourceListCollection list, String format) {
        synchronized (lock) {
            this.list = list;
            this.format = format;
        }
    }

    public void setList(ISCDataSourceListCollection list, String format, SCUITemplate template, SCUITemplateVM templateRef) {
        synchronized (lock) {
            this.list = list;
            this.format = format;
            this.template = template;
            this.templateRef = templateRef;
        }
    }

    @Override
    public int getItemCount() {
        // Zero until setList has been called, so the RecyclerView shows no rows before that.
        return (list != null ? list.numberOfObject() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        synchronized (lock) {
            // Without a template every row uses the same single text line layout.
            if (template == null) {
                View view = inflater.inflate(R.layout.scui_view_list_item, parent, false);
                return new ViewHolderItemDefault(view);
            } else {
                SCUIDataAdditional.setHasTemplate(true);
                // Only the containers of the row have no tap events of their own; the row takes them.
                SCUIDataAdditional.setAvailableEvents(false);
                // viewType here is the row's position, because getItemViewType returns it, so the
                // template view is built for the object at that position; the events flag is set
                // back to true right after, so views built later keep their tap events.
                View view = getTemplateView(viewType);
                SCUIDataAdditional.setAvailableEvents(true);
                RecyclerView.ViewHolder vh = new ViewHolderItemTemplate(view);
                // Each templated holder is bound to one row's object when it is created and is not
                // rebound in onBindViewHolder, so it must not be reused for another row.
                vh.setIsRecyclable(false);
                return vh;
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        synchronized (lock) {
            // Plain rows get their text and selected state on every bind; templated rows already
            // hold their content from creation.
            if (template == null) {
                ViewHolderItemDefault vhid = (ViewHolderItemDefault) holder;
                configureViewHolderItemDefault(vhid, position);
                selectItems(vhid.itemView, position);
            } else {
                ViewHolderItemTemplate vhit = (ViewHolderItemTemplate) holder;
                configureViewHolderItemTemplate(vhit, position);
            }

            // A new listener is set on every bind and replaces the one left from any earlier bind
            // of this row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {


                        // A negative adapter position means the row is being removed or the data
                        // changed without a new layout pass; such taps are ignored.
                        if (holder.getAdapterPosition() >= 0) {

                            int holderpos = holder.getAdapterPosition();
                            {
                                if (template == null) {
                                    // The current selection is read from the selected state of the
                                    // visible row views before any of them is cleared.
                                    SparseArray<RecyclerView.ViewHolder> selected = getSelectedIndex();

                                    if (!mMultipleSelection) unselectAllItems();

                                    // Tapping a row that is already selected removes it and skips
                                    // onSelectedIndex; for example, with single selection, row 2
                                    // selected and row 2 tapped, the views are cleared, key 2 is
                                    // removed and onSelected gets an empty map.
                                    if (selected.get(holderpos, null) != null) {
                                        selected.remove(holderpos);
                                    } else {
                                        selected.put(holderpos, holder);

                                        // The index passed is the position captured when this row
                                        // was bound.
                                        mCallback.onSelectedIndex(position);
                                    }

                                    mCallback.onSelected(selected);


                                    // The tapped row's highlight is taken from itemsSelected, the
                                    // list given through setItemsSelected.
                                    selectItems(holder.itemView, holder.getAdapterPosition());
                                } else {
                                    SparseArray<RecyclerView.ViewHolder> selected = getSelectedIndexWithTemplate();

                                    // This is read before the map is cleared, so in single
                                    // selection a second tap still counts as a deselection: with
                                    // row 3 selected, a tap on 3 clears the map, the remove finds
                                    // nothing, and the callback gets an empty map.
                                    boolean wasSelected = previousSelectionTemplate.get(holderpos, null) != null;
                                    if (!mMultipleSelection) previousSelectionTemplate.clear();

                                    if (wasSelected) {
                                        previousSelectionTemplate.remove(holderpos);
                                    } else {
                                        previousSelectionTemplate.put(holderpos, holder);
                                        mCallback.onSelectedIndex(position);
                                    }

                                    // The callback receives the adapter's own map rather than a
                                    // copy.
                                    mCallback.onSelected(previousSelectionTemplate);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks every position from 0 to the item count, but only rows that are on screen can count,
     * so a selected row that has been scrolled away is left out.
     */
    private SparseArray<RecyclerView.ViewHolder> getSelectedIndex() {
        SparseArray<RecyclerView.ViewHolder> itemsSelected = new SparseArray<RecyclerView.ViewHolder>();
        if (mRecyclerView != null) {
            int numOfItems = getItemCount();
            for (int i = 0; i < numOfItems; i++) {
                RecyclerView.ViewHolder currentViewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);
                // holders of items outside the visible area are null
                if (currentViewHolder != null && currentViewHolder.itemView.isSelected()) {
                    itemsSelected.put(i, currentViewHolder);
                }
            }
        }
        return itemsSelected;
    }

    /**
     * Copies the keys of previousSelectionTemplate that are still within the item count, with
     * their holders looked up again; rows that are off screen get a null holder.
     */
    private SparseArray<RecyclerView.ViewHolder> getSelectedIndexWithTemplate() {
        SparseArray<RecyclerView.ViewHolder> itemsSelected = new SparseArray<RecyclerView.ViewHolder>();
        if (mRecyclerView != null) {
            int numOfItems = getItemCount();
            for (int i = 0; i < numOfItems; i++) {
                if (previousSelectionTemplate.indexOfKey(i) >= 0) {
                    RecyclerView.ViewHolder currentViewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);
                    itemsSelected.put(i, currentViewHolder);

                }
            }
        }
        return itemsSelected;
    }

    /**
     * pos is an adapter position. Deep copies keep one row's bindings and resolved mapper from
     * changing the shared template and template VM. Returns null when createView throws, and logs
     * the error unless standalone mode is on.
     */
    private View getTemplateView(int pos) {
        ISCDataSourceObject model = (ISCDataSourceObject) getItem(pos);
        Cloner cl = new Cloner();
        SCUITemplate cloneTemplate = cl.deepClone(template);

        SCUITemplateVM cloneTemplateRef = cl.deepClone(templateRef);
        cloneTemplateRef.resolveMapperWithItem(model);

        cloneTemplate.bindingOfElement(cloneTemplate.getContainer(), cloneTemplateRef.getTemplateBindMap(), model);

        try {
            return cloneTemplate.getContainer().createView(context, vm.getLayoutId());
        } catch (Exception ex) {
            if (!Configuration.isStandaLoneMode())
                Log.e(getClass().getName(), ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * Date objects are shown in long date and long time style, and other objects through
     * getValueWithFormat with the list's format; a null model gives an empty string.
     */
    private void configureViewHolderItemDefault(ViewHolderItemDefault holder, int pos) {
        ISCDataSourceObject model = (ISCDataSourceObject) getItem(pos);
        String itemStr = "";
        if (model != null) {
            if (model instanceof SCDate) {
                SCDate modelDateTime = (SCDate) model;
                itemStr = SCUIElementStyle.dateStyle("DATEANDTIME", Enums.DateStyle.Long.toString(), Enums.DateStyle.Long.toString(), modelDateTime);
            } else itemStr = model.getValueWithFormat(format);
        }
        applyStylesSimpleTextView(holder.listItem);
        // A null result leaves the text view with whatever text it had before.
        if (itemStr != null) holder.listItem.setText(itemStr);

        // The tag leads from a row view back to its holder.
        holder.mView.setTag(holder);
    }

    private void configureViewHolderItemTemplate(ViewHolderItemTemplate holder, int pos) {
        holder.mView.setTag(holder);
    }

    /**
     * Returns null while no list is set.
     */
    public Object getItem(int position) {
        return (list != null ? list.getObjectAtIndex(position) : null);
    }

    /**
     * Acts only when the view already has margin layout params, which are then used as
     * LinearLayout params; 2 is added to the left and right margins and the bottom margin is set
     * to 0, so margins of 10, 5, 10, 8 become 12, 5, 12, 0.
     */
    public static void setMargins(int left, int top, View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) p;
            llp.setMargins(leftMargin + 2, topMargin, rightMargin + 2, 0);
        }
    }

    /**
     * The id equals the position, so an item's id changes whenever it moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so RecyclerView never reuses a holder at another
     * position, and onCreateViewHolder receives the position as its viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Set only by the constructor; when it is null, taps are ignored.
     */
    private SCUIListViewAdapter.IListViewCallback mCallback;

    /**
     * Receives selection changes from row taps: the full selection map after each tap, and the
     * tapped position only when a row becomes selected.
     */
    public interface IListViewCallback {
        void onSelected(SparseArray<RecyclerView.ViewHolder> selectedItems);

        void onSelectedIndex(int selectedIndex);
    }

    public static class ViewHolderItemTemplate extends RecyclerView.ViewHolder {
        View mView;

        ViewHolderItemTemplate(View itemView) {
            super(itemView);
            mView = itemView;
        }
    }

    public static class ViewHolderItemDefault extends RecyclerView.ViewHolder {
        final View mView;
        TextView listItem;

        ViewHolderItemDefault(View itemView) {
            super(itemView);
            mView = itemView;
            listItem = itemView.findViewById(R.id.scui_view_list_item_textview);
        }
    }

    /**
     * Applies the list's control style to the text; Color.parseColor throws
     * IllegalArgumentException for a color string it cannot parse.
     */
    private void applyStylesSimpleTextView(TextView simpleTextView) {
        simpleTextView.setTextColor(Color.parseColor(vm.getStyleControl().getTextColor()));
        simpleTextView.setTextSize(vm.getStyleControl().getFontSize());
        simpleTextView.setGravity(SCUIElementStyle.setTextAlignment(vm.getStyleControl().getTextAlignment()));
        simpleTextView.setTypeface(SCUIElementStyle.setFont(vm.getStyleControl().getFontFamily(), context));
    }

    public ISCDataSourceListCollection getList() {
        return list;
    }

    public void setItemsSelected(List<Integer> itemsSelected) {
        this.itemsSelected = itemsSelected;
    }

    /**
     * Only rows that are on screen have a holder, so only their views are cleared.
     */
    private void unselectAllItems() {
        if (mRecyclerView != null) {
            int numOfItems = getItemCount();

            for (int i = 0; i < numOfItems; i++) {
                RecyclerView.ViewHolder currentViewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);
                if (currentViewHolder != null) {
                    currentViewHolder.itemView.setSelected(false);
                }
            }
        }
    }

    /**
     * For plain rows it clears every visible row and then selects the visible rows in
     * itemsSelected. For templated rows it rebuilds the map from itemsSelected and keeps positions
     * whose holder is off screen, with null values. Null entries are skipped in both cases.
     */
    public void updateSelectedItems() {
        if (template == null) {
            if (mRecyclerView != null) {
                unselectAllItems();
                // select
                int size = itemsSelected.size();
                for (int i = 0; i < size; i++) {
                    Integer selected = itemsSelected.get(i);
                    if (selected == null) continue;
                    RecyclerView.ViewHolder currentViewHolder = mRecyclerView.findViewHolderForAdapterPosition(selected);

                    if (currentViewHolder != null)
                        currentViewHolder.itemView.setSelected(true);
                }
            }
        } else {
            previousSelectionTemplate.clear();
            if (mRecyclerView != null) {
                int size = itemsSelected.size();
                for (int i = 0; i < size; i++) {
                    Integer selected = itemsSelected.get(i);
                    if (selected == null) continue;
                    RecyclerView.ViewHolder currentViewHolder = mRecyclerView.findViewHolderForAdapterPosition(selected);
                    previousSelectionTemplate.put(selected, currentViewHolder);
                }
            }
        }
    }

    /**
     * The view is selected exactly when its position is in itemsSelected; a null list leaves the
     * state unchanged.
     */
    private void selectItems(View mView, int position) {
        if (itemsSelected != null) {
            if (itemsSelected.contains(position)) {
                mView.setSelected(true);
            } else
                mView.setSelected(false);
        }
    }
}
