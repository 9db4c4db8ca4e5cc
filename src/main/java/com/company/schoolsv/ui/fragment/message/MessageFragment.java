/*
 * Displays a CommentView bound to the target id and target user id held by the host
 * HomeMessageActivity, passing "1" as the middle argument.
 */
package com.company.schoolsv.ui.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.company.schoolsv.R;
import com.company.schoolsv.ui.HomeMessageActivity;
import com.company.schoolsv.view.CommentView;

public class MessageFragment extends Fragment {

    View view;
    CommentView commentView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, container, false);
        setView();
        return view;
    }
    HomeMessageActivity activity;
    private void setView() {
        // This cast is unchecked, so the host must be a HomeMessageActivity whose targetId and
        // targetUserId are ready before this view is created. Under any other host the cast
        // throws.
        activity = (HomeMessageActivity) getActivity();
        commentView = view.findViewById(R.id.comment_view);
        commentView.setTargetId(activity.targetId,"1",activity.targetUserId);
    }



}
