package z2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Draws the caller's own list in the given row layout, one text a cell.
 */
abstract class RowAdapter<T> extends ArrayAdapter<T> {
    private final int rowLayout;
    private final int[] cellIds;

    RowAdapter(Context context, int rowLayout, List<T> rows, int... cellIds) {
        super(context, rowLayout, rows);
        this.rowLayout = rowLayout;
        this.cellIds = cellIds;
    }

    /** The texts of one row's cells, in the order of the cell ids. */
    abstract String[] cells(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        String[] texts = cells(getItem(position));
        for (int i = 0; i < cellIds.length; i++) {
            ((TextView) row.findViewById(cellIds[i])).setText(texts[i]);
        }
        return row;
    }
}
