/*
 * Supplies the rows of an SCUISpinnerView's spinner from an ISCDataSourceListCollection, either as
 * styled text rows or as views built from a deep-cloned template for each item. setList stores the
 * data and rendering options, and getView reads them under a lock that every instance of this
 * class shares. setItemSelected marks the row to highlight on the next redraw, and the owning view
 * is passed in so template rows can forward clicks to its onSelected.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class SCUISpinnerViewAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ISCDataSourceListCollection list;
    /**
     * Static, so setList on any adapter instance blocks getView in every other instance while it
     * runs.
     */
    private static Object lock = new Object();
    private transient SCUISpinnerView mSpinnerView;
    /**
     * Fixed date and time settings used only to format SCDate items in text rows.
     */
    private final String selectionMode = "DATEANDTIME";
    private final String dateStyle = Enums.DateStyle.Long.toString();
    private final String timeStyle = Enums.DateStyle.Long.toString();
    private String format;
    private SCUITemplate template;
    private SCUITemplateVM templateRef;
    private Context context;
    private SCUISpinnerVM vm;

    /**
     * -1 means no row is marked, and getView then skips all highlighting and border margins.
     */
    private int itemSelected = -1;


    public SCUISpinnerViewAdapter(Context aContext, SCUISpinnerView mSpinnerView, SCUISpinnerVM vm) {
        layoutInflater = LayoutInflater.from(aContext);
        context = aContext;
        this.mSpinnerView = mSpinnerView;
        this.vm = vm;
    }

    /**
     * Sets the list to show in the spinner.
     *
     * @param list   New container of data.
     * @param format Format to apply to the items in the list.
     */

    public void setList(ISCDataSourceListCollection list, String format) {
        // Does not notify observers, and leaves any template from the other overload in place; the
        // spinner shows the new data once notifyDataSetChanged runs.
        synchronized (lock) {
            this.list = list;
            this.format = format;
        }

    }

    /**
     * Sets the list to show in the spinner with Template.
     *
     * @param list New container of data.
     * @param format Format to apply to the items in the list.
     * @param template   Template apply to the items in the list.
     * @param templateVM Template view model used to bind each item.
     */
    public void setList(ISCDataSourceListCollection list, String format, SCUITemplate template, SCUITemplateVM templateVM) {
        // A non-null template switches getView to building each row from that template instead of
        // a text row.
        synchronized (lock) {
            this.list = list;
            this.format = format;
            this.template = template;
            this.templateRef = templateVM;
        }
    }

    @Override
    public int getCount() {
        if (this.list != null) {
            // Without a list the spinner shows no rows.
            return list.numberOfObject();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        if (this.list != null) {
            return list.getObjectAtIndex(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position itself.
        return i;
    }

    static class ViewHolder {
        public TextView spinnerItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        synchronized (lock) {
            ViewHolder viewHolder = null;
            if (this.template != null) {
                SCUIDataAdditional.setHasTemplate(true);
                ISCDataSourceObject item = (ISCDataSourceObject) getItem(position);
                Cloner cloner = new Cloner();
                // Cloned for every row so that binding one item does not change the stored
                // template shared by all rows; a new view is built on each call and convertView is
                // not reused.
                SCUITemplate templateNew = cloner.deepClone(this.template);
                // Resolved before binding, since the bind map passed next comes from the template
                // view model.
                templateRef.resolveMapperWithItem(item);
                templateNew.bindingOfElement(templateNew.getContainer(), templateRef.getTemplateBindMap(), item);
                // Only the containers of the row have no tap events of their own.
                SCUIDataAdditional.setAvailableEvents(false);
                try {
                    convertView = templateNew.getContainer().createView(context, this.vm.getLayoutId());
                } catch (Exception e) {
                    if (!Configuration.isStandaLoneMode()){
                        Log.e(getClass().getName(), e.getMessage(), e);
                    }
                }
                // Restored after creation even when createView throws, because the catch does not
                // rethrow.
                SCUIDataAdditional.setAvailableEvents(true);

                if (convertView instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) convertView;
                    // Descendants cannot take focus, so the row itself gets focus and receives the
                    // click.
                    group.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    group.setFocusable(true);
                    group.setFocusableInTouchMode(true);
                    // The position stored in the tag is read back in onClick and passed to the
                    // spinner view's onSelected.
                    convertView.setTag(position);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            mSpinnerView.onSelected(position);
                            return;
                        }
                    });

                }
            } else {
                // Check if an existing view is being reused, otherwise inflate the view
                if (convertView == null) {
                    // Inflated without attaching; the holder caches the TextView so reused rows
                    // skip findViewById.
                    convertView = layoutInflater.inflate(R.layout.scui_view_spinner_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.spinnerItem = (TextView) convertView.findViewById(R.id.scui_view_spinner_item_textview);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                ISCDataSourceObject dataSourceObject = (ISCDataSourceObject) getItem(position);
                String valueForView = null;

                // Dates are formatted with the fixed date-and-time settings; every other item uses
                // the adapter's format.
                if (dataSourceObject instanceof SCDate) {
                    SCDate scDate = (SCDate) dataSourceObject;
                    valueForView = SCUIElementStyle.dateStyle(selectionMode, dateStyle, timeStyle, scDate);
                } else {
                    valueForView = dataSourceObject.getValueWithFormat(format);
                }
                applyStylesSimpleTextView(viewHolder.spinnerItem);

                // A null value leaves a reused row's previous text in place.
                if (valueForView != null) {
                    viewHolder.spinnerItem.setText(valueForView);
                }

            }
            if(itemSelected!=-1){
                if (viewHolder != null) {
                    if (position == itemSelected) {
                        // The marked row is painted white; other text rows are fully transparent.
                        viewHolder.spinnerItem.setBackgroundColor(Color.parseColor("#ffffff"));
                    } else {
                        viewHolder.spinnerItem.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                    }
                } else {
                    if (position == itemSelected) {
                        convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                    } else {
                        // Unmarked template rows take the control's background color.
                        convertView.setBackgroundColor(Color.parseColor(vm.getStyleControl().getBackgroundColor()));
                    }
                }


                // Border margins are applied only to text rows, and only while a row is marked.
                if (vm.getStyleControl().getBorderStyle().getBorderWidth() > 0) {

                    //If it bigger than 0 is necessary to set margins in each item
                    if(viewHolder!=null){
                        int borderWith = vm.getStyleControl().getBorderStyle().getBorderWidth();
                        setMargins(viewHolder.spinnerItem, borderWith, borderWith, borderWith, borderWith);
                    }
                }
            }
            return convertView;
        }
    }


    public static void setMargins(View v, int l, int t, int r, int b) {
        // Each side gets 2 px more on the left and right and none at the bottom; for example, a
        // border of 3 gives margins of 5, 3, 5 and 0.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
            p.setMargins(l + 2, t, r + 2, 0);
        }
    }

    public void applyStylesSimpleTextView(TextView textView) {
        //Set attributes
        textView.setTextColor(Color.parseColor(vm.getStyleControl().getTextColor()));
        textView.setTextSize(vm.getStyleControl().getFontSize());
        textView.setGravity(SCUIElementStyle.setTextAlignment(vm.getStyleControl().getTextAlignment()));
        textView.setTypeface(SCUIElementStyle.setFont(vm.getStyleControl().getFontFamily(), context));

    }

    public ISCDataSourceListCollection getList() {
        return list;
    }

    public void setItemSelected(int itemSelected) {
        // Only stores the index; rows change once the adapter is notified, as the spinner view
        // does after calling this.
        this.itemSelected = itemSelected;

    }
}
