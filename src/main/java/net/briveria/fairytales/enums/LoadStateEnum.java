/*
 * The three states of a load: still running, finished successfully, or failed.
 */
package net.briveria.fairytales.enums;

public enum LoadStateEnum {
    LOADING,
    LOAD_SUCCESS,
    LOAD_FAIL
}
