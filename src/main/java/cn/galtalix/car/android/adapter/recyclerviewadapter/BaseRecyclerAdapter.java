/*
 * Shared base for the list adapters. It holds the data list and a layout id, inflates that layout
 * for each row, and passes row clicks with the row's adapter position to an optional listener.
 * Filling a row is left to the subclass's bind. Subclasses supply the layout through the
 * package-private constructor.
 */
package cn.galtalix.car.android.adapter.recyclerviewadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 列表适配器的公共部分：数据和条目点击
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    private List<T> data;
    private final int layoutId;
    private OnItemClickListener onItemClickListener;

    BaseRecyclerAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    /**
     * Keeps the given list itself, not a copy, and redraws every row. A null list shows zero rows.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list the adapter displays, so changes made through it are not drawn until
     * setData or a notify call.
     */
    public List<T> getData() {
        return data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // An empty anonymous holder is enough because bind looks its views up from itemView on
        // every call.
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time, so it follows rows that have moved. It
                    // can be RecyclerView.NO_POSITION while the row is being removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind(holder.itemView, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * 把一条数据显示到条目上
     */
    protected abstract void bind(View view, T item);

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
