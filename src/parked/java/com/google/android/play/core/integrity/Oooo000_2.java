/*
 * Abstract chained builder: two setters take a request and a token, and OooO0OO produces an
 * Oooo0_2.
 */
package com.google.android.play.core.integrity;

abstract class Oooo000_2 {
  abstract Oooo0_2 OooO0OO();

  abstract Oooo000_2 OooO00o(oo000o_2 request);

  abstract Oooo000_2 OooO0O0(String token);

  Oooo000_2() {}
}
