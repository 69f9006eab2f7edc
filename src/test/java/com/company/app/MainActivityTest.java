package com.company.app;

import static org.junit.Assert.assertTrue;

import com.calsavio.matrui.activities.SCUIActivityMenu;
import com.company.modelserver.ModelServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ModelServer server;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        server = new ModelServer(3335, new File("src/main/res/raw"));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startsAndShowsTheFirstScreenOfTheModel() throws Exception {
        host.started.add(Robolectric.buildActivity(MainActivity.class).setup());
        host.runUntil(() -> host.current() instanceof SCUIActivityMenu
                && AppHost.texts(host.current()).contains("Hello Ann"), 30000);
        System.out.println("First screen: " + AppHost.texts(host.current()));
        assertTrue(AppHost.texts(host.current()).contains("Greet"));
    }
}
