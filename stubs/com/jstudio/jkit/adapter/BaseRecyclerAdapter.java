// Stand-in for the jkit library's recycler adapter base (com.jstudio.jkit, not served by a registry).
package com.jstudio.jkit.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kotlinx.android.extensions.LayoutContainer;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.Holder> {

    /** A row; its container view is the inflated item layout, so synthetic view access works on it. */
    public static class Holder extends RecyclerView.ViewHolder implements LayoutContainer {
        public Holder(@NonNull View itemView) {
            super(itemView);
        }

        @NonNull
        @Override
        public View getContainerView() {
            return itemView;
        }

        /** The position in this adapter (RecyclerView 1.1 names it getAdapterPosition). */
        public int getBindingAdapterPosition() {
            return getAdapterPosition();
        }
    }
}
