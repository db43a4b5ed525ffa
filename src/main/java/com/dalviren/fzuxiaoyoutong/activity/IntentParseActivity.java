/*
 * Receives a VIEW link, reads the integer id query parameter and opens ActivityDetailActivity with
 * that id in the url extra, then closes itself. If MainActivity already roots a running task, the
 * detail screen is started directly. Otherwise a back stack is built from the detail screen's
 * declared parent, so leaving it goes to that parent instead of ending the app.
 */
package com.dalviren.fzuxiaoyoutong.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

public class IntentParseActivity extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getApplicationContext(), ActivityDetailActivity.class);
        Intent data = getIntent();
        if (data != null) {
            if (Intent.ACTION_VIEW.equals(data.getAction())) {
                Uri uri = data.getData();
                // Stays -1 when the link carries no data URI. If the URI's id is missing or not an
                // integer, parseInt throws and the activity closes without opening anything.
                int activityID = -1;
                if (uri != null) {
                    try {
                        activityID = Integer.parseInt(uri.getQueryParameter("id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                        return;
                    }
                }
                intent.putExtra("url", activityID);
            }

        }
        // Intents that are not VIEW actions still reach here and open the detail screen, just
        // without the url extra.
        if(isLaunchedActivity(getApplicationContext(),MainActivity.class)){
            startActivity(intent);
        }else{
            TaskStackBuilder.create(this)
                    .addParentStack(intent.getComponent())
                    .addNextIntent(intent).startActivities();
        }

        finish();
    }

    /**
     * True only when the class resolves to an activity and is the base activity of one of up to 10
     * running tasks returned by ActivityManager; any exception counts as not launched.
     */
    public static boolean isLaunchedActivity(Context context, Class<?> cls) {
        boolean isLaunched = false;
        try{
            ComponentName componentName = new Intent(context,cls).resolveActivity(context.getPackageManager());
            if (componentName != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(10);
                for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
                    if (taskInfo.baseActivity.equals(componentName)) {
                        isLaunched = true;
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            isLaunched = false;
        }
        return isLaunched;
    }
}
