/*
 * Shows scan findings as list rows, each with a title, a description and Ignore and Resolve
 * buttons, and passes button taps back to an IgnoreResolveCallback along with the row's model.
 * getView inflates a row once and keeps its views in a ViewHolder stored as the view's tag.
 * setData then binds the text, the button tags and the background again on every call. The adapter
 * itself is the click listener for every button, and onClick gets the model back from the tapped
 * button's tag.
 */
package com.example.grapgame.antivirus.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.interfaces.IgnoreResolveCallback;
import com.example.grapgame.antivirus.models.ScanResultsForUserModel;

import java.util.List;

public class ScanResultsForUserAdapter extends BaseAdapter implements View.OnClickListener {
    private IgnoreResolveCallback callback;
    private Context context;
    private List<ScanResultsForUserModel> dataList;

    public ScanResultsForUserAdapter(Context context, List<ScanResultsForUserModel> dataList, IgnoreResolveCallback callback) {
        this.context = context;
        this.dataList = dataList;
        this.callback = callback;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.dataList.size();
    }

    @Override // android.widget.Adapter
    public ScanResultsForUserModel getItem(int i) {
        return this.dataList.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        // The position is used as the id, so ids shift if items are added or removed.
        return i;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.li_scan_result_for_user, viewGroup, false);
            view.setTag(new ViewHolder(view));
        }
        // Binding runs on every call, because a recycled row still carries the previous item's
        // data.
        setData(getItem(i), view);
        // The animation restarts each time a row is bound, including while scrolling. With fewer
        // than 5 items every row slides up. Otherwise even positions enter from the left and odd
        // ones from the right, so position 3 of 6 enters from the right.
        if (getCount() < 5) {
            view.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.slide_up_in));
        } else if (i % 2 == 0) {
            view.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.enter_from_left));
        } else {
            view.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.enter_from_right));
        }
        return view;
    }

    private void setData(ScanResultsForUserModel model, View holderView) {
        ViewHolder holder = (ViewHolder) holderView.getTag();
        holder.issueTitleTv.setText(model.getTitle());
        holder.issueDetailTv.setText(model.getDescription());
        holder.ignoreBtn.setOnClickListener(this);
        // The model goes on the button so that onClick reports the row's current item, even after
        // the row is recycled.
        holder.ignoreBtn.setTag(model);
        holder.resolveBtn.setOnClickListener(this);
        holder.resolveBtn.setTag(model);
        // The background is set in both branches, so a recycled row never keeps its old colour.
        if (model.isWarning()) {
            holderView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.bg_gradient_blue));
        } else {
            holderView.setBackground(ContextCompat.getDrawable(this.context, R.drawable.bg_gradient_orange));
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        ScanResultsForUserModel model = (ScanResultsForUserModel) v.getTag();
        // Taps are dispatched by view id, and any other id is ignored.
        if (v.getId() == R.id.ignore_btn) {
            this.callback.onIgnoreClicked(model);
        } else if (v.getId() == R.id.resolve_btn) {
            this.callback.onResolveClicked(model);
        }
    }

    /**
     * The outer setData reads these private fields directly.
     */
    protected class ViewHolder {
        private TextView ignoreBtn;
        private TextView issueDetailTv;
        private TextView issueTitleTv;
        private TextView resolveBtn;

        public ViewHolder(View view) {
            this.issueTitleTv = view.findViewById(R.id.issue_title_tv);
            this.issueDetailTv = view.findViewById(R.id.issue_detail_tv);
            this.ignoreBtn = view.findViewById(R.id.ignore_btn);
            this.resolveBtn = view.findViewById(R.id.resolve_btn);
        }
    }
}
