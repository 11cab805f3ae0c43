/*
 * Callback interface with one method that receives an untyped result object. @Keep stops code
 * shrinking from removing or renaming it.
 */
package com.naver.maps.map.internal;

import androidx.annotation.Keep;

@Keep
public interface NativeCallback
{
  void onFinished(Object result);
}
