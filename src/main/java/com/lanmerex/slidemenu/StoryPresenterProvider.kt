/*
 * A factory function object; each call builds a separate StoryPresenter.
 */
package com.lanmerex.slidemenu

object StoryPresenterProvider : () -> StoryPresenter {
    override fun invoke(): StoryPresenter {
        return StoryPresenter()
    }
}
