package z2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralronix.main.R;

import java.util.List;

/**
 * Draws the caller's list of WebRecord rows in the given row layout: network, date and the
 * seconds of the three pages.
 */
public class ResultListAdapter extends ArrayAdapter<WebRecord> {
    private final int rowLayout;

    public ResultListAdapter(Context context, int rowLayout, List<WebRecord> rows) {
        super(context, rowLayout, rows);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        WebRecord record = getItem(position);
        ((TextView) row.findViewById(R.id.tvRowNetwork)).setText(record.network);
        ((TextView) row.findViewById(R.id.tvRowDate)).setText(record.date);
        ((TextView) row.findViewById(R.id.tvRowUrl1)).setText(record.url1Elapse);
        ((TextView) row.findViewById(R.id.tvRowUrl2)).setText(record.url2Elapse);
        ((TextView) row.findViewById(R.id.tvRowUrl3)).setText(record.url3Elapse);
        return row;
    }
}
