/*
 * Builds a fragment's content from a layout stored in the shared SCUIRepository, chosen by the
 * SCUIViewInfo passed under the argument key "viewInfo", and tells the hosting SCUIActivityMenu
 * once the fragment resumes.
 */
package com.calsavio.matrui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calsavio.matrui.SCUIRepository;
import com.calsavio.matrui.layouts.SCUILayout;
import com.calsavio.matrui.model.SCUIData;
import com.calsavio.matrui.model.SCUIViewInfo;
import com.rits.cloning.Cloner;

public class SCUIFragment extends Fragment {

  private SCUIViewInfo viewInfo;

  @Override
  public View onCreateView(LayoutInflater inflater
      , ViewGroup container
      , Bundle savedInstanceState) {

    viewInfo = (SCUIViewInfo) getArguments().getSerializable("viewInfo");
    SCUIData uiData = SCUIRepository.getInstance().getUiData();
    if (uiData.getLayoutsMap().containsKey(viewInfo.getLayout())) {
      SCUILayout myLayout = uiData.getLayoutsMap().get(viewInfo.getLayout());
      // The view is built from a deep copy, so the layout object stored in the shared repository
      // map is not the one that creates this view.
      SCUILayout layoutCloned = (new Cloner()).deepClone(myLayout);
      return layoutCloned.createView(getActivity(), viewInfo.getLayoutId());
    } else {
      // An unknown layout name yields an empty placeholder View instead of failing.
      return new View(getActivity());
    }
  }

  @Override
  public void onResume() {
    // viewInfo is set in onCreateView, which runs before onResume; the cast requires the host
    // activity to be an SCUIActivityMenu, otherwise a ClassCastException is thrown.
    super.onResume();
    ((SCUIActivityMenu) getActivity()).afterFragmentComplete(viewInfo);
  }
}
