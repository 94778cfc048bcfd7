package app.callback;

import android.text.Editable;
import android.text.TextWatcher;

import com.dortatro.cain.activity.SearchActivity;

public class SearchTextWatcher implements TextWatcher {

    public final SearchActivity activity;

    public SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    /**
     * 发生改变之前的回调
     *
     * @param charSequence 输入框当前内容
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * 发生改变的回调,直接设置按钮文字即可
     *
     * @param charSequence 文字内容
     * @param i            无关
     * @param i1           无关
     * @param i2           无关
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Reads the field itself, not charSequence. Empty input sets commitAction 0 so the button
        // closes the activity. Any text, even whitespace, sets 1 so it searches.
        if (activity.searchInput.getText().toString().isEmpty()) {
            activity.commitButton.setText("\u53d6\u6d88");
            activity.commitAction = 0;
        } else {
            activity.commitButton.setText("\u641c\u7d22");
            activity.commitAction = 1;
        }
    }

    /**
     * 改变之后的回调
     *
     * @param editable 消息体
     */
    @Override
    public void afterTextChanged(Editable editable) {

    }

}
