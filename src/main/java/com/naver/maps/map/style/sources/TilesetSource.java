/*
 * Abstract map style source whose URL and tileset are held by native code behind a handle passed
 * up to Source. The private native methods read and write those values. @Keep keeps the
 * constructor through code shrinking.
 */
package com.naver.maps.map.style.sources;

import androidx.annotation.Keep;

public abstract class TilesetSource extends Source
{
  @Keep
  TilesetSource(long handle)
  {
    super(handle);
  }

  private native String nativeGetUrl();

  private native void nativeSetUrl(String url);

  private native Tileset nativeGetTileset();

  private native void nativeSetTileset(Tileset tileset);

  private native Tileset nativeGetAppliedTileset();
}
