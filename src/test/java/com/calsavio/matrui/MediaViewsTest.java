/*
 * Checks three media elements bound to model attributes on a one-screen app. A PDF element opens
 * its URL through an app chooser, or falls back to an alert screen when no activity handles the
 * view intent. A video element loads its URL and starts once prepared. A map element hosts its map
 * fragment and builds marker info windows from its marker view models. Each test builds its model
 * with the Models helpers, starts it through UiApp and reaches the created view with app.view.
 */
package com.calsavio.matrui;

import static com.calsavio.matrui.Models.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.calsavio.matrui.activities.SCUIAlertActivity;
import com.calsavio.matrui.views.SCUIMapFragment;
import com.calsavio.matrui.views.SCUIMapViewInfoWindowAdapter;
import com.calsavio.matrui.views.SCUIMapViewMarkerVM;
import com.calsavio.matrui.views.SCUIMapViewView;
import com.calsavio.matrui.views.SCUIPdfView;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The PDF, video and map views bound to model attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaViewsTest {

    private final UiApp app = new UiApp();

    /**
     * Wraps one element in a table layout named Form with an item:Item store and a trailing label
     * "end", so the element under test binds through item.
     */
    static String form(String model, String element) {
        return app(model, "", "", table("Form", "item:Item", "Form", element, label("end")));
    }

    @Test
    public void pdfOpensItsDocumentInAViewerOrSaysThereIsNone() throws Exception {
        app.start(form(model("Item", attribute("doc", "String", str("https://example.com/a.pdf"))),
                "{'type': 'PDF', 'bind': 'item.doc'}"), "end");
        SCUIPdfView pdf = app.view(SCUIPdfView.class);

        // No activity resolves the view intent yet, so the click starts SCUIAlertActivity instead;
        // the test waits until that is the current screen before going on.
        pdf.onClickPdfContainer(pdf);
        Intent none = shadowOf((Application) app.context).peekNextStartedActivity();
        assertEquals(SCUIAlertActivity.class.getName(), none.getComponent().getClassName());
        app.runUntil(() -> app.host.current() instanceof SCUIAlertActivity);

        // Registers an activity for ACTION_VIEW of the same URL with the PDF MIME type, so the
        // second click finds a handler.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("https://example.com/a.pdf"), "application/pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(app.context.getPackageManager()).addResolveInfoForIntent(view, viewer);
        pdf.onClickPdfContainer(pdf);
        // The click now goes through a chooser whose EXTRA_INTENT carries the bound URL.
        Intent chooser = shadowOf((Application) app.context).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://example.com/a.pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void videoLoadsItsBoundUrlAndAutoplays() throws Exception {
        app.start(form(model("Item", attribute("clip", "String", str("https://example.com/v.mp4"))),
                "{'type': 'Video', 'bind': 'item.clip', 'autoplay': true, 'startTime': 5}"), "end");
        VideoView video = app.view(VideoView.class);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("https://example.com/v.mp4", shadow.getVideoURIString());

        // Calls the prepared listener the view registered, as if the media were ready; with
        // autoplay on, playback has started afterwards and the view's background is removed.
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertNull(video.getBackground());
    }

    @Test
    public void mapViewHostsTheMapFragmentForItsMarkers() throws Exception {
        // Marker has a title attribute, and Item's places attribute is an array of Marker,
        // initially empty, which the MapView binds to.
        String markers = model("Marker", attribute("title", "String", str("")))
                + "," + model("Item", "{'id': 'places', 'name': 'places', 'type': 'Array', 'of': {'type': 'Marker'}, 'value': {'type': 'Array', 'of': {'type': 'Marker'}, 'value': []}}");
        Activity screen = app.start(form(markers, "{'type': 'MapView', 'bind': 'item.places', 'centerIn': 'ShowAllMarkers'}"), "end");
        SCUIMapViewView map = app.view(SCUIMapViewView.class);
        assertTrue(((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(R.id.scui_view_mapview_fragment) instanceof SCUIMapFragment);
        assertNull("Google Play services give no map here", map.getVm().getGoogleMap());

        // The bubble of the second item's marker, the first item having no position and so no marker.
        SCUIMapViewMarkerVM second = new SCUIMapViewMarkerVM();
        second.setPosition(1);
        second.setTitle("Second");
        map.getVm().getMarkers().add(second);
        // Builds a Marker over a dynamic proxy of its delegate interface. Each method returning
        // IObjectWrapper gives a wrapped integer 1 and every other method gives null. The adapter
        // then resolves this marker to the view model added above with position 1, whose title the
        // bubble shows.
        Marker marker = new Marker((zzt) Proxy.newProxyInstance(zzt.class.getClassLoader(), new Class<?>[]{zzt.class},
                (proxy, method, args) -> method.getReturnType() == IObjectWrapper.class ? ObjectWrapper.wrap(1) : null));
        View bubble = new SCUIMapViewInfoWindowAdapter(screen, map.getVm()).getInfoContents(marker);
        assertEquals("Second", ((TextView) bubble.findViewById(R.id.scui_view_mapview_title)).getText().toString());
    }
}
