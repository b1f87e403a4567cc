/*
 * Three connectivity states; available() is true for every state except NO_CONNECTION.
 */
package com.naver.kaleido;

enum NetworkState {
  WIFI,
  DATA,
  NO_CONNECTION;

  public boolean available() {
    return this != NO_CONNECTION;
  }
}
