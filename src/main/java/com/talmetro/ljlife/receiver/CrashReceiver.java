/*
 * Handles the "action_crash" broadcast by logging the passed throwable's stack trace, showing it
 * in a toast, and relaunching SampleActivity in a new task.
 */
package com.talmetro.ljlife.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.common.util.AppLog;
import com.app.common.util.ToastUtil;
import com.talmetro.ljlife.SampleActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and any other action are ignored.
        if (null == intent || !"action_crash".equals(intent.getAction())) {
            return;
        }

        // The throwable arrives as a Serializable extra under "extra_crash_ex".
        Throwable t = (Throwable) intent.getSerializableExtra("extra_crash_ex");
        AppLog.e(this, getErrorInfo(t));
        ToastUtil.show(context, "onReceive, 你的程序挂了\n" + getErrorInfo(t));
        Intent intentMain = new Intent(context, SampleActivity.class);
        // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK, since that
        // context is not an activity.
        intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentMain);
    }

    /**
     * Writes the full stack trace into a StringWriter and returns it as text. Closing the
     * PrintWriter flushes its output first.
     */
    private String getErrorInfo(Throwable t) {
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        t.printStackTrace(pw);
        pw.close();
        return writer.toString();
    }

    private void uploadErrorInfo(String exception) {
    }
}
