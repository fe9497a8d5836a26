/*
 * A single-method listener that receives one result of type ResultType.
 */
package com.pelretec.degree.base;

  public interface Callback<ResultType> {
    public void callback(ResultType result);
  }
