package z2;

import android.content.Context;

import com.ralronix.main.R;

import java.util.List;

/**
 * Draws the caller's list of WebRecord rows in the given row layout: network, date and the
 * seconds of the three pages.
 */
public class ResultListAdapter extends RowAdapter<WebRecord> {
    public ResultListAdapter(Context context, int rowLayout, List<WebRecord> rows) {
        super(context, rowLayout, rows, R.id.tvRowNetwork, R.id.tvRowDate, R.id.tvRowUrl1, R.id.tvRowUrl2, R.id.tvRowUrl3);
    }

    @Override
    String[] cells(WebRecord record) {
        return new String[]{record.network, record.date, record.url1Elapse, record.url2Elapse, record.url3Elapse};
    }
}
