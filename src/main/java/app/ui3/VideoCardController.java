/*
 * Card contract: binds one MediaPost and reports a name.
 */
package app.ui3;

import com.lanmerex.TmExApp.adapter.DomainContext;

import app.watchvideo.MediaPost;

public interface VideoCardController extends DomainContext {

    void bind(MediaPost item);

    String getName();
}
