/*
 * Checks how the model's styleControl settings reach the Android views. For a label it covers text
 * colour, font, alignment, padding and the bordered background. A button switches to its
 * selectedState colours while touched. Containers take a background colour or a background image
 * loaded over HTTP. Sizes given in the model are checked after scaling to pixels.
 */
package com.calsavio.matrui;

import static com.calsavio.matrui.Models.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavio.matrui.containers.SCUIHorizontalContainerView;
import com.calsavio.matrui.containers.SCUIVerticalContainerView;
import com.calsavio.matrui.styles.SCUIScaleTypeDrawable;
import com.calsavio.matrui.views.SCUIButtonView;
import com.calsavio.matrui.views.SCUILabelView;
import com.calsavio.matrutil.MatrUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

/**
 * The styleControl of elements and containers: colours, border, paddings, font, alignment,
 * background image and the button's states.
 */
@RunWith(RobolectricTestRunner.class)
public class StylesTest {

    private final UiApp app = new UiApp();

    @Test
    public void labelTakesColoursBorderPaddingFontAndAlignment() throws Exception {
        app.start(app("", "", "", table("Home", null, "Home",
                "{'type': 'Label', 'text': 'Styled', 'styleControl': {'textColor': '#FF0000', 'backgroundColor': '#00FF00', 'fontSize': 20,"
                        + " 'paddingLeft': 10, 'textAlignment': 'CENTER', 'fontFamily': 'system-light',"
                        + " 'borderStyle': {'borderWidth': 2, 'borderColor': '#0000FF', 'cornerRadius': 4}}}")), "Styled");
        TextView text = app.text("Styled");
        SCUILabelView label = app.view(SCUILabelView.class);
        assertEquals(Color.RED, text.getCurrentTextColor());
        // The fontFamily system-light comes out as the light sans-serif typeface, and the next
        // line checks it is not the regular one.
        assertEquals(Typeface.create("sans-serif-light", Typeface.NORMAL), text.getTypeface());
        assertNotEquals(Typeface.create("sans-serif", Typeface.NORMAL), text.getTypeface());
        // Only the horizontal bits of the gravity are compared, since the CENTER alignment is
        // checked as horizontal centring.
        assertEquals(Gravity.CENTER_HORIZONTAL, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // A paddingLeft of 10 is expected on the label's first child, converted with
        // MatrUtils.convertDpToPixelWithFactor and rounded.
        assertEquals(Math.round(MatrUtils.convertDpToPixelWithFactor(10)), label.getChildAt(0).getPaddingLeft());

        // The border may sit on the TextView or on the label's first child, so the test takes
        // whichever has the GradientDrawable.
        View bordered = text.getBackground() instanceof GradientDrawable ? text : label.getChildAt(0);
        GradientDrawable background = (GradientDrawable) bordered.getBackground();
        assertEquals(Color.GREEN, background.getColor().getDefaultColor());
        // Radius and stroke are checked in pixels: the model's 4 becomes 10 and its 2 becomes 5,
        // the same factor of 2.5 for both.
        assertEquals(10f, background.getCornerRadius(), 0.01);
        assertEquals(5, shadowOf(background).getStrokeWidth());
        assertEquals(Color.BLUE, shadowOf(background).getStrokeColor());
    }

    @Test
    public void buttonShowsItsSelectedStateWhilePressed() throws Exception {
        app.start(app("", "", "", table("Home", null, "Home",
                "{'type': 'Button', 'text': 'Press', 'styleControl': {'textColor': '#000000', 'backgroundColor': '#FFFFFF',"
                        + " 'selectedState': {'textColor': '#FF0000', 'backgroundColor': '#000000'}}}")), "Press");
        TextView text = app.view(SCUIButtonView.class).getTextView();
        assertEquals(Color.BLACK, text.getCurrentTextColor());

        // Touches down and then up at point (1,1) inside the text, and waits for each colour
        // change since the change may come later.
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.runUntil(() -> text.getCurrentTextColor() == Color.RED);
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        app.runUntil(() -> text.getCurrentTextColor() == Color.BLACK);
    }

    @Test
    public void containersTakeTheirBackgroundImageAndColour() throws Exception {
        // A 4 by 4 PNG, encoded once and sent for every request.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Served at once, so the image may arrive before the screen's first binding pass.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/back.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/back.png";
        try {
            app.start(app("", "", "", "{'type': 'Table', 'name': 'Home', 'containers': [{'type': 'VerticalContainer', 'events': [],"
                    + " 'styleControl': {'backgroundImage': '" + url + "', 'mode': 'ASPECTFILL'},"
                    + " 'containers': [{'type': 'HorizontalContainer', 'events': [], 'styleControl': {'backgroundColor': '#FF0000'}, 'containers': ["
                    + "  {'type': 'ElementContainer', 'events': [], 'element': " + label("Left") + "},"
                    + "  {'type': 'ElementContainer', 'events': [], 'element': " + label("Right") + "}]},"
                    + " {'type': 'HorizontalContainer', 'events': [], 'styleControl': {'backgroundImage': '" + url + "'}, 'containers': ["
                    + "  {'type': 'ElementContainer', 'events': [], 'element': " + label("Below") + "}]}]}]}"), "Below");
            SCUIHorizontalContainerView row = app.view(SCUIHorizontalContainerView.class);
            assertEquals(LinearLayout.HORIZONTAL, row.getHorizontalContainer().getOrientation());
            // getCurrent gives the drawable now shown, which must be a GradientDrawable filled
            // red.
            assertEquals(Color.RED, ((GradientDrawable) row.getHorizontalContainer().getBackground().getCurrent()).getColor().getDefaultColor());
            SCUIVerticalContainerView container = app.view(SCUIVerticalContainerView.class);
            // The second horizontal container is the one with a background image.
            SCUIHorizontalContainerView below = app.views(SCUIHorizontalContainerView.class).get(1);
            // The images load asynchronously, so the test waits until both the vertical container
            // and the lower row carry an SCUIScaleTypeDrawable.
            app.runUntil(() -> container.getContainer().getBackground() instanceof SCUIScaleTypeDrawable
                    && below.getHorizontalContainer().getBackground() instanceof SCUIScaleTypeDrawable);
        } finally {
            // Stops the server whether or not the checks pass.
            server.stop(0);
        }
    }
}
