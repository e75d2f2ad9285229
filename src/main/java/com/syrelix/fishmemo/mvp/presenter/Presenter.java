/*
 * Declares attach as the single operation every presenter exposes.
 */
package com.syrelix.fishmemo.mvp.presenter;

public interface Presenter {
    void attach();
}
