/*
 * Hosts the map for a SCUIMapViewVM. Once a view model is present, it inflates the layout, places
 * a SCUIMapFragment in its container and waits for the map asynchronously. onMapReady hands the
 * map to the view model and triggers the first real marker draw, because earlier update calls
 * return while no map is set. The view model is registered for its layout's attribute updates, and
 * this view for the activity resume message, which centers the camera once.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.calsavio.matrui.R;
import com.calsavio.matrui.databinding.ScuiViewMapviewBinding;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;

import java.util.Observable;
import java.util.Observer;

public class SCUIMapViewView extends LinearLayout implements OnMapReadyCallback, Observer {

    private Context context;
    private SCUIMapViewVM vm;
    private ScuiViewMapviewBinding binding;
    private SCUIElementStyle style;
    private SupportMapFragment fragmentMap;

    /**
     * These constructors call init with no view model set, so init waits until setVm supplies one.
     */
    public SCUIMapViewView(Context context) {
        super(context);
        init(context);
    }

    public SCUIMapViewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SCUIMapViewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The constructor used by createView; the view model is set before init, so the layout and map
     * are built straight away.
     */
    public SCUIMapViewView(Context context, SCUIMapViewVM vm) {
        super(context);
        this.vm = vm;

        init(context);
    }

    /**
     * Returns without building anything when no view model is set, leaving binding null so that
     * setVm can run it later. The context must be an AppCompatActivity because the fragment
     * manager is taken from it.
     */
    private void init(Context context) {
        this.context = context;
        if (vm == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.scui_view_mapview, this, true);
        binding.setStyleControl(vm.getStyleControl());

        this.style = new SCUIElementStyle();

        fragmentMap = SCUIMapFragment.newInstance();
        ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.scui_view_mapview_fragment, fragmentMap).commit();
        // The map arrives later in onMapReady, so the update below returns at once while the map
        // is still null. Touches on the fragment call onTouchFragmentMap.
        fragmentMap.getMapAsync(this);
        ((SCUIMapFragment)fragmentMap).setListener(this::onTouchFragmentMap);

        vm.setContext(context);
        vm.update();

        MatrApp.registerObserverForLayout(vm.getLayoutId(), BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED, vm);
        MatrApp.registerObserver(BaseObserver.MessageType.MATR_ACTIVITY_ON_RESUME, this);
    }

    /**
     * Asks the activity's root scroll view, when present, to stop intercepting touch events so
     * that panning the map doesn't scroll the page.
     */
    void onTouchFragmentMap() {
        if (getContext() != null) {
            View scroll = ((AppCompatActivity)getContext()).findViewById(R.id.scui_layout_root_scroll);
            if (scroll != null && scroll instanceof ScrollView) {
                ((ScrollView)scroll).requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    public SCUIMapViewVM getVm() {
        return vm;
    }

    /**
     * Builds the view only the first time a non-null view model arrives; once binding exists,
     * later calls just replace the field.
     */
    public void setVm(SCUIMapViewVM vm) {
        this.vm = vm;
        if (binding == null && vm != null) {
            init(getContext());
        }
    }

    /**
     * Only the first map is accepted. The info window adapter is set, and update then draws the
     * markers now that the view model has a map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            if (vm.getGoogleMap() == null) {
                vm.setGoogleMap(googleMap);
                googleMap.setInfoWindowAdapter(new SCUIMapViewInfoWindowAdapter(context, vm));
                vm.update();
            }
        } catch (Exception e) {
            if (!Configuration.isStandaLoneMode()) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }

            new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Create UI", e.getMessage()).showReport();
        }
    }

    /**
     * On the first resume message it centers the camera on a background thread after a 500 ms
     * wait, then unregisters so centering happens only once; errors in that thread are dropped.
     */
    @Override
    public void update(Observable observable, Object o) {
        BaseObserver.MatrMessage message = (BaseObserver.MatrMessage)o;
        if (message.getMessageType() == BaseObserver.MessageType.MATR_ACTIVITY_ON_RESUME) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    try{
                        sleep(500);
                        vm.setUserLocationAndCenter();
                    }
                    catch (Exception ignored){ }
                }
            };
            t.start();

            MatrApp.removeObserver(BaseObserver.MessageType.MATR_ACTIVITY_ON_RESUME, this);
        }
    }
}
