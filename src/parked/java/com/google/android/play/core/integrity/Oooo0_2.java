/*
 * Immutable holder pairing a token string with an oo000o_2 request, exposing the token through
 * OooO00o.
 */
package com.google.android.play.core.integrity;

final class Oooo0_2 extends o00O0Oo.OooO_2 {
  private final String OooO00o;

  private final oo000o_2 OooO0O0;

  Oooo0_2(String token, oo000o_2 request) {
    this.OooO00o = token;
    this.OooO0O0 = request;
  }

  @Override
  public final String OooO00o() {
    return OooO00o;
  }
}
