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
 * Draws the caller's list of SpeedResult rows in the given row layout: network, date, download,
 * upload and round-trip time.
 */
public class SpeedResultAdapter extends ArrayAdapter<SpeedResult> {
    private final int rowLayout;

    public SpeedResultAdapter(Context context, int rowLayout, List<SpeedResult> rows) {
        super(context, rowLayout, rows);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        SpeedResult result = getItem(position);
        ((TextView) row.findViewById(R.id.tvRowNetwork)).setText(result.network);
        ((TextView) row.findViewById(R.id.tvRowDate)).setText(result.date);
        ((TextView) row.findViewById(R.id.tvRowDownload)).setText(result.dlMbps);
        ((TextView) row.findViewById(R.id.tvRowUpload)).setText(result.ulMbps);
        ((TextView) row.findViewById(R.id.tvRowRtt)).setText(result.pingRttAvg);
        return row;
    }
}
