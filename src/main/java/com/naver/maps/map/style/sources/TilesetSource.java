package com.naver.maps.map.style.sources;

import p2.KeepAnnotation;

public abstract class TilesetSource extends Source
{
  /**
   * Package-private, so only subclasses in this package create it; the long goes unchanged to
   * Source.
   */
  @KeepAnnotation
  TilesetSource(long paramLong)
  {
    super(paramLong);
  }

  private native String nativeGetUrl();

  private native void nativeSetUrl(String paramString);

  private native Tileset nativeGetTileset();

  private native void nativeSetTileset(Tileset paramTileset);

  private native Tileset nativeGetAppliedTileset();
}
