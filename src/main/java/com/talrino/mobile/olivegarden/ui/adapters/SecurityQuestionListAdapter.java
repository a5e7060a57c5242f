/*
 * Copies the given questions into its own list and renders each one as a single TextView row,
 * caching that TextView in the row's tag for recycled rows.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The security questions offered in the drop-down of the "update security question" screen, one
 * question per row. {@link #getItem(int)} returns the question text.
 */
public class SecurityQuestionListAdapter extends BaseAdapter {

    private final Activity mActivity;
    /**
     * A copy, so the caller's later changes to its list never show here; a null list gives an
     * empty drop-down.
     */
    private final List<String> mQuestions = new ArrayList<>();

    public SecurityQuestionListAdapter(Activity activity, List<String> questions) {
        mActivity = activity;
        if (questions != null) {
            mQuestions.addAll(questions);
        }
    }

    @Override
    public int getCount() {
        return mQuestions.size();
    }

    @Override
    public Object getItem(int position) {
        return mQuestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            // Inflates with the activity when one was given, otherwise with the parent's context.
            convertView = LayoutInflater.from(mActivity != null ? mActivity : parent.getContext())
                    .inflate(R.layout.security_question_item, parent, false);
            text = convertView.findViewById(R.id.security_question_text);
            // Recycled rows read the TextView back from this tag instead of searching the layout
            // again.
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }
        text.setText(mQuestions.get(position));
        return convertView;
    }
}
