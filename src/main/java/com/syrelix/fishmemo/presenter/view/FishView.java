/*
 * Empty subtype of ViewContract that the fish detail, edit and select views extend.
 */
package com.syrelix.fishmemo.presenter.view;

import com.syrelix.fishmemo.mvp.view.ViewContract;

public interface FishView extends ViewContract {
}
