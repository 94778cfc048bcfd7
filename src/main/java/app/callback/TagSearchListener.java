package app.callback;

import com.dortatro.cain.activity.SearchActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * Holds the search activity it was built for and declares no methods of its own.
 */
public class TagSearchListener implements TagFlowLayout.b_2 {

    public final SearchActivity activity;

    public TagSearchListener(SearchActivity activity) {
        this.activity = activity;
    }

}
