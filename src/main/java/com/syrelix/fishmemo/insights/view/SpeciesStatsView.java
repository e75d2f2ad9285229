/*
 * Presenter contract whose Callback receives either a species title or a notice that no species
 * exists.
 */
package com.syrelix.fishmemo.insights.view;

import com.syrelix.fishmemo.mvp.presenter.Presenter;

public interface SpeciesStatsView extends Presenter {
    public interface Callback {
        public void showSpecies(String species);
        public void showNoSpecies();
    }
}
