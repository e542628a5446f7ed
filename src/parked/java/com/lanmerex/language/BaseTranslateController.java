/*
 * Base for translation controllers: it passes num to BaseController and keeps the parent
 * TranslateServer and request delegate for subclasses.
 */
package com.lanmerex.language;

import org.telegram.messenger.BaseController;

public abstract class BaseTranslateController extends BaseController {
	protected final TranslateServer mParentServer;
	protected final TranslateRequestDelegate mRequestDelegate;

	public BaseTranslateController(int num, TranslateServer server, TranslateRequestDelegate delegate) {
		super(num);
		mParentServer = server;
		mRequestDelegate = delegate;
	}
}
