/*
 * Contract for building an Android View from a Context and a sentence string.
 */
package com.calsavio.matrui;

import android.content.Context;
import android.view.View;

public interface IUIBuilder {
    View createView(final Context pContext, final String pSentence);
}
