package com.naver.maps.map.internal;

import p2.KeepAnnotation;

/**
 * Single callback; the argument is an Object, so receivers cast it.
 */
@KeepAnnotation
public interface NativeCallback
{
  public abstract void onFinished(Object paramObject);
}
