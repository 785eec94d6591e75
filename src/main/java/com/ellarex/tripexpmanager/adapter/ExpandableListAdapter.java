/*
 * Feeds an expandable list in which each group shows a question from listview_group_help and its
 * single child shows the answer at the same index from listview_child_help. The group count comes
 * from the questions list alone, so answers needs an entry for every question index. Views are
 * reused when the list offers one, and only their text is set again on each bind.
 */
package com.ellarex.tripexpmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ellarex.tripexpmanager.R;

import java.util.List;

/**
 * Questions as groups, each with its answer as the one child; the two lists are paired by index.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> questions;
    private List<String> answers;

    public ExpandableListAdapter(Context context, List<String> questions, List<String> answers) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each question has exactly one answer row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored, since the only child is index 0; the answer is looked up by
        // group index.
        return answers.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0 here, since each group has a single child.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_group_help, parent, false);
        }
        TextView question = view.findViewById(R.id.textViewQuestion);
        question.setText(questions.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_child_help, parent, false);
        }
        TextView answer = view.findViewById(R.id.textViewAnswer);
        answer.setText(answers.get(groupPosition));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows are reported as not selectable.
        return false;
    }
}
