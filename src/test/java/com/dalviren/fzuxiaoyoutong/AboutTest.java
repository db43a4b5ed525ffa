/*
 * Robolectric tests of the about screen, which shows the version, checks for updates, measures and
 * clears the cache and opens a contact dialog. They also check the help screen's text.
 */
package com.dalviren.fzuxiaoyoutong;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviren.fzuxiaoyoutong.ui.activity.AboutActivity;
import com.dalviren.fzuxiaoyoutong.ui.activity.HelpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutTest extends AppTest {

    private String text(AboutActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVersionChecksForUpdatesAndClearsTheCache() throws Exception {
        // With hasNew stored as true, the update marker must be visible when the screen opens.
        prefs().edit().putBoolean("hasNew", true).commit();
        // A 2048-byte file in the cache dir makes the size label read 2048 / 1024 = "2.00KB".
        Files.write(new File(context().getCacheDir(), "glide.bin").toPath(), new byte[2048]);
        AboutActivity screen = start(AboutActivity.class);
        assertEquals("1.0.0", text(screen, R.id.about_version));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.update_init).getVisibility());
        assertEquals("2.00KB", text(screen, R.id.clear_cache_init));

        click(screen, R.id.check_update);
        assertEquals("已是最新版本", waitForToast());
        // Clearing the recorded toasts means the next toast read is the cache message, not the
        // update one.
        ShadowToast.reset();
        click(screen, R.id.clear_cache);
        assertEquals("缓存已清除", waitForToast());
        assertEquals("0B", text(screen, R.id.clear_cache_init));

        click(screen, R.id.communicate_us);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
    }

    @Test
    public void helpExplainsTheMainJobs() {
        HelpActivity screen = start(HelpActivity.class);
        // The help text is the first child of the root layout inside the content view.
        View content = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        String help = ((TextView) ((ViewGroup) content).getChildAt(0)).getText().toString();
        assertTrue(help.contains("校友认证"));
    }
}
