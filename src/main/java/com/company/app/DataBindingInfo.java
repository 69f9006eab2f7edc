/*
 * An empty class with only a no-argument constructor, holding no state.
 */
package com.company.app;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
