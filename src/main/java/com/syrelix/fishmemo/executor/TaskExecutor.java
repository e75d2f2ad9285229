/*
 * Runs a presenter's work, leaving the threading to each implementation.
 */
package com.syrelix.fishmemo.executor;

import com.syrelix.fishmemo.mvp.presenter.BasePresenter;

public interface TaskExecutor {
	public void execute(BasePresenter presenter);
}
