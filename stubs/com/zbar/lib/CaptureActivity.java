// Stand-in for the zbar QR scanner's CaptureActivity. There is no camera here: the activity returns at once as a
// scan would, with the text set in scanResult (RESULT_OK, extra EXTRA_RESULT), or RESULT_CANCELED when none is set.
package com.zbar.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_RESULT = "result";

    /** Setting for tests: the text the next scan reads (null = the user backs out without a scan). */
    public static volatile String scanResult;

    public static Intent createIntent(Context context, int type) {
        return new Intent(context, CaptureActivity.class).putExtra(EXTRA_TYPE, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = scanResult;
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text)
                    .putExtra(EXTRA_TYPE, getIntent().getIntExtra(EXTRA_TYPE, 0)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
