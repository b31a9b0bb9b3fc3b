package com.dalnovo.shared;

public final class R
{

  private R()
  {
  }
}
