/*
 * Forwards each candidate point that the ZXing decoder reports during scanning to the viewfinder,
 * which collects them and draws them as dots on its next redraw.
 */
package com.pelretec.degree.qrcode.core;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 将可能的结果点传给取景框的回调
 * 
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

  private final QRCodeFinderView viewfinderView;

  public ViewfinderResultPointCallback(QRCodeFinderView viewfinderView) {
    this.viewfinderView = viewfinderView;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    viewfinderView.addPossibleResultPoint(point);
  }

}
