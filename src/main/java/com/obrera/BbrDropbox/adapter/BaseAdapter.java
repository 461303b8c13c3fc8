/*
 * Base for RecyclerView adapters: it creates one LayoutInflater from the constructor's context and
 * gives it to subclasses for building item views.
 */
package com.obrera.BbrDropbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 适配器基类，提供 LayoutInflater
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final LayoutInflater mInflater;

    public BaseAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }
}
