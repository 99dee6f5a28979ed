package com.obririx.tools_base_bluetooth;

public final class R {
  private R() {
  }
}
