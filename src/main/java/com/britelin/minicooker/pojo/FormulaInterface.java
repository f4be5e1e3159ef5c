/*
 * Declares the single getCode accessor that Formula implements.
 */
package com.britelin.minicooker.pojo;

public interface FormulaInterface {
    String getCode();
}
