package com.calsavio.matrui.activities;

import com.calsavio.matrutil.AlertActivity;

/**
 * The error alert of the UI and of Core: shows the "title" and "message" extras with one OK
 * button. It is AlertActivity under the UI's name, so closing it also calls AlertActivity's
 * permission callback when one is set.
 */
public class SCUIAlertActivity extends AlertActivity {
}
