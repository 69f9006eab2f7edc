/*
 * Backs a map element. It reads a bound list attribute from the data source repository and turns
 * each list item named "Marker" that carries a usable "Location" into a marker view model. It
 * draws those markers on the GoogleMap that setGoogleMap hands in later. update is the entry
 * point: it does nothing until a map is set, then goes through setData to updateMap, which also
 * rebuilds the bounds builder that setUserLocationAndCenter needs for the ShowAllMarkers camera.
 * Marker and info-window clicks map each marker's tag back to its list index and run the
 * configured actions with that item as a model literal.
 */
package com.calsavio.matrui.views;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.VectorDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calsavio.matrdatasource.ISCDataSource;
import com.calsavio.matrdatasource.ISCDataSourceListCollection;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrui.R;
import com.calsavio.matrui.flow.action.SCUIAction;
import com.calsavio.matrui.map.SCUICoordinateLocation;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrui.validators.ISCUIValidator;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.GPS;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;
import com.calsavio.matrutil.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 *  MapView UI.
 *  attribute: ISCDataSourceListCollection, list of objects that will be used to display multiple markers.
 *  - Each object must be named 'Marker' and have a property named 'location' of type Location with non-null latitude and longitude to be shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("MapView")
public class SCUIMapViewVM extends SCUIElementVM implements Observer, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    /**
     * Holds only items that passed the name and location checks in setData, so its indexes can
     * differ from the data source list; each entry keeps its list index as its position.
     */
    private List<SCUIMapViewMarkerVM> markers = new ArrayList<>();
    @JsonProperty("onSelectActions") private List<SCUIAction> onSelectActions;
    /**
     * Run when a marker's info window is tapped, with the same model literal argument as the
     * select actions.
     */
    @JsonProperty("onSelectBubbleActions") private List<SCUIAction> onBubbleActions;
    /**
     * Default camera zoom used by the centering code; minZoom and maxZoom become the map's zoom
     * preferences in setGoogleMap.
     */
    private int zoom = 2;
    private int minZoom = 1;
    private int maxZoom = 20;
    /**
     * Matched case-sensitively against the CenterIn names; null or any other text falls back to
     * ShowAllMarkers.
     */
    private String centerIn;
    private SCUICoordinateLocation centerCoordinateLocation;
    private String markerIcon;

    @JsonIgnore private GoogleMap googleMap;
    @JsonIgnore private Context context;
    /**
     * The list last read by setData; both click handlers index into it with the marker tag, so it
     * has to be set before a marker is tapped.
     */
    @JsonIgnore private ISCDataSourceListCollection listDataSource;
    /**
     * Recreated on each updateMap and fed every drawn marker position; setUserLocationAndCenter
     * builds bounds from it only when markers exist.
     */
    @JsonIgnore private LatLngBounds.Builder builder;

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public Context getContext() { return context; }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Stops while no map is attached, so calls made before onMapReady draw nothing. Without a
     * model or attribute it only redraws the current markers; otherwise it reads the bound
     * attribute and passes it to setData. Any failure is logged outside standalone mode and
     * reported rather than thrown.
     */
    public void update() {
        try {
            if (googleMap == null || hasBindTemplate()) {
                return;
            }

            if (getModel() == null || getAttribute() == null) {
                updateMap();
                return;
            }

            ISCDataSource ds = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), getModel());
            setData(ds, ds.getValueForAttribute(getAttribute()));
        } catch (Exception e) {
            if (!Configuration.isStandaLoneMode()) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }

            new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Create UI", e.getMessage()).showReport();
        }
    }

    /**
     * A null-valued or non-list object leaves the markers list as it was and just redraws it.
     */
    private void setData(ISCDataSource ds, ISCDataSourceObject object) {
        if (object instanceof SCNull || !(object instanceof ISCDataSourceListCollection)) {
            updateMap();
            return;
        }

        ISCDataSourceListCollection list = (ISCDataSourceListCollection)object;
        listDataSource = list;
        // Cleared only once a list value is present, so the rebuilt list reflects just this data
        // source.
        markers.clear();

        // Items not named "Marker" or lacking a usable location are skipped, but the loop index is
        // still stored as position: if item 0 has no location and item 1 does, markers[0] gets
        // position 1, which later becomes its tag.
        for (int i = 0; i < list.numberOfObject(); i++) {
            ISCDataSource markerSource = list.getObjectAtIndex(i).getDataSource();
            if (markerSource.getDataSourceName().equals("Marker")) {
                SCUIMapViewMarkerVM marker = new SCUIMapViewMarkerVM();
                marker.setPosition(i);

                if (markerSource.hasValueForAttribute("title")) {
                    marker.setTitle(markerSource.getValueForAttribute("title").getValueWithFormat(null));
                }

                if (markerSource.hasValueForAttribute("description")) {
                    marker.setDescription(markerSource.getValueForAttribute("description").getValueWithFormat(null));
                }

                if (markerSource.hasValueForAttribute("showBubble")) {
                    // Any text other than "true", ignoring case, parses to false, so the bubble
                    // stays hidden.
                    marker.setShowBubble(Boolean.parseBoolean(markerSource.getValueForAttribute("showBubble").getValueWithFormat(null)));
                }

                if (markerSource.hasValueForAttribute("tintColor")) {
                    marker.setTintColor(markerSource.getValueForAttribute("tintColor").getValueWithFormat(null));
                }

                if (markerSource.hasValueForAttribute("leftIcon")) {
                    marker.setLeftIcon(markerSource.getValueForAttribute("leftIcon").getValueWithFormat(null));
                }

                ISCDataSourceObject location = markerSource.getValueForAttribute("location");
                // The value must be a "Location" source whose latitude and longitude are both
                // non-null; otherwise the marker is not added.
                if (location != null && location.getDataSource() != null) {
                    ISCDataSource locationSource = location.getDataSource();
                    if (locationSource.getDataSourceName().equals("Location") &&
                            !(locationSource.getValueForAttribute("latitude") instanceof SCNull) &&
                            !(locationSource.getValueForAttribute("longitude") instanceof SCNull)) {

                        Double latitude = (Double)locationSource.getValueForAttribute("latitude").getValue();
                        Double longitude = (Double)locationSource.getValueForAttribute("longitude").getValue();

                        // Out-of-range coordinates are wrapped around, not clamped; see
                        // getLatLonRange.
                        marker.setLatitude(getLatLonRange(latitude, -90, 90));
                        marker.setLongitude(getLatLonRange(longitude, -180 , 180));

                        markers.add(marker);
                    }
                }
            }
        }

        updateMap();
    }

    /**
     * Clears every drawn marker before redrawing, so repeated calls don't stack markers. Each
     * marker's tag is its list position, which the click handlers rely on. The click listeners are
     * attached whenever at least one marker is drawn.
     */
    private void updateMap() {
        try {
            if (googleMap != null) {
                googleMap.clear();

                // A fresh builder each time keeps the bounds limited to the markers currently on
                // the map.
                builder = new LatLngBounds.Builder();

                if (markers.size() > 0) {
                    for (SCUIMapViewMarkerVM marker : markers) {
                        LatLng l = new LatLng(marker.getLatitude(), marker.getLongitude());
                        googleMap.addMarker(new MarkerOptions()
                                .position(l)
                                .title(marker.getTitle())
                                .snippet(marker.getDescription())
                                .icon(getMarkerIcon(marker.getTintColor())))
                                .setTag(marker.getPosition());

                        googleMap.setOnMarkerClickListener(this);
                        googleMap.setOnInfoWindowClickListener(this);
                        builder.include(l);
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Chooses a camera target from centerIn and the style. When the user location is shown or is
     * the centering mode, it asks for GPS permission if needed and throws a location exception if
     * permission is still missing. That exception and any other are logged here, so centering
     * still runs with the default (0,0) center.
     */
    public void setUserLocationAndCenter() {
        final LatLng[] center = {new LatLng(0, 0)};

        CenterIn centerIn = parseCenterIn(getCenterIn());

        if (getStyleControl().isShowUserLocation() || centerIn == CenterIn.UserLocation) {
            try {
                if (!GPS.getInstance().hasPermission()) {
                    GPS.getInstance().askPermission();
                    if (!GPS.getInstance().hasPermission()) {
                        throw new MatrException.MatrLocationException("LocationServiceAccessDenied", "Error trying to access GPS without permission.");
                    }
                }

                GPS.getInstance().start();

                // The platform permission is checked directly as well, since the GPS reads below
                // need fine or coarse location.
                if (ActivityCompat.checkSelfPermission(MatrApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(MatrApp.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    if (getStyleControl().isShowUserLocation()) {
                        // Map calls go through the UI thread because this method can run on a
                        // background thread, as it does from the resume handler in the view.
                        MatrCurrentActivity.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (googleMap != null) {
                                    // Turns on the map's own location layer and animates to the
                                    // current position at the configured zoom; a failed read is
                                    // printed and skipped.
                                    googleMap.setMyLocationEnabled(true);
                                    if (GPS.getInstance().canGetLocation()) {
                                        try {
                                            Location l = GPS.getInstance().getLocation();
                                            if (l != null) {
                                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(l.getLatitude(), l.getLongitude()), getZoom());
                                                googleMap.animateCamera(cameraUpdate);
                                            }
                                        } catch (MatrException e) {
                                            e.printStackTrace();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                    }

                    // Reads the location again on this thread so the centering choice below can
                    // use it.
                    if (GPS.getInstance().canGetLocation()) {
                        Location l = GPS.getInstance().getLocation();
                        if (l != null) {
                            center[0] = new LatLng(l.getLatitude(), l.getLongitude());
                        }
                    }
                }
            } catch (Exception ex) {
                if (!Configuration.isStandaLoneMode()) {
                    Log.e(getClass().getName(), ex.getMessage(), ex);
                }
            }
        }

        // Choices in order: Coordinate uses the configured point, wrapped into range, at the zoom.
        // UserLocation uses the GPS point at the zoom only when neither latitude nor longitude is
        // exactly 0. ShowAllMarkers with markers fits their bounds with 20 px padding. Every other
        // case pans to center[0], which is (0,0) unless a location was read, without changing
        // zoom.
        CameraUpdate cameraUpdate = centerIn == CenterIn.Coordinate ? CameraUpdateFactory.newLatLngZoom(new LatLng
                (getLatLonRange(getCenterCoordinateLocation().getLatitude().doubleValue(), -90, 90),
                        getLatLonRange(getCenterCoordinateLocation().getLongitude().doubleValue(), -180, 180)), getZoom()) :
                centerIn == CenterIn.UserLocation && center[0].latitude != 0 && center[0].longitude != 0 ?
                CameraUpdateFactory.newLatLngZoom(center[0], getZoom()) :
                        centerIn == CenterIn.ShowAllMarkers && markers.size() > 0 ?
                        CameraUpdateFactory.newLatLngBounds(builder.build(), 20) :
                        CameraUpdateFactory.newLatLng(center[0]);

        MatrCurrentActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (googleMap != null) {
                    googleMap.animateCamera(cameraUpdate);
                }
            }
        });
    }

    /**
     * Only attribute-update messages matter. A message with no object always refreshes; one with
     * an object refreshes only if that integer equals the hash code of the bound attribute in the
     * layout's model, so updates to other attributes are ignored. The refresh is posted to the
     * main looper because update redraws the map.
     */
    @Override
    public void update(Observable observable, Object o) {
        BaseObserver.MatrMessage message = (BaseObserver.MatrMessage)o;
        if (message.getMessageType() == BaseObserver.MessageType.MATR_ATTRIBUTES_UPDATED) {
            boolean refresh = true;

            if (message.getObject() != null) {
                refresh = false;

                Model ds = (Model) SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), getModel());
                if (ds != null && ds.getAttributes().containsKey(ds.getNameAttributeInModel(getAttribute()))) {
                    Attribute a = ds.getAttribute(ds.getNameAttributeInModel(getAttribute()));
                    refresh = (int)message.getObject() == a.hashCode();
                }
            }

            if (refresh) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable(){
                    public void run(){
                        update();
                    }
                });
            }
        }
    }

    /**
     * Resolves the bound model and attribute before the view is built, because the view's init
     * calls update with them.
     */
    @Override
    public View createView(Context context, String layoutId) {
        setLayoutId(layoutId);
        resolveModelAttributeWithBind();
        return new SCUIMapViewView(context, this);
    }

    /**
     * Stores the map at once so update can draw, while the map settings are applied on the UI
     * thread. An empty map type leaves the map's own type. With user interaction disabled every
     * gesture is turned off; otherwise only zoom gestures follow the style's zoom flag.
     */
    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;

        MatrCurrentActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtil.isNullOrEmpty(getStyleControl().getMapType())) {
                    googleMap.setMapType(parseMapType(getStyleControl().getMapType()));
                }

                googleMap.setMinZoomPreference(getMinZoom());
                googleMap.setMaxZoomPreference(getMaxZoom());

                if (getStyleControl().isUserInteractionEnabled()) {
                    googleMap.getUiSettings().setZoomGesturesEnabled(getStyleControl().isZoomEnabled());
                }
                else {
                    googleMap.getUiSettings().setAllGesturesEnabled(false);
                }
                googleMap.getUiSettings().setCompassEnabled(getStyleControl().isCompassEnabled());

            }
        });
    }

    /**
     * valueOf throws on null or on an unknown name, and both cases map to ShowAllMarkers.
     */
    private SCUIMapViewVM.CenterIn parseCenterIn(String  centerIn){
        try {
            return SCUIMapViewVM.CenterIn.valueOf(centerIn);
        }
        catch (Exception ex){
            return SCUIMapViewVM.CenterIn.ShowAllMarkers;
        }
    }

    /**
     * Case-insensitive; only NORMAL, SATELLITE and HYBRID are recognised, and anything else gives
     * the normal map type.
     */
    private int parseMapType(String type){
        switch (type.toUpperCase()){
            case "NORMAL":
                return GoogleMap.MAP_TYPE_NORMAL;
            case "SATELLITE":
                return GoogleMap.MAP_TYPE_SATELLITE;
            case "HYBRID":
                return GoogleMap.MAP_TYPE_HYBRID;
            default:
                return GoogleMap.MAP_TYPE_NORMAL;
        }
    }

    /**
     * The tint comes from hexColor, or is red when hexColor is empty or Color.parseColor rejects
     * it, with the error logged. With no markerIcon, the bundled place drawable scaled to 36 dp is
     * tinted. With one, that image is loaded synchronously at 64 dp, rescaled to 64 pixels and
     * tinted. If either bitmap is unavailable, the default marker is used with the color's hue;
     * red gives hue 0.
     */
    private BitmapDescriptor getMarkerIcon(String hexColor) {
        int color = Color.RED;

        try {
            if (!StringUtil.isNullOrEmpty(hexColor)) {
                color = Color.parseColor(hexColor);
            }
        } catch (Exception e) {
            if (!Configuration.isStandaLoneMode()) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
        }

        float[] hsv = new float[3];
        Color.colorToHSV(color,hsv);

        if (StringUtil.isNullOrEmpty(getMarkerIcon())) {
            Bitmap marker = SCUIElementStyle.getBitmap((VectorDrawable) ContextCompat.getDrawable(context, R.drawable.ic_map_place));
            if (marker != null) {
                int finalDimension = Math.round(MatrUtils.convertDpToPixel(36, getContext()));
                return BitmapDescriptorFactory
                        .fromBitmap(SCUIElementStyle.tintImage(Bitmap.createScaledBitmap(marker, finalDimension, finalDimension, false), color));
            }
            else {
                return BitmapDescriptorFactory.defaultMarker(hsv[0]);
            }
        }
        else{
            int dimension = Math.round(MatrUtils.convertDpToPixel(64, getContext()));
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(getMarkerIcon(), new ImageSize(dimension, dimension));
            if (bitmap != null) {
                int finalDimension = 64;
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dimension, dimension, false);
                Bitmap finalBitmap = Bitmap.createScaledBitmap(scaledBitmap, finalDimension, finalDimension, false);
                return BitmapDescriptorFactory
                        .fromBitmap(SCUIElementStyle.tintImage(finalBitmap, color));
            }
            else{
                return BitmapDescriptorFactory.defaultMarker(hsv[0]);
            }
        }
    }

    /**
     * Looks the bound list up again instead of using listDataSource, and replaces its selection;
     * nothing happens without a model and attribute.
     */
    private void setSelectedIndexes(List<Integer> selectedIndexes) {
        if (getModel() != null && getAttribute() != null) {
            ISCDataSource ds = SCDataSourceRepository.getInstance().getDataSourceForLayoutAndType(getLayoutId(), getModel());
            ISCDataSourceObject obj = ds.getValueForAttribute(getAttribute());
            ISCDataSourceListCollection list = (ISCDataSourceListCollection)obj;
            list.setSelectedIndexes(selectedIndexes);
        }
    }

    /**
     * The tag carries the data source list index, so the selected index and the action argument
     * both come from listDataSource rather than from markers. Returning true consumes the click,
     * so the map's default handling is skipped and the info window opens only when the marker's
     * showBubble is set.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getTag() != null) {
            int index = (int)marker.getTag();
            // The tag is the index in the data source list, not in the markers list
            SCUIMapViewMarkerVM markerVM = null;
            for (SCUIMapViewMarkerVM m : markers) {
                if (m.getPosition() == index) {
                    markerVM = m;
                    break;
                }
            }
            List<Integer> selectedIndexes = new ArrayList<>();
            selectedIndexes.add(index);
            setSelectedIndexes(selectedIndexes);

            ISCDataSource dataSource = listDataSource.getObjectAtIndex(index).getDataSource();
            SCModelLiteral literal = new SCModelLiteral((Model)dataSource);

            if (onSelectActions != null) {
                for (SCUIAction action : onSelectActions) {
                    action.execute(context, literal);
                }
            }

            if (markerVM != null && markerVM.isShowBubble()) {
                marker.showInfoWindow();
            }

            return true;
        }

        return false;
    }

    /**
     * Markers without a tag, or a missing bubble action list, do nothing; otherwise each bubble
     * action runs with the tapped item as a model literal.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker.getTag() != null && onBubbleActions != null) {
            int index = (int)marker.getTag();
            ISCDataSource dataSource = listDataSource.getObjectAtIndex(index).getDataSource();
            SCModelLiteral literal = new SCModelLiteral((Model)dataSource);

            for (SCUIAction action : onBubbleActions) {
                action.execute(context, literal);
            }
        }
    }

    public List<SCUIAction> getOnSelectActions() {
        return onSelectActions;
    }

    @JsonProperty("onSelectActions")
    public void setOnSelectActions(List<SCUIAction> onSelectActions) {
        this.onSelectActions = onSelectActions;
    }

    public List<SCUIAction> getOnBubbleActions() { return onBubbleActions; }

    @JsonProperty("onSelectBubbleActions")
    public void setOnBubbleActions(List<SCUIAction> onBubbleActions) { this.onBubbleActions = onBubbleActions; }

    public List<SCUIMapViewMarkerVM> getMarkers() {
        return markers;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(int minZoom) {
        this.minZoom = minZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public String getCenterIn() {
        return centerIn;
    }

    public void setCenterIn(String centerIn) {
        this.centerIn = centerIn;
    }

    public SCUICoordinateLocation getCenterCoordinateLocation() {
        return centerCoordinateLocation;
    }

    public void setCenterCoordinateLocation(SCUICoordinateLocation centerCoordinateLocation) {
        this.centerCoordinateLocation = centerCoordinateLocation;
    }

    public String getMarkerIcon() {
        return markerIcon;
    }

    public void setMarkerIcon(String markerIcon) {
        this.markerIcon = markerIcon;
    }

    @Override
    public void validate(ISCUIValidator validator) throws MatrException {
        validator.validateMapViewView(this);
    }

    @Override
    public String getType() {
        return  Enums.UIComponents.MapView.toString();
    }

    /**
     * Wraps a value into [start, end] by adding or subtracting the span. Longitude 190 in
     * -180..180: the span is 360, and one subtraction gives -170. Latitude -100 in -90..90: the
     * span is 180, and one addition gives 80. Values already in range, including the ends, are
     * unchanged.
     */
    private double getLatLonRange(double value, double start, double end) {
        double diff = end - start;
        while (value > end) {
            value -= diff;
        }

        while (value < start) {
            value += diff;
        }

        return value;
    }

    /**
     * Names must match centerIn exactly; see parseCenterIn.
     */
    private enum CenterIn {
        UserLocation,
        ShowAllMarkers,
        Coordinate
    }
}
