// Stand-in for the jkit library's list adapter (com.jstudio.jkit, not served by a registry).
package com.jstudio.jkit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** Shows a list: each row inflates setViewLayout(viewType) and is filled by fillContent. */
public abstract class ListAdapter<T> extends BaseRecyclerAdapter {
    private final Context context;
    private List<T> collection;
    private Function3<? super View, ? super Integer, ? super Long, Unit> onItemClickBlock;

    public ListAdapter(Context context) {
        this(context, null);
    }

    public ListAdapter(Context context, List<T> collection) {
        this.context = context;
        this.collection = collection;
    }

    public abstract int setViewLayout(int type);

    public abstract void fillContent(@NonNull Holder holder, int position, T entity);

    public Context getContext() {
        return context;
    }

    public List<T> getCollection() {
        return collection;
    }

    /** Shows [data] (kept by reference; null empties the list). */
    public void setData(List<T> data) {
        collection = data;
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        int start = getItemCount();
        List<T> all = collection == null ? new ArrayList<>() : new ArrayList<>(collection);
        all.addAll(data);
        collection = all;
        notifyItemRangeInserted(start, data.size());
    }

    public void removeData(T item) {
        if (collection == null) return;
        int index = collection.indexOf(item);
        if (index < 0) return;
        if (collection instanceof ArrayList) {
            collection.remove(index);
        } else {
            List<T> all = new ArrayList<>(collection);
            all.remove(index);
            collection = all;
        }
        notifyItemRemoved(index);
    }

    public T getItem(int position) {
        return collection.get(position);
    }

    @Override
    public int getItemCount() {
        return collection == null ? 0 : collection.size();
    }

    public Function3<? super View, ? super Integer, ? super Long, Unit> getOnItemClickBlock() {
        return onItemClickBlock;
    }

    /** Called with the row view, its position and its item id when a row is tapped. */
    public void setOnItemClickBlock(Function3<? super View, ? super Integer, ? super Long, Unit> block) {
        onItemClickBlock = block;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(setViewLayout(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (onItemClickBlock != null && p != -1) onItemClickBlock.invoke(v, p, getItemId(p));
        });
        fillContent(holder, position, getItem(position));
    }
}
