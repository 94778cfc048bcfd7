/*
 * Contract with one method, which receives a chapter position to reopen reading from.
 */
package app.comic.core.callback;

/**
 * Restarts reading at a chapter position of the current comic.
 */
public interface ComicIndexListener {

    void onRecreateIndex(int index);
}
