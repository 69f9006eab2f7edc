/*
 * Resolves Android data binding requests for this module's sixteen scui layouts. A resource layout
 * id is first turned into a small local index through INTERNAL_LAYOUT_ID_LOOKUP. The switch on
 * that index then checks the root view's tag against the single expected string and builds the
 * matching generated binding class. getLayoutId runs the reverse path from tag string to resource
 * id, convertBrIdToString maps binding ids to property names, and collectDependencies lists the
 * other mappers this one is combined with.
 */
package com.calsavio.matrui;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calsavio.matrui.databinding.ScuiContainerElementcontainerBindingImpl;
import com.calsavio.matrui.databinding.ScuiContainerHorizontalcontainerBindingImpl;
import com.calsavio.matrui.databinding.ScuiContainerVerticalcontainerBindingImpl;
import com.calsavio.matrui.databinding.ScuiLayoutListBindingImpl;
import com.calsavio.matrui.databinding.ScuiViewButtonBindingImpl;
import com.calsavio.matrui.databinding.ScuiViewCheckboxBindingImpl;
import com.calsavio.matrui.databinding.ScuiViewImageBindingImpl;
import com.calsavio.matrui.databinding.ScuiViewLabelBindingImpl;
import com.calsavio.matrui.databinding.ScuiViewListBindingImpl;
import com.calsavio.matrui.databinding.ScuiViewMapviewBindingImpl;
import com.calsavio.matrui.databinding.ScuiViewPdfBindingImpl;
import com.calsavio.matrui.databinding.ScuiViewSpinnerBindingImpl;
import com.calsavio.matrui.databinding.ScuiViewStepperBindingImpl;
import com.calsavio.matrui.databinding.ScuiViewSwitchBindingImpl;
import com.calsavio.matrui.databinding.ScuiViewTextfieldBindingImpl;
import com.calsavio.matrui.databinding.ScuiViewVideoBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout indices run densely from 1 to 16, and 0 is left free because SparseIntArray.get
   * returns 0 for an absent key, which getDataBinder reads as "not one of ours".
   */
  private static final int LAYOUT_SCUICONTAINERELEMENTCONTAINER = 1;

  private static final int LAYOUT_SCUICONTAINERHORIZONTALCONTAINER = 2;

  private static final int LAYOUT_SCUICONTAINERVERTICALCONTAINER = 3;

  private static final int LAYOUT_SCUILAYOUTLIST = 4;

  private static final int LAYOUT_SCUIVIEWBUTTON = 5;

  private static final int LAYOUT_SCUIVIEWCHECKBOX = 6;

  private static final int LAYOUT_SCUIVIEWIMAGE = 7;

  private static final int LAYOUT_SCUIVIEWLABEL = 8;

  private static final int LAYOUT_SCUIVIEWLIST = 9;

  private static final int LAYOUT_SCUIVIEWMAPVIEW = 10;

  private static final int LAYOUT_SCUIVIEWPDF = 11;

  private static final int LAYOUT_SCUIVIEWSPINNER = 12;

  private static final int LAYOUT_SCUIVIEWSTEPPER = 13;

  private static final int LAYOUT_SCUIVIEWSWITCH = 14;

  private static final int LAYOUT_SCUIVIEWTEXTFIELD = 15;

  private static final int LAYOUT_SCUIVIEWVIDEO = 16;

  /**
   * Maps generated R.layout resource ids, which are large and sparse, to the local indices above,
   * with capacity for exactly the sixteen entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

  static {
    // Filled once when the class loads, so every lookup in getDataBinder sees the complete table.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_container_elementcontainer, LAYOUT_SCUICONTAINERELEMENTCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_container_horizontalcontainer, LAYOUT_SCUICONTAINERHORIZONTALCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_container_verticalcontainer, LAYOUT_SCUICONTAINERVERTICALCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_layout_list, LAYOUT_SCUILAYOUTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_view_button, LAYOUT_SCUIVIEWBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_view_checkbox, LAYOUT_SCUIVIEWCHECKBOX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_view_image, LAYOUT_SCUIVIEWIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_view_label, LAYOUT_SCUIVIEWLABEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_view_list, LAYOUT_SCUIVIEWLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_view_mapview, LAYOUT_SCUIVIEWMAPVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_view_pdf, LAYOUT_SCUIVIEWPDF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_view_spinner, LAYOUT_SCUIVIEWSPINNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_view_stepper, LAYOUT_SCUIVIEWSTEPPER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_view_switch, LAYOUT_SCUIVIEWSWITCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_view_textfield, LAYOUT_SCUIVIEWTEXTFIELD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.scui_view_video, LAYOUT_SCUIVIEWVIDEO);
  }

  /**
   * Builds the binding for a single root view. For example, the resource id of scui_view_button
   * maps to index 5, so the view's tag must equal "layout/scui_view_button_0" and a
   * ScuiViewButtonBindingImpl is returned. An unknown layout id returns null, a missing tag throws
   * RuntimeException, and a known layout with a different tag throws IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Layout ids missing from the table come back as 0 and skip straight to the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to belong here, so views from other modules
      // are never required to carry one.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_SCUICONTAINERELEMENTCONTAINER: {
          // equals is called on the literal, so a non-String tag simply fails the match and
          // reaches the exception below rather than a cast error.
          if ("layout/scui_container_elementcontainer_0".equals(tag)) {
            return new ScuiContainerElementcontainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_container_elementcontainer is invalid. Received: " + tag);
        }
        case  LAYOUT_SCUICONTAINERHORIZONTALCONTAINER: {
          if ("layout/scui_container_horizontalcontainer_0".equals(tag)) {
            return new ScuiContainerHorizontalcontainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_container_horizontalcontainer is invalid. Received: " + tag);
        }
        case  LAYOUT_SCUICONTAINERVERTICALCONTAINER: {
          if ("layout/scui_container_verticalcontainer_0".equals(tag)) {
            return new ScuiContainerVerticalcontainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_container_verticalcontainer is invalid. Received: " + tag);
        }
        case  LAYOUT_SCUILAYOUTLIST: {
          if ("layout/scui_layout_list_0".equals(tag)) {
            return new ScuiLayoutListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_layout_list is invalid. Received: " + tag);
        }
        case  LAYOUT_SCUIVIEWBUTTON: {
          if ("layout/scui_view_button_0".equals(tag)) {
            return new ScuiViewButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_view_button is invalid. Received: " + tag);
        }
        case  LAYOUT_SCUIVIEWCHECKBOX: {
          if ("layout/scui_view_checkbox_0".equals(tag)) {
            return new ScuiViewCheckboxBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_view_checkbox is invalid. Received: " + tag);
        }
        case  LAYOUT_SCUIVIEWIMAGE: {
          if ("layout/scui_view_image_0".equals(tag)) {
            return new ScuiViewImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_view_image is invalid. Received: " + tag);
        }
        case  LAYOUT_SCUIVIEWLABEL: {
          if ("layout/scui_view_label_0".equals(tag)) {
            return new ScuiViewLabelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_view_label is invalid. Received: " + tag);
        }
        case  LAYOUT_SCUIVIEWLIST: {
          if ("layout/scui_view_list_0".equals(tag)) {
            return new ScuiViewListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_view_list is invalid. Received: " + tag);
        }
        case  LAYOUT_SCUIVIEWMAPVIEW: {
          if ("layout/scui_view_mapview_0".equals(tag)) {
            return new ScuiViewMapviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_view_mapview is invalid. Received: " + tag);
        }
        case  LAYOUT_SCUIVIEWPDF: {
          if ("layout/scui_view_pdf_0".equals(tag)) {
            return new ScuiViewPdfBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_view_pdf is invalid. Received: " + tag);
        }
        case  LAYOUT_SCUIVIEWSPINNER: {
          if ("layout/scui_view_spinner_0".equals(tag)) {
            return new ScuiViewSpinnerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_view_spinner is invalid. Received: " + tag);
        }
        case  LAYOUT_SCUIVIEWSTEPPER: {
          if ("layout/scui_view_stepper_0".equals(tag)) {
            return new ScuiViewStepperBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_view_stepper is invalid. Received: " + tag);
        }
        case  LAYOUT_SCUIVIEWSWITCH: {
          if ("layout/scui_view_switch_0".equals(tag)) {
            return new ScuiViewSwitchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_view_switch is invalid. Received: " + tag);
        }
        case  LAYOUT_SCUIVIEWTEXTFIELD: {
          if ("layout/scui_view_textfield_0".equals(tag)) {
            return new ScuiViewTextfieldBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_view_textfield is invalid. Received: " + tag);
        }
        case  LAYOUT_SCUIVIEWVIDEO: {
          if ("layout/scui_view_video_0".equals(tag)) {
            return new ScuiViewVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for scui_view_video is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in the lookup table, because every case inside the
    // switch either returns or throws.
    return null;
  }

  /**
   * Variant for layouts whose binding spans several root views. None of the sixteen layouts here
   * is handled in this form, so after validating the first view's tag it always returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before views[0] is read, which avoids an index error.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder. A null tag or a tag not in InnerLayoutIdLookup
   * gives 0, and a known tag such as "layout/scui_view_label_0" gives the resource id of
   * scui_view_label.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null test comes before unboxing, since auto-unboxing a null Integer would throw
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the property name registered for the id in InnerBrLookup, or null when the id is
   * absent, because SparseArray.get returns null for missing keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists the mappers of the base adapters library and of the matrdatasource, matrrulerunner and
   * matrutil modules, in that order. A new list is built on each call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.calsavio.matrdatasource.DataBinderMapperImpl());
    result.add(new com.calsavio.matrrulerunner.DataBinderMapperImpl());
    result.add(new com.calsavio.matrutil.DataBinderMapperImpl());
    return result;
  }

  /**
   * Id-to-name table read by convertBrIdToString. It covers ids 0 to 34, with 0 mapped to _all.
   */
  private static class InnerBrLookup {
    /**
     * A SparseArray is used because the keys are small ints, which avoids boxing them as Integer
     * keys.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(36);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "contentAlignment");
      sKeys.put(2, "borderColor");
      sKeys.put(3, "backgroundImage");
      sKeys.put(4, "paddingRight");
      sKeys.put(5, "tintColor");
      sKeys.put(6, "cornerRadius");
      sKeys.put(7, "labelVM");
      sKeys.put(8, "mode");
      sKeys.put(9, "paddingBottom");
      sKeys.put(10, "fontFamily");
      sKeys.put(11, "borderWidth");
      sKeys.put(12, "alpha");
      sKeys.put(13, "imageURL");
      sKeys.put(14, "checked");
      sKeys.put(15, "disabled");
      sKeys.put(16, "text");
      sKeys.put(17, "paddingTop");
      sKeys.put(18, "placeholder");
      sKeys.put(19, "stepperVM");
      sKeys.put(20, "buttonVM");
      sKeys.put(21, "textFieldVM");
      sKeys.put(22, "backgroundColor");
      sKeys.put(23, "elementVM");
      sKeys.put(24, "styleControl");
      sKeys.put(25, "toogleVM");
      sKeys.put(26, "textColor");
      sKeys.put(27, "passwordEntry");
      sKeys.put(28, "horizontalAlignment");
      sKeys.put(29, "selfAlignment");
      sKeys.put(30, "keyboardType");
      sKeys.put(31, "textAlignment");
      sKeys.put(32, "fontSize");
      sKeys.put(33, "paddingLeft");
      sKeys.put(34, "verticalAlignment");
    }
  }

  /**
   * Tag-to-resource table read by getLayoutId. Each key is the same string that getDataBinder
   * expects as the tag for that layout.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(16);

    static {
      sKeys.put("layout/scui_container_elementcontainer_0", com.calsavio.matrui.R.layout.scui_container_elementcontainer);
      sKeys.put("layout/scui_container_horizontalcontainer_0", com.calsavio.matrui.R.layout.scui_container_horizontalcontainer);
      sKeys.put("layout/scui_container_verticalcontainer_0", com.calsavio.matrui.R.layout.scui_container_verticalcontainer);
      sKeys.put("layout/scui_layout_list_0", com.calsavio.matrui.R.layout.scui_layout_list);
      sKeys.put("layout/scui_view_button_0", com.calsavio.matrui.R.layout.scui_view_button);
      sKeys.put("layout/scui_view_checkbox_0", com.calsavio.matrui.R.layout.scui_view_checkbox);
      sKeys.put("layout/scui_view_image_0", com.calsavio.matrui.R.layout.scui_view_image);
      sKeys.put("layout/scui_view_label_0", com.calsavio.matrui.R.layout.scui_view_label);
      sKeys.put("layout/scui_view_list_0", com.calsavio.matrui.R.layout.scui_view_list);
      sKeys.put("layout/scui_view_mapview_0", com.calsavio.matrui.R.layout.scui_view_mapview);
      sKeys.put("layout/scui_view_pdf_0", com.calsavio.matrui.R.layout.scui_view_pdf);
      sKeys.put("layout/scui_view_spinner_0", com.calsavio.matrui.R.layout.scui_view_spinner);
      sKeys.put("layout/scui_view_stepper_0", com.calsavio.matrui.R.layout.scui_view_stepper);
      sKeys.put("layout/scui_view_switch_0", com.calsavio.matrui.R.layout.scui_view_switch);
      sKeys.put("layout/scui_view_textfield_0", com.calsavio.matrui.R.layout.scui_view_textfield);
      sKeys.put("layout/scui_view_video_0", com.calsavio.matrui.R.layout.scui_view_video);
    }
  }
}
