/*
 * Gives the data binding runtime this module's lookups: layout tags to layout ids, property ids to
 * names, and the other mappers to consult. Both layout tables are empty, so this mapper never
 * creates a binding itself. collectDependencies lists the base adapter mapper and the mappers of
 * four other modules. The static tables are built once, when their holder classes first load, and
 * are only read after that.
 */
package com.calsavio.matrcore;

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
   * The table is empty, so get returns its default 0 for any id and the tag check below can never
   * throw.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    // With no layouts registered, null is returned for every layout id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The null and length checks come first so that an absent or empty array is never indexed at
    // views[0].
    if (views != null && views.length != 0 && INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the map is touched, and unknown tags also give 0 because get
    // returns null for them.
    if (tag == null) {
      return 0;
    }
    Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
    return layoutId != null ? layoutId.intValue() : 0;
  }

  @Override
  public String convertBrIdToString(int brId) {
    // SparseArray.get returns null for any id that was never put, for example 35 or -1.
    return InnerBrLookup.sKeys.get(brId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A new list is built on each call, and its capacity of 5 matches the five mappers added
    // below.
    ArrayList<DataBinderMapper> mappers = new ArrayList<>(5);
    mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    mappers.add(new com.calsavio.matrdatasource.DataBinderMapperImpl());
    mappers.add(new com.calsavio.matrrulerunner.DataBinderMapperImpl());
    mappers.add(new com.calsavio.matrui.DataBinderMapperImpl());
    mappers.add(new com.calsavio.matrutil.DataBinderMapperImpl());
    return mappers;
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<>(0);
  }

  private static class InnerBrLookup {
    /**
     * Filled once by the static block with ids 0 to 34, and only read after that.
     */
    static final SparseArray<String> sKeys = new SparseArray<>(36);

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
}
