/*
 * Holds the ClassifyInfoActivity that this object serves as the comic click listener.
 */
package app.callback;

import com.dortatro.cain.activity.ClassifyInfoActivity;

public class ClassifyInfoCallback implements ClassifyInfoActivity.ComicAdapter.OnComicClickListener {

    public final ClassifyInfoActivity activity;

    public ClassifyInfoCallback(ClassifyInfoActivity activity) {
        this.activity = activity;
    }

}
