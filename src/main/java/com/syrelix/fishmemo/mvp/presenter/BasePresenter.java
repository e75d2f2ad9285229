/*
 * Base for presenters that hold a TaskExecutor and a Poster. attach hands the presenter itself to
 * the executor's execute, detach does nothing unless overridden, and subclasses must supply bind.
 */
package com.syrelix.fishmemo.mvp.presenter;

import com.syrelix.fishmemo.executor.Poster;
import com.syrelix.fishmemo.executor.TaskExecutor;

public abstract class BasePresenter implements Presenter {
    protected TaskExecutor view;
    protected Poster model;

    public BasePresenter(TaskExecutor view, Poster model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void attach() {
        view.execute(this);
    }

    public void detach() { }

    public abstract void bind();
}
