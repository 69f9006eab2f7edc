package com.calsavio.matrui.views;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * A toggle declared with the JSON type "Switch". It differs from a checkbox only by its class,
 * which UIParser turns into ToogleType.SWITCH.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("Switch")
public class SCUIToogleSwitchVM extends SCUIToogleVM {
}
