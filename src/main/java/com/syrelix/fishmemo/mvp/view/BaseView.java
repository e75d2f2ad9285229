/*
 * Base for views that keep the same TaskExecutor and Poster pair as BasePresenter, set once in the
 * constructor.
 */
package com.syrelix.fishmemo.mvp.view;

import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.executor.TaskExecutor;

public abstract class BaseView {
    protected TaskExecutor view;
    protected Poster model;

    public BaseView(TaskExecutor view, Poster model) {
        this.view = view;
        this.model = model;
    }
}
