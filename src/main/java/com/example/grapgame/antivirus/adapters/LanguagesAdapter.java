/*
 * Binds a list of LanguageModel items to list rows that show each language's name. getView
 * inflates the row layout only when no recycled view is passed in, and caches the name TextView in
 * an LAViewHolder stored as the view's tag. Later calls reuse that holder and only set the text
 * again.
 */
package com.example.grapgame.antivirus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.models.LanguageModel;

import java.util.List;

public class LanguagesAdapter extends BaseAdapter {
    private Context context;
    private List<LanguageModel> dataList;

    public LanguagesAdapter(Context context, List<LanguageModel> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.dataList.size();
    }

    @Override // android.widget.Adapter
    public LanguageModel getItem(int i) {
        return this.dataList.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable if the list contents change.
        return i;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.li_languages_list, viewGroup, false);
            // A holder is created only for a newly inflated row, and recycled rows keep theirs.
            view.setTag(new LAViewHolder(view));
        }
        LAViewHolder holder = (LAViewHolder) view.getTag();
        // The text is set on every call, because a recycled row still shows the name of its
        // previous item.
        holder.setData(this.dataList.get(i));
        return view;
    }

    class LAViewHolder {
        private TextView nameTv;

        LAViewHolder(View view) {
            this.nameTv = view.findViewById(R.id.name_tv);
        }

        void setData(LanguageModel model) {
            this.nameTv.setText(model.getName());
        }
    }
}
