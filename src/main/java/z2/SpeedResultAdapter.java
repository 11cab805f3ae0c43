package z2;

import android.content.Context;

import com.ralronix.main.R;

import java.util.List;

/**
 * Draws the caller's list of SpeedResult rows in the given row layout: network, date, download,
 * upload and round-trip time.
 */
public class SpeedResultAdapter extends RowAdapter<SpeedResult> {
    public SpeedResultAdapter(Context context, int rowLayout, List<SpeedResult> rows) {
        super(context, rowLayout, rows, R.id.tvRowNetwork, R.id.tvRowDate, R.id.tvRowDownload, R.id.tvRowUpload, R.id.tvRowRtt);
    }

    @Override
    String[] cells(SpeedResult result) {
        return new String[]{result.network, result.date, result.dlMbps, result.ulMbps, result.pingRttAvg};
    }
}
