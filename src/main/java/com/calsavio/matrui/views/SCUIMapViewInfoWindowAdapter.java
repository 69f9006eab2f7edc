/*
 * Supplies the contents of Google Maps marker info windows from the map view's VM. A tagged marker
 * shows the title, description, optional left icon and action indicator of the VM marker whose
 * position matches the tag, all styled from the control style; an untagged marker shows only its
 * own title. One inflated view is filled again for each marker. Left icons load in the background
 * through Universal Image Loader, are cached by URI in leftIcons, and the window is shown again
 * once its icon arrives.
 */
package com.calsavio.matrui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.calsavio.matrui.R;
import com.calsavio.matrui.styles.SCUIElementStyle;
import com.calsavio.matrutil.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class SCUIMapViewInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private SCUIMapViewVM mapViewVM;
    /**
     * Inflated once in the constructor and filled again by render for each marker that shows a
     * window.
     */
    private View markerView;
    private Context context;
    /**
     * Loaded bitmaps keyed by image URI, so when a window is shown again its icon comes straight
     * from here.
     */
    private final Map<String, Bitmap> leftIcons = new HashMap<>();

    public SCUIMapViewInfoWindowAdapter(Context context, SCUIMapViewVM mapViewVM) {
        this.mapViewVM = mapViewVM;
        this.context = context;
        markerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.scui_view_mapview_adapter, null);
    }

    @Override
    public View getInfoContents(Marker marker) {
        render(marker, markerView);
        return markerView;
    }

    /**
     * Returning null makes Maps keep its default window frame and call getInfoContents for the
     * contents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }


    private void render(Marker marker, View view) {
        TextView title = (TextView) view.findViewById(R.id.scui_view_mapview_title);
        TextView description = (TextView) view.findViewById(R.id.scui_view_mapview_description);
        ImageView leftIcon = (ImageView) view.findViewById(R.id.scui_view_mapview_image_left);
        ImageView rightIcon = (ImageView) view.findViewById(R.id.scui_view_mapview_image_right);

        // The background is set to white on every render.
        view.setBackgroundColor(Color.parseColor("#ffffff"));
        // A marker's tag, when set, is the position of its item in the data source list, which
        // is the position of its marker; untagged markers show only their own title.
        if (marker.getTag() != null) {
            SCUIMapViewMarkerVM currentMarker = null;
            // Linear search for the VM marker whose position equals the tag; the first match wins.
            for (SCUIMapViewMarkerVM m : mapViewVM.getMarkers()) {
                if (m.getPosition() == (int) marker.getTag()) {
                    currentMarker = m;
                    break;
                }
            }
            title.setText(currentMarker.getTitle());
            title.setTextColor(Color.parseColor(mapViewVM.getStyleControl().getTitleColor()));
            title.setTextSize(mapViewVM.getStyleControl().getTitleFontSize());
            title.setTypeface(SCUIElementStyle.setFont(mapViewVM.getStyleControl().getTitleFontFamily(), context));

            description.setVisibility(View.VISIBLE);
            description.setText(currentMarker.getDescription());
            description.setTextColor(Color.parseColor(mapViewVM.getStyleControl().getDescriptionColor()));
            description.setTextSize(mapViewVM.getStyleControl().getDescriptionFontSize());
            description.setTypeface(SCUIElementStyle.setFont(mapViewVM.getStyleControl().getDescriptionFontFamily(), context));

            if (!StringUtil.isNullOrEmpty(currentMarker.getLeftIcon())) {
                leftIcon.setVisibility(View.VISIBLE);
                // Loads the image in the background and redraws the info window once it is
                // available, since the info window is drawn from the returned view.
                Bitmap icon = leftIcons.get(currentMarker.getLeftIcon());
                // Setting a null bitmap clears an icon left from another marker while this one
                // loads.
                leftIcon.setImageBitmap(icon);
                if (icon == null) loadLeftIcon(marker, currentMarker.getLeftIcon());
            } else leftIcon.setVisibility(View.GONE);


            // The right icon shows only when at least one bubble action is set.
            if (mapViewVM.getOnBubbleActions() != null && mapViewVM.getOnBubbleActions().size() > 0)
                rightIcon.setVisibility(View.VISIBLE);
            else rightIcon.setVisibility(View.GONE);

        } else {
            // Untagged markers use the marker's own title with the title style, and every other
            // part is hidden.
            title.setText(marker.getTitle());
            title.setTextColor(Color.parseColor(mapViewVM.getStyleControl().getTitleColor()));
            title.setTextSize(mapViewVM.getStyleControl().getTitleFontSize());
            title.setTypeface(SCUIElementStyle.setFont(mapViewVM.getStyleControl().getTitleFontFamily(), context));

            description.setVisibility(View.GONE);
            leftIcon.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The load runs in the background; the listener only fills the cache and refreshes the window.
     */
    private void loadLeftIcon(final Marker marker, String uri) {
        ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A failed or empty load leaves the cache unchanged, so the next render tries
                // again.
                if (loadedImage == null) return;
                leftIcons.put(imageUri, loadedImage);
                // The refresh happens only while this marker's window is still open, so a late
                // load never opens a window that was closed.
                if (marker.isInfoWindowShown()) marker.showInfoWindow();
            }
        });
    }
}
