/*
 * Declares an empty marker interface for views, with no methods to implement.
 */
package com.syrelix.fishmemo.mvp.view;

public interface ViewContract {
}
