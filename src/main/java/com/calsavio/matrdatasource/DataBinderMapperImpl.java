/*
 * Maps data-binding layouts and binding ids of the matrdatasource module for the androidx
 * data-binding framework. It registers no layout, so both getDataBinder methods return null and
 * getLayoutId returns 0 for every tag. Only the binding-id names hold data, a fixed table of 35
 * ids, and collectDependencies hands on the base adapters' mapper.
 */
package com.calsavio.matrdatasource;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Created with capacity 0 and never filled, so get returns its default 0 for any layoutId and
   * the tag checks below can't fire.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A positive entry would mark a layout of this module; here the branch is skipped and null
    // tells the caller this mapper has no binding for layoutId.
    if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The null and length checks run first so views[0] is only read from a non-empty array; only
    // the first view's tag is checked.
    if (views != null && views.length != 0 && INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // sKeys is empty, so any non-null tag also ends as 0.
    Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
    return layoutId != null ? layoutId.intValue() : 0;
  }

  @Override
  public String convertBrIdToString(int brId) {
    // SparseArray.get gives null for ids outside 0 to 34: 13 gives fontSize, 35 gives null.
    return InnerBrLookup.sKeys.get(brId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> mappers = new ArrayList<>(1);
    // Lets the framework also ask the base adapters' mapper for layouts and ids this one lacks.
    mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return mappers;
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<>(0);
  }

  private static class InnerBrLookup {
    /**
     * Filled with exactly 35 entries, ids 0 through 34 in increasing order, matching the initial
     * capacity.
     */
    static final SparseArray<String> sKeys = new SparseArray<>(35);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "alpha");
      sKeys.put(2, "backgroundColor");
      sKeys.put(3, "backgroundImage");
      sKeys.put(4, "borderColor");
      sKeys.put(5, "borderWidth");
      sKeys.put(6, "buttonVM");
      sKeys.put(7, "checked");
      sKeys.put(8, "contentAlignment");
      sKeys.put(9, "cornerRadius");
      sKeys.put(10, "disabled");
      sKeys.put(11, "elementVM");
      sKeys.put(12, "fontFamily");
      sKeys.put(13, "fontSize");
      sKeys.put(14, "horizontalAlignment");
      sKeys.put(15, "imageURL");
      sKeys.put(16, "keyboardType");
      sKeys.put(17, "labelVM");
      sKeys.put(18, "mode");
      sKeys.put(19, "paddingBottom");
      sKeys.put(20, "paddingLeft");
      sKeys.put(21, "paddingRight");
      sKeys.put(22, "paddingTop");
      sKeys.put(23, "passwordEntry");
      sKeys.put(24, "placeholder");
      sKeys.put(25, "selfAlignment");
      sKeys.put(26, "stepperVM");
      sKeys.put(27, "styleControl");
      sKeys.put(28, "text");
      sKeys.put(29, "textAlignment");
      sKeys.put(30, "textColor");
      sKeys.put(31, "textFieldVM");
      sKeys.put(32, "tintColor");
      sKeys.put(33, "toogleVM");
      sKeys.put(34, "verticalAlignment");
    }
  }
}
