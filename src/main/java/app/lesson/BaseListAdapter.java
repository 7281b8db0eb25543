/*
 * Base for list adapters that keep their rows in items and tell the list to redraw after each add
 * or clear. getView reuses a recycled row when the list offers one and makes a new one only when
 * it does not.
 */
package app.lesson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over {@code items}: subclasses create a row view once and bind an item to it
 * each time the row is shown.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Runs for every row shown, recycled or new, so it must set every part of the view that
     * depends on the item.
     */
    public abstract void bindView(T item, int position, View view);

    /**
     * Runs only when no recycled view is offered, so it should not bind the item.
     */
    public abstract View createView(LayoutInflater inflater, int position, ViewGroup parent);

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow position rather than item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view skips createView and is just bound again.
        if (view == null) {
            view = createView(inflater, position, parent);
        }
        bindView(getItem(position), position, view);
        return view;
    }
}
