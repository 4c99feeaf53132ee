/*
 * Shows a topic list and a reply bar tied to the soft keyboard. Tapping any list item focuses the
 * reply field and opens the input method. The keyboard listener then shows the reply frame and
 * scrolls its content by the keyboard height. When the keyboard hides it reverses both steps, so
 * the frame's content offset returns to zero when the two heights match.
 */
package com.talmetro.ljlife.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.SoftKeyBoardListener;
import com.talmetro.ljlife.ui.adapter.TopicAdapter;

public class TopicActivity extends BaseActivity {
    private TopicAdapter mTopicAdapter;
    private RecyclerView mRecyclerView;
    private EditText mEtReply;
    private TextView mTvSend;
    private FrameLayout mLayoutReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        mLayoutReply = (FrameLayout) findViewById(R.id.fl_reply);
        mEtReply = (EditText) findViewById(R.id.et_reply);
        mTvSend = (TextView) findViewById(R.id.tv_send);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_topic);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mTopicAdapter = new TopicAdapter(this);
        mRecyclerView.setAdapter(mTopicAdapter);
        // The holder, position and view are ignored; every item opens the same reply field.
        mTopicAdapter.setOnItemClickListener(new TopicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TopicAdapter.TopicHolder holder, int postion, View view) {
                mEtReply.requestFocus();
                showInputMethod();
            }
        });

        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                mLayoutReply.setVisibility(View.VISIBLE);
                // scrollBy shifts the frame's content by the keyboard height; keyBoardHide applies
                // the negative amount to undo it.
                mLayoutReply.scrollBy(0,height);
                mLayoutReply.invalidate();
            }

            @Override
            public void keyBoardHide(int height) {
                mLayoutReply.setVisibility(View.GONE);
                mLayoutReply.scrollBy(0,-height);
                mLayoutReply.invalidate();
            }
        });
    }
}
